/*
 * Shows a user's avatar inside an inflated layout and can draw a colored ring over it. The image
 * comes from a URL loaded through Glide or from a drawable resource, and a default user logo is
 * used when neither is given. The ring is drawn in dispatchDraw after the children, using the
 * color and dp width fields. Those fields are set by setDrawCircle and drawCircleWidth, and each
 * call invalidates the view so the ring is redrawn.
 */
package com.sellatia.cpa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.sellatia.cpa.R;
import com.sellatia.cpa.util.AppUtils;
import com.sellatia.cpa.util.StringUtils;

/**
 * 用户头像自定义View，可在头像外绘制圆环边框
 */
public class UserAvatarView extends FrameLayout {

    ImageView iv_user;

    public UserAvatarView(@NonNull Context context) {
        this(context, null);
    }

    public UserAvatarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserAvatarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Attaches the layout to this view, so iv_user must be found before any setter runs.
        View view = inflate(getContext(), R.layout.view_user_avatar_layout, this);
        iv_user = view.findViewById(R.id.iv_user);

    }

    /**
     * Empty URLs skip Glide and show the default logo directly.
     */
    public void setUserLogoUrl(String url) {

        if (!StringUtils.isEmpty(url)) {
            try {
                LogUtils.vTag("luo", "setUserLogoUrl " + url);
                // Glide decodes at 100×100 px and crops to a circle. The loading animation shows
                // until the request finishes, and the default logo shows if it fails.
                Glide.with(getContext())
                        .load(url)
                        .override(100, 100)
                        .placeholder(R.drawable.loading_anim)
                        .circleCrop()
                        .error(R.mipmap.ic_default_user_logo)
                        .into(iv_user);
            } catch (Exception e) {
                // Any exception from building the request is only printed, which leaves the
                // current image in place.
                e.printStackTrace();
            }
        } else {
            iv_user.setImageResource(R.mipmap.ic_default_user_logo);
        }
    }


    public void setUserLogoRes(@DrawableRes int resId) {
        // A resource id of 0 means no drawable, so it falls back to the default logo.
        if (resId != 0) {
            iv_user.setImageResource(resId);
        } else {
            iv_user.setImageResource(R.mipmap.ic_default_user_logo);
        }
    }

    // 绘制画笔颜色
    private int drawCircleColor = 0;
    //笔触宽度
    private float drawCircleWidth = 1;

    /**
     * A color of 0 means no ring. The field starts at 0, so a ring appears only after
     * setDrawCircle has been called.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the ring sits on top of the avatar.
        super.dispatchDraw(canvas);
        if (drawCircleColor != 0) {
            Paint paint = new Paint();

            //画笔样式 空心
            paint.setStyle(Paint.Style.STROKE);
            // 圆滑度
            paint.setStrokeCap(Paint.Cap.ROUND);
            // 抗锯齿
            paint.setAntiAlias(true);
            // 防抖动
            paint.setDither(true);
            //笔触宽度
            paint.setStrokeWidth(AppUtils.dp2px(getContext(), drawCircleWidth));
            // 设置画笔颜色
            paint.setColor(drawCircleColor);

            //获取控件去掉内边距后的宽高
            int measureWidthArgs = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int measureHeightArgs = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            // The ring's diameter starts from the smaller padded side, so the circle fits both
            // ways.
            float measureRadius = measureWidthArgs > measureHeightArgs ? measureHeightArgs : measureWidthArgs;
            // 空心圆环的直径需减去笔触宽度
            if (paint.getStrokeWidth() > paint.getStrokeWidth()) {
                measureRadius -= paint.getStrokeWidth();
            }
            // Taking off the full stroke width keeps the stroke, which is centered on the
            // rectangle edge, inside the view. For example, 120×100 with no padding and a 2 px
            // stroke gives a diameter of 98 and a rect of (11,1)-(109,99).
            measureRadius -= paint.getStrokeWidth();
            int measureRadiusResult = (int) measureRadius;
            //获取圆所在矩形的左上角坐标
            int centerX = (measureWidthArgs - measureRadiusResult) / 2 + getPaddingLeft();
            int centerY = (measureHeightArgs - measureRadiusResult) / 2 + getPaddingTop();

            RectF rect = new RectF(centerX, centerY, centerX + measureRadiusResult, centerY + measureRadiusResult);
            // 绘制圆
            canvas.drawArc(rect, 0, 360, false, paint);
        }
    }

    /**
     * 画笔圆周宽度
     *
     * @param strokeWidth dp宽度
     */
    public void drawCircleWidth(int strokeWidth) {
        // The value is in dp and is converted to pixels on each draw.
        drawCircleWidth = strokeWidth;
        invalidate();
    }

    public void setDrawCircle(@ColorInt int colorInt) {
        drawCircleColor = colorInt;
        if (colorInt == 0) {
            // Passing 0 selects the white color resource instead of turning the ring off.
            drawCircleColor = ContextCompat.getColor(getContext(), R.color.white);
        }
        invalidate();
    }
}
