/*
 * An XEditText that shows HTML mixed with formulas by drawing each formula as an inline image.
 * setLetTaxText clears the field, parses the text with FlexibleRichEncode and passes each
 * TextWithFormula piece to setTextWithFormula. That method renders every formula with jlatexmath
 * through getBitmap, places the bitmap as a CenteredImageSpan over the formula's characters and
 * appends the piece. Each constructor also adds a touch listener that keeps the parent from
 * intercepting while canVerticalScroll reports that the content can scroll.
 */
package com.sellatia.cpa.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.AttributeSet
import android.view.MotionEvent

import com.blankj.utilcode.util.LogUtils
import com.daquexian.flexiblerichtextview.CenteredImageSpan
import com.daquexian.flexiblerichtextview.FlexibleRichEncode
import com.daquexian.flexiblerichtextview.FlexibleRichTextView
import com.daquexian.flexiblerichtextview.TextWithFormula
import com.sellatia.cpa.util.StringUtils
import com.xw.repo.xedittext.XEditText

import org.scilab.forge.jlatexmath.core.AjLatexMath
import org.scilab.forge.jlatexmath.core.Insets
import org.scilab.forge.jlatexmath.core.TeXConstants
import org.scilab.forge.jlatexmath.core.TeXFormula

/**
 * 图文编辑的文本框布局，解决默认EditText不能实现的图文混排
 */
class MyEditTextView: XEditText{

    /**
     * The listener returns false, so the field still handles the touch itself. It stops the parent
     * from intercepting while the text can scroll and allows interception again on ACTION_UP.
     */
    constructor(context: Context) : super(context){
        setOnTouchListener { v, event ->
            if (canVerticalScroll()) {
                //允许父类事件处理  请求不要拦截事件
                parent.requestDisallowInterceptTouchEvent(true)
                if (event.action == MotionEvent.ACTION_UP) {
                    //事件传给父类，父类处理事件  请求从现在起都不要拦截
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            false
        }

        setRightMarkerDrawable(null)
    }

    /**
     * This constructor sets up the same touch listener and marker as the first constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        setOnTouchListener { v, event ->
            if (canVerticalScroll()) {
                //允许父类事件处理  请求不要拦截事件
                parent.requestDisallowInterceptTouchEvent(true)
                if (event.action == MotionEvent.ACTION_UP) {
                    //事件传给父类，父类处理事件  请求从现在起都不要拦截
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            false
        }

        setRightMarkerDrawable(null)
    }

    /**
     * This constructor also sets up the same touch listener and marker as the first constructor.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        setOnTouchListener { v, event ->
            if (canVerticalScroll()) {
                //允许父类事件处理  请求不要拦截事件
                parent.requestDisallowInterceptTouchEvent(true)
                if (event.action == MotionEvent.ACTION_UP) {
                    //事件传给父类，父类处理事件  请求从现在起都不要拦截
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            false
        }

        setRightMarkerDrawable(null)
    }

    /**
     * 用来在编辑框里面显示图文混排内容
     */
    fun setLetTaxText(text: String?){
        showLog("setLetTaxText = " + text)
        // The text is cleared before the empty check, so null or empty input leaves the field
        // blank. Later pieces are appended onto this empty text.
        setText("")
        if(StringUtils.isEmpty(text)){
            return
        }
        //解析字符串
        val fRichEncode = FlexibleRichEncode(context)
        fRichEncode.setHtmlText(text)
        val set = fRichEncode.listTextWithFormula
        showLog("result = " + set?.size)
        for (s in set) {
            // Parsed items that are not TextWithFormula are skipped.
            if (s is TextWithFormula) {
                showLog("result = " + s.toString())
                setTextWithFormula(s)
            }
        }
    }
    fun showLog(log: String){
        LogUtils.vTag("EditText", log)
    }

    fun setTextWithFormula(textWithFormula: TextWithFormula) {
        val formulas = textWithFormula.formulas
        //解析出公式内容
        val spannableStringBuilder = textWithFormula as SpannableStringBuilder
        for (formula in formulas) {
            //通过公式生成TeXFormula对象
            val teXFormula = TeXFormula.getPartialTeXFormula(formula.content)
            showLog("teXFormula = " + teXFormula.toString())
            //通过公式对象生成图片对象
            try {
                // If a formula fails to render, the exception is caught and that formula stays as
                // plain text with no image span.
                var bitmap = getBitmap(teXFormula)!!
                // This scales the image down while keeping its aspect ratio, using integer maths.
                // For example, 800x100 with a maximum of 400 becomes 400x50.
                if (bitmap.width > FlexibleRichTextView.MAX_IMAGE_WIDTH) {
                    bitmap = Bitmap.createScaledBitmap(
                        bitmap, FlexibleRichTextView.MAX_IMAGE_WIDTH,
                        bitmap.height * FlexibleRichTextView.MAX_IMAGE_WIDTH / bitmap.width, false
                    )
                }
                // The image replaces how the characters from formula.start to formula.end are
                // drawn; the text itself stays in the buffer.
                spannableStringBuilder.setSpan(
                    CenteredImageSpan(context, bitmap),
                    formula.start,
                    formula.end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            } catch (e: Exception) {
                // 自行处理，比如不显示等
            }
        }
        this.append(spannableStringBuilder)
    }
    private fun getBitmap(formula: TeXFormula): Bitmap? {
        // The size in sp is textSize divided by the paint's density. For example, 42 px at density
        // 3 gives 14.
        val icon = formula.TeXIconBuilder()
            .setStyle(TeXConstants.STYLE_DISPLAY)
            .setSize(this.paint.textSize / this.paint.density)
            .setWidth(
                TeXConstants.UNIT_SP, this.paint.textSize / this.paint.density,
                TeXConstants.ALIGN_LEFT
            )
            .setIsMaxWidth(true)
            .setInterLineSpacing(
                TeXConstants.UNIT_SP,
                AjLatexMath.getLeading(this.paint.textSize / this.paint.density)
            )
            .build()
        // This adds a margin of 5 on every side around the rendered formula.
        icon.insets = Insets(5, 5, 5, 5)
        val image = Bitmap.createBitmap(icon.iconWidth, icon.iconHeight, Bitmap.Config.ARGB_4444)
        val g2 = Canvas(image)
        // The background is transparent, so only the formula strokes cover the field's background.
        g2.drawColor(Color.TRANSPARENT)
        icon.paintIcon(g2, 0, 0)
        return image
    }

    /**
     * i is the content height minus the visible height. For example, content 500 in a 300-high
     * view with 20 padding top and bottom gives i = 500 - 260 = 240, and at scrollY 0 the result
     * is true because 0 < 239. Content shorter than the view makes i negative, so the result is
     * false at scrollY 0.
     */
    internal fun canVerticalScroll(): Boolean {
        //滚动的距离
        val scrollY = scrollY
        //计算文本编辑框的总高度  内容高度 - （可视部分）
        val i =
            layout.height - (height - compoundPaddingTop - compoundPaddingBottom)
        return if (i != 0 && (scrollY > 0 || scrollY < i - 1)) {
            true
        } else {
            false
        }
    }

}
