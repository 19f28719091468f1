/*
 * A full-width dialog anchored to the bottom of the screen, for typing a short tag next to a
 * playback time. It shows the time, fills the text field with the given content and puts the
 * cursor at its end. After 500 ms it focuses the field and asks for the soft keyboard. The save
 * button sends the text to the listener set through setOnSaveListener, but only when the trimmed
 * text is not empty. Dismissing hides the keyboard at once and closes the dialog 500 ms later.
 */
package com.sellatia.video.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.sellatia.video.R
import com.sellatia.video.utils.DateUtil
import com.sellatia.video.utils.StringUtils

class InputTagDialog(context: Context, time: Int, content: String) : Dialog(context, R.style.BottomDialogStyle) {
    var time: Int? = time
    var content: String? = content

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_input_tag)

        window?.decorView?.setPadding(0, 0, 0, 0)
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT //设置宽度
        lp?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        window?.attributes = lp
        initView()

        time?.let {
            // The time is multiplied by 1000L, so it becomes a Long before formatting, e.g. 75
            // becomes 75000.
            findViewById<TextView>(R.id.tv_time).text = DateUtil.formatMinutesAndSeconds(it * 1000L)
        }

        content?.let {
            findViewById<EditText>(R.id.et_input).setText(content)

            try {
                // setSelection throws if the length passes the text the field actually holds, so
                // any failure is caught and logged.
                findViewById<EditText>(R.id.et_input).setSelection(it.length)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Focus and the keyboard request run 500 ms later on the field's own handler, not during
        // onCreate.
        findViewById<EditText>(R.id.et_input)?.postDelayed({
            try {
                findViewById<EditText>(R.id.et_input).requestFocus()
                showKeyboard()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }, 500)

    }

    //输入框的回调
    private var onSaveListener: ((String) -> Unit)? = null
    fun setOnSaveListener(onSaveListener: (String) -> Unit) {
        this.onSaveListener = onSaveListener
    }

    override fun dismiss() {
        // Only the close is delayed; hideKeyboard below runs first, while the window still has
        // focus.
        Handler().postDelayed({
            super@InputTagDialog.dismiss()
        }, 500)
        hideKeyboard()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            this@InputTagDialog.dismiss()
        }
        findViewById<EditText>(R.id.et_input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The counter counts every character, spaces included, e.g. 12 characters show
                // "12/30"; this code enforces no limit of 30.
                val index = findViewById<EditText>(R.id.et_input).text.length
                findViewById<TextView>(R.id.tv_input_number).text = "$index/30"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        findViewById<ImageView>(R.id.iv_clean).setOnClickListener {
            findViewById<EditText>(R.id.et_input).setText("")
        }

        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // Only the empty check uses the trimmed text, so input of spaces alone is rejected
            // with a toast.
            val content = findViewById<EditText>(R.id.et_input).text.toString().trim()
            if (StringUtils.isEmpty(content)) {
                ToastUtils.showShort("输入内容不能为空")
            } else {
                // The listener gets the text as typed, untrimmed, and saving does not close the
                // dialog.
                onSaveListener?.invoke(findViewById<EditText>(R.id.et_input).text.toString())
            }
        }
    }

    fun showKeyboard() {
        //       打开输入法
        try {
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(findViewById(R.id.et_input), InputMethodManager.SHOW_IMPLICIT or InputMethodManager.SHOW_FORCED)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideKeyboard() {
        try {
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The token comes from the focused view, so it is null when nothing in the dialog has
            // focus.
            imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
