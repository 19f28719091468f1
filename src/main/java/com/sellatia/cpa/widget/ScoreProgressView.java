/*
 * Draws a rank display with three parts: a marker image placed across the width according to the
 * user's rank, a bar made of five overlapping coloured bands, and a legend row of five coloured
 * dots labelled <20 to <100. setRankInfo stores a MockRankBean and invalidates the view; onDraw
 * works out everything from that bean on each pass. The marker is drawn before the rank data is
 * checked, so it appears even without data. The bar and legend need non-null data and segments.
 * The constructor reads the marker drawable and line thickness once from the styleable attributes.
 */
package com.sellatia.cpa.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.LogUtils;
import com.sellatia.cpa.R;
import com.sellatia.cpa.mvp.bean.MockRankBean;
import com.sellatia.cpa.util.AppUtils;
import com.sellatia.cpa.util.MathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScoreProgressView extends View {

    private Paint mBackPaint;
    private Paint mProgPaint;
    private RectF mRectF;
    private int mProgress;

    //颜色渐变数组
    private int[] mColorArray;

    /**
     * Read from styleable index 1. onDraw dereferences it on every pass, so the attribute must
     * supply a drawable.
     */
    private Drawable markDrawable;
    /**
     * Bar thickness in pixels from styleable index 0, or 10 when the attribute is absent; it is
     * the stroke width of all five band paints.
     */
    private float lineHeight;

    /**
     * One paint per band, identical except for colour. The 20 band is drawn last, so it ends up on
     * top.
     */
    private Paint mLinePaint20;
    private Paint mLinePaint40;
    private Paint mLinePaint60;
    private Paint mLinePaint80;
    private Paint mLinePaint100;

    private Paint mTextPaint;

    public ScoreProgressView(Context context) {
        this(context, null);
    }

    public ScoreProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by array index, tied to the attribute order in
        // R.styleable.ScoreProgressView.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScoreProgressView);
        markDrawable = typedArray.getDrawable(1); // 标记的图标
        lineHeight = typedArray.getDimension(0, 10); // 横线高度

        // 渲染进度
        mLinePaint20 = new Paint();
        mLinePaint20.setStyle(Paint.Style.FILL);
        // FILL makes the drawArc legend dots solid. drawLine ignores the style and strokes at
        // lineHeight width, with round caps that reach half a stroke past each end.
        mLinePaint20.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint20.setAntiAlias(true);
        mLinePaint20.setDither(true);
        //设置线宽
        mLinePaint20.setStrokeWidth(lineHeight);
        mLinePaint20.setColor(ContextCompat.getColor(getContext(), R.color.score_line_color_20));


        mLinePaint40 = new Paint();
        mLinePaint40.setStyle(Paint.Style.FILL);
        mLinePaint40.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint40.setAntiAlias(true);
        mLinePaint40.setDither(true);
        //设置线宽
        mLinePaint40.setStrokeWidth(lineHeight);
        mLinePaint40.setColor(ContextCompat.getColor(getContext(), R.color.score_line_color_40));

        // 数字
        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_black));
        // Legend labels are 14dp, converted to pixels.
        mTextPaint.setTextSize(AppUtils.dp2px(getContext(), 14));

        mLinePaint60 = new Paint();
        mLinePaint60.setStyle(Paint.Style.FILL);
        mLinePaint60.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint60.setAntiAlias(true);
        mLinePaint60.setDither(true);
        //设置线宽
        mLinePaint60.setStrokeWidth(lineHeight);
        mLinePaint60.setColor(ContextCompat.getColor(getContext(), R.color.score_line_color_60));

        mLinePaint80 = new Paint();
        mLinePaint80.setStyle(Paint.Style.FILL);
        mLinePaint80.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint80.setAntiAlias(true);
        mLinePaint80.setDither(true);
        //设置线宽
        mLinePaint80.setStrokeWidth(lineHeight);
        mLinePaint80.setColor(ContextCompat.getColor(getContext(), R.color.score_line_color_80));

        mLinePaint100 = new Paint();
        mLinePaint100.setStyle(Paint.Style.FILL);
        mLinePaint100.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint100.setAntiAlias(true);
        mLinePaint100.setDither(true);
        //设置线宽
        mLinePaint100.setStrokeWidth(lineHeight);
        mLinePaint100.setColor(ContextCompat.getColor(getContext(), R.color.score_line_color_100));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Intrinsic width of the marker, which is also subtracted from the usable bar width.
     */
    private int getMarkWidth() {
        return markDrawable.getIntrinsicWidth();
    }

    private float getLineHeight() {
        return lineHeight;
    }

    /**
     * Minimum height, used only to place the bar below the marker; the marker itself is drawn at
     * its intrinsic height.
     */
    private int getMarkHeight() {
        return markDrawable.getMinimumHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int markWidth = getMarkWidth();
        // Width minus horizontal padding minus one marker width: a 600px view with 20px padding on
        // each side and a 40px marker gives 520.
        int drawWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - markWidth;
        int drawHeight = getMeasuredHeight();

        int lineTopBasic = getPaddingTop();
        int lineBottom = getPaddingBottom();
        // Bars start at the left padding plus half a marker width.
        int rawLeftBasic = getPaddingLeft() + markWidth / 2;
        int rawRightBasic = getPaddingLeft();
        // The bar sits 5dp below the marker. The legend row starts a further dp2px(lineHeight + 5)
        // below the bar.
        int lineTop = getPaddingTop() + getMarkHeight() + AppUtils.dp2px(getContext(), 5);
        int lineBottom1 = lineTop + AppUtils.dp2px(getContext(), getLineHeight() + 5);

        // 五段等宽，每段的宽度
        int part1 = drawWidth/5;
        // Integer division: 520 gives 104 per legend slot. dp10 is both the dot diameter and the
        // spacing unit for labels.
        int dp10 = dp2px(10);

        // Marker x is drawWidth * getMarkLeft(), with no left padding added. With drawWidth 520,
        // myRank 25 and totalNum 100, markLeft is 0.75 and left is 390.
        Rect rect = new Rect((int)(drawWidth*getMarkLeft()), getPaddingTop(), (int)(drawWidth*getMarkLeft()) + markWidth, getPaddingTop() + markDrawable.getIntrinsicHeight());
        markDrawable.setBounds(rect);
        markDrawable.draw(canvas);


        // The marker is already drawn at this point, so without rank data or segments it is the
        // only thing shown.
        if (mockRankInfo == null || mockRankInfo.segments == null){
            return;
        }

        // A reversed copy is iterated, so the bean's own list is left unchanged.
        List<MockRankBean.Segments> seg = new ArrayList<>(mockRankInfo.segments);
        Collections.reverse(seg);

        // Each stage adds its size to item100 and keeps falling through to the next lower total
        // until its stageNumber matches. For sizes 5, 10, 20, 30 and 35 on stages 100, 80, 60, 40
        // and 20, the totals are 100, 95, 85, 65 and 35. A stage with any other number is counted
        // in all five.
        int item100 = 0;
        int item80 = 0;
        int item60 = 0;
        int item40 = 0;
        int item20 = 0;
        for (MockRankBean.Segments stage : seg){
            item100 += stage.size;
            if (stage.stageNumber == 100){
                int top = lineBottom1;
                // Stage 100's legend sits in slot 4: a dot dp10 wide starting dp10/2 into the
                // slot, and its label at 2*dp10, with the baseline at the dot's bottom. Stages 80
                // to 20 use slots 3 to 0 the same way.
                int left = dp10 / 2 + rawLeftBasic + part1*4;
                float right = rawLeftBasic + dp10*1.5f + part1*4;
                int bottom = top + dp10;
                canvas.drawArc(new RectF(left, top, right, bottom),  0, 360, true, mLinePaint100);
                canvas.drawText("<100", rawLeftBasic + dp10*2 + part1*4, bottom, mTextPaint);
            }else{
                item80 += stage.size;
                if (stage.stageNumber == 80){
                    int top = lineBottom1;
                    int left = dp10 / 2 + rawLeftBasic + part1*3;
                    float right = rawLeftBasic + dp10*1.5f + part1*3;
                    int bottom = top + dp10;
                    canvas.drawArc(new RectF(left, top, right, bottom),  0, 360, true, mLinePaint80);
                    canvas.drawText("<80", rawLeftBasic + dp10*2 + part1*3, bottom, mTextPaint);
                }else{
                    item60 += stage.size;
                    if (stage.stageNumber == 60) {
                        int top = lineBottom1;
                        int left = dp10 / 2 + rawLeftBasic + part1*2;
                        float right = rawLeftBasic + dp10*1.5f + part1*2;
                        int bottom = top + dp10;
                        canvas.drawArc(new RectF(left, top, right, bottom),  0, 360, true, mLinePaint60);
                        canvas.drawText("<60", rawLeftBasic + dp10*2 + part1*2, bottom, mTextPaint);
                    }else{
                        item40 += stage.size;
                        if (stage.stageNumber == 40) {
                            int top = lineBottom1;
                            int left = dp10 / 2 + rawLeftBasic + part1*1;
                            float right = rawLeftBasic + dp10*1.5f + part1*1;
                            int bottom = top + dp10;
                            canvas.drawArc(new RectF(left, top, right, bottom),  0, 360, true, mLinePaint40);
                            canvas.drawText("<40", rawLeftBasic + dp10*2 + part1*1, bottom, mTextPaint);
                        }else{
                            item20 += stage.size;
                            if (stage.stageNumber == 20) {
                                int top = lineBottom1;
                                int left = dp10 / 2 + rawLeftBasic + part1*0;
                                float right = rawLeftBasic + dp10*1.5f + part1*0;
                                int bottom = top + dp10;
                                canvas.drawArc(new RectF(left, top, right, bottom),  0, 360, true, mLinePaint20);
                                canvas.drawText("<20", rawLeftBasic + dp10*2 + part1*0, bottom, mTextPaint);
                            }

                        }

                    }

                }
            }
        }

        // The longest bar is drawn first, and each shorter one covers its left part, so each
        // colour shows only beyond the next shorter bar. With the totals above, totalNum 100 and
        // drawWidth 500, the bars are 500, 475, 425, 325 and 175px.
        canvas.drawLine(rawLeftBasic, lineTop, rawLeftBasic + drawWidth*getItemPercent(item100), lineTop, mLinePaint100);
        canvas.drawLine(rawLeftBasic, lineTop, rawLeftBasic + drawWidth*getItemPercent(item80), lineTop, mLinePaint80);
        canvas.drawLine(rawLeftBasic, lineTop, rawLeftBasic + drawWidth*getItemPercent(item60), lineTop, mLinePaint60);
        canvas.drawLine(rawLeftBasic, lineTop, rawLeftBasic + drawWidth*getItemPercent(item40), lineTop, mLinePaint40);
        canvas.drawLine(rawLeftBasic, lineTop, rawLeftBasic + drawWidth*getItemPercent(item20), lineTop, mLinePaint20);
    }

    private float getItemPercent(int item){
        // Ratio of item to totalNum via MathUtil.divideFloat. mockRankInfo is non-null here
        // because onDraw returns earlier when it is null.
        float a = MathUtil.divideFloat(item, mockRankInfo.totalNum);

        LogUtils.vTag("luo", "item = " + item + "getItemPercent = " + a);


        return a;
    }

    int dp2px(float dpValue) {
        return AppUtils.dp2px(getContext(), dpValue);
    }

    /**
     * Checks for null itself because onDraw calls it before its own null check; with no data the
     * marker sits at the left.
     */
    private float getMarkLeft() {
        if (mockRankInfo == null){
            return 0;
        }
        // 1 - myRank/totalNum: out of 200, rank 1 gives 0.995 and rank 200 gives 0.
        return 1 - MathUtil.divideFloat(mockRankInfo.myRank, mockRankInfo.totalNum);
    }

    MockRankBean mockRankInfo;
    /**
     * Setting new data redraws the view; null removes the bar and legend and moves the marker to
     * the left.
     */
    public void setRankInfo(MockRankBean mockRankInfo) {
        this.mockRankInfo = mockRankInfo;
        invalidate();
    }
}
