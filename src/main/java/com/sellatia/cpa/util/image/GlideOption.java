/*
 * Builds Glide request options that center-crop an image and round its corners by a radius given
 * in dp.
 */
package com.sellatia.cpa.util.image;

import com.bumptech.glide.request.RequestOptions;

public class GlideOption {

    /**
     * 中心裁剪 圆角图片
     * @param radius 圆角半径（dp）
     */
    public static RequestOptions getRoundOpt(final int radius) {
        return RequestOptions.bitmapTransform(new GlideCenterRoundTransform(radius));
    }




}
