/*
 * Home screen tile that inflates an image, title, notice and hot badge into itself, then fills
 * them from XML attributes. init must run before the attributes are read because the hot badge
 * view is shown from an attribute value. Title, notice and image are applied only when present, so
 * the inflated layout's defaults remain otherwise.
 */
package com.sellatia.cpa.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellatia.cpa.R;
import com.sellatia.cpa.util.StringUtils;

public class HomeItemView extends FrameLayout{

    ImageView ivImage;
    TextView tvTitle;
    TextView tvNotice;
    ImageView iv_hot;
    int imgId = 0;
    String title;
    String notice;
    public HomeItemView(Context context) {
        this(context, null);
    }

    public HomeItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public HomeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        if (attrs != null) {
            //attrs是我们在使用该控件时为我们定义的属性值
            //obtainStyledAttributes()方法就是获取这些属性值
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
            // Attributes are read by position in the ItemView styleable; a missing image keeps 0,
            // which later skips setImageResource.
            imgId = arr.getResourceId(0, imgId);
            title = arr.getString(3);
            notice = arr.getString(1);
            // The badge is only ever made visible here, never hidden, so its layout default
            // applies when the flag is false.
            if (arr.getBoolean(2, false)){
                iv_hot.setVisibility(VISIBLE);
            }
        }

        if (!StringUtils.isEmpty(title)){
            tvTitle.setText(title);
        }

        if (!StringUtils.isEmpty(notice)){
            tvNotice.setText(notice);
        }

        if (imgId!=0){
            ivImage.setImageResource(imgId);
        }
    }

    private void init() {
        View view= inflate(getContext(), R.layout.view_home_item_layout,this);
        ivImage = view.findViewById(R.id.iv_img);
        tvTitle = view.findViewById(com.sellatia.baidunetdisk.R.id.tv_title);
        tvNotice = view.findViewById(R.id.tv_notice);
        iv_hot = view.findViewById(R.id.iv_hot);
    }
}
