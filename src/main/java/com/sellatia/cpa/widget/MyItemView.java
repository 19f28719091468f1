/*
 * Compound item view that inflates a fixed layout holding an image, a title and a notice text,
 * then fills them from XML attributes. init has to run before the attributes are applied, because
 * it assigns the three child-view fields that the constructor writes to afterwards.
 */
package com.sellatia.cpa.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sellatia.cpa.R;
import com.sellatia.cpa.util.StringUtils;

/**
 * 自定义组合控件 me页面的Item
 */
public class MyItemView extends FrameLayout {

    int imgId = 0;
    String notice;
    String title;

    public MyItemView(@NonNull Context context) {
        this(context, null);
    }

    public MyItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        // With no attributes, as from the one-argument constructor, the image and texts stay as
        // the layout inflated them.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemView );
            // Entries are read by array index, so 0, 3 and 1 depend on the attribute order in
            // R.styleable.ItemView.
            imgId = typedArray.getResourceId(0, imgId);

            title = typedArray.getString(3);
            notice = typedArray.getString(1);
        }

        // A null or empty value leaves the layout's default text in place.
        if (!StringUtils.isEmpty(title)){
            tvTitle.setText(title);
        }

        if (!StringUtils.isEmpty(notice)){
            tvNotice.setText(notice);
        }

        // 0 means no resource was given, so the inflated image is kept.
        if (imgId != 0)
            ivImage.setImageResource(imgId);
    }

    ImageView ivImage;
    TextView tvTitle;
    TextView tvNotice;

    private void init(){
        View target = inflate(getContext(), R.layout.view_my_item_layout, this);
        ivImage = target.findViewById(R.id.iv_image);
        tvTitle = target.findViewById(R.id.tv_title);
        tvNotice = target.findViewById(R.id.tv_notice);
    }

}
