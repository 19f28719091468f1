/*
 * A settings-style row with an image, a title and a notice text, inflated from a layout. XML
 * attributes from the ItemView styleable set the initial content. setInfoText later replaces the
 * notice.
 */
package com.sellatia.cpa.widget;

import android.annotation.SuppressLint;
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

public class UserInfoItemView extends FrameLayout {

    ImageView ivImage;
    TextView tvTitle, tvNotice;

    int imgId = 0;
    String title, notice;

    public UserInfoItemView(@NonNull Context context) {
        this(context, null);
    }

    public UserInfoItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserInfoItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The child views must exist before the attribute values are applied below.
        init();


        if (attrs != null) {
            // Indexes 0, 3 and 1 are raw positions in the ItemView styleable array, so they depend
            // on the declared attribute order.
            @SuppressLint("CustomViewStyleable") TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
            imgId = typedArray.getResourceId(0, imgId);//图片
            title = typedArray.getString(3); //文字
            notice = typedArray.getString(1);//提示语
        }

        // A missing or empty attribute leaves the layout's own text unchanged.
        if (!StringUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        if (!StringUtils.isEmpty(notice)) {
            tvNotice.setText(notice);
        }

        if (imgId != 0) {
            ivImage.setImageResource(imgId);
        }
    }

    private void init() {
        View view = inflate(getContext(), R.layout.view_userinfo_item_layout, this);
        ivImage = view.findViewById(R.id.iv_right);
        tvTitle = view.findViewById(com.sellatia.baidunetdisk.R.id.tv_title);
        tvNotice = view.findViewById(R.id.tv_notice);
    }


    public void setInfoText(String infoText) {
        // Unlike the constructor, this sets the text even when it is empty.
        tvNotice.setText(infoText);
    }
}
