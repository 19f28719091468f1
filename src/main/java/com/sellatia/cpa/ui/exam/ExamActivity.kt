/*
 * Demonstrates two ways of showing mixed text and LaTeX on one screen. initView registers the
 * bracket image-tag patterns with Tokenizer and then hands a long string of HTML image tags,
 * bracket image tags, inline \( \) and display \[ \] formulas to the rich text view frtv. It also
 * has getbitmap rasterise one formula with JLaTeXMath inside execute, and posts the resulting
 * bitmap to iv_latex. The layout comes from layoutId.
 */
package com.sellatia.cpa.ui.exam

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color

import com.daquexian.flexiblerichtextview.Tokenizer
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity

import kotlinx.android.synthetic.main.activity_exam.*

import org.scilab.forge.jlatexmath.core.Insets
import org.scilab.forge.jlatexmath.core.TeXConstants
import org.scilab.forge.jlatexmath.core.TeXFormula

class ExamActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_exam
    }

    override fun loadData() {

    }

    // Renders the LaTeX formula onto a white bitmap
    fun getbitmap(string: String): Bitmap {
        // Parsing happens here, so malformed LaTeX fails at this call before any layout or bitmap
        // work.
        val formula = TeXFormula(string)
        // Builds the icon in display style at size 12. setIsMaxWidth makes the 100-pixel width an
        // upper bound for line breaking rather than a fixed width, and wrapped lines get 5 pixels
        // of spacing between them.
        val icon = formula.TeXIconBuilder()
            .setStyle(TeXConstants.STYLE_DISPLAY)
            .setSize(12f)
            .setWidth(TeXConstants.UNIT_PIXEL, 100f, TeXConstants.ALIGN_LEFT)
            .setIsMaxWidth(true)
            .setInterLineSpacing(TeXConstants.UNIT_PIXEL, 5f)
            .build()
        // The insets must be set before iconWidth and iconHeight are read, because those sizes
        // include them. A box 90 pixels wide therefore yields a 100-pixel-wide bitmap, with 5
        // pixels of margin on each side.
        icon.insets = Insets(5, 5, 5, 5)
        // ARGB_8888 stores 4 bytes per pixel, so memory grows with the formula's rendered area.
        val image = Bitmap.createBitmap(
            icon.iconWidth, icon.iconHeight, Bitmap.Config.ARGB_8888
        )
        val g2 = Canvas(image)
        // A freshly created ARGB_8888 bitmap is fully transparent, so it is filled white first and
        // the glyphs sit on an opaque background.
        g2.drawColor(Color.WHITE)
        // Painting starts at the origin, and the icon offsets its own content by the 5-pixel
        // insets.
        icon.paintIcon(g2, 0, 0)
        return image
    }

    override fun initView() {
        // Registers the two bracket-tag patterns for images. This must happen before setHtmlText,
        // because that call tokenizes the text using whatever labels are registered at that time.
        Tokenizer.setImageLabels("[img]\\u[/img]", "[img=\\s]\\u[/img]");
        frtv.setHtmlText("<img src=\"https://img.cdn.example/adminFile/6/20210520/20210520100032_91pu.png\">\n" +
                "\\(  \\begin{Bmatrix}a&b\\\\c&d\\\\ \\end{Bmatrix} \\begin{Bmatrix}a&b\\\\c&d\\\\ \\end{Bmatrix} \\begin{bmatrix}a&b\\\\c&d\\\\ \\end{bmatrix} \\begin{pmatrix}a&b\\\\c&d\\\\ \\end{pmatrix} \\lim_{a \\rightarrow b}{x} \\sum_{a}^{b}{x} \\int_{a}^{b} \\left[ x \\right] \\begin{vmatrix}a&b\\\\c&d\\\\ \\end{vmatrix} \\Leftarrow \\notin \\ll \\succeq \\in \\cap \\cup \\ast \\diamond \\Upsilon \\varsigma \\zeta \\zeta \\upsilon \\varphi \\)" +
                "[img]https://img.cdn.example/adminFile/6/20210520/20210520104707_jtg8.png[/img]\n" +
                "根据以上资料，按照下列序号计算回答问题，每问需计算出合计数。\\(  \\varrho \\varsigma \\zeta \\varsigma \\star \\notin \\frac{a}{b} \\lim_{a \\rightarrow b}{x} \\lim_{a \\rightarrow b}{x} \\begin{vmatrix}a&b\\\\c&d\\\\ \\end{vmatrix} \\rightarrow \\leftrightarrow \\uparrow \\coprod_{a}^{b} \\bot \\oplus \\circ \\diamond \\)\n" +
                "\n" +
                " \n" +
                "\n" +
                " \n" +
                "\n" +
                " \n" +
                "\n" +
                "\\(  \\succ \\succ \\supseteq \\bar{x} \\geq \\ddagger \\pi \\Omega \\equiv \\bigcap_{a}^{b} \\begin{pmatrix}a&b\\\\c&d\\\\ \\end{pmatrix} \\begin{vmatrix}a&b\\\\c&d\\\\ \\end{vmatrix} \\begin{vmatrix}a&b\\\\c&d\\\\ \\end{vmatrix} \\Downarrow \\updownarrow \\uparrow \\)\n" +
                "\n" +
                "\\(  \\succ \\succ \\wedge \\rho \\bar{x} \\left| x \\right| \\left| x \\right| \\Rightarrow \\Rightarrow \\)              \\(  \\frac{a}{b} \\oint_{a}^{b} \\Leftrightarrow \\Rightarrow \\Rightarrow \\in \\wedge \\wedge \\)                            \\(  \\varpi \\varpi \\Re \\ll \\ll \\frac{a}{b} \\oint_{a}^{b} \\Leftrightarrow \\Leftrightarrow \\)\n" +
                "\n" +
                " \n" +
                "\n" +
                " \n" +
                "\n" +
                "\n" +
                "\n" +
                "\\[  \\oint_{a}^{b} \\tilde{x} \\bar{x} \\bigcup_{a}^{b} \\bigcup_{a}^{b} \\begin{pmatrix}a&b\\\\c&d\\\\ \\end{pmatrix} \\notin \\Leftrightarrow \\]" +
                "\\(  \\sqrt[n]{x} \\sqrt[n]{x} \\sum_{a}^{b}{x} \\sum_{a}^{b}{x} \\frac{a}{b} \\bar{x} \\rho \\uparrow \\uparrow \\)" +
                "<img src=\"https://img.cdn.example/adminFile/6/20210520/20210520100032_91pu.png\">")
        // Views may only be changed on the main thread, so the finished bitmap is passed to
        // iv_latex through runOnUiThread.
        execute {
            // This is the same formula as the first inline block in frtv's text, so the two
            // rendering paths can be compared side by side. The pieces "\\" and "varsigma" are
            // split across two literals, and concatenation joins them into \varsigma.
            val b = getbitmap("\\(  \\begin{Bmatrix}a&b\\\\c&d\\\\ \\end{Bmatrix} \\begin{Bmatrix}a&b\\\\c&d\\\\ \\end{Bmatrix} " +
                "\\begin{bmatrix}a&b\\\\c&d\\\\ \\end{bmatrix} \\begin{pmatrix}a&b\\\\c&d\\\\ \\end{pmatrix} \\lim_{a \\rightarrow b}{x} \\sum_{a}^{b}{x} " +
                "\\int_{a}^{b} \\left[ x \\right] \\begin{vmatrix}a&b\\\\c&d\\\\ \\end{vmatrix} \\Leftarrow \\notin \\ll \\succeq \\in \\cap \\cup \\ast \\diamond \\Upsilon \\" +
                "varsigma \\zeta \\zeta \\upsilon \\varphi \\)")
            runOnUiThread {
                iv_latex.setImageBitmap(b)
            }
        }
    }
}
