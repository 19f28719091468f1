/*
 * Banner image loader that passes each path to Glide and shows the image center-cropped with 10 dp
 * rounded corners.
 */
package com.sellatia.cpa.util.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * 图片加载器
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        //Glide 加载圆角图片
        Glide.with(context).load(path).apply(GlideOption.getRoundOpt(10)).into(imageView);
    }

}
