/*
 * Bottom-anchored, full-width text input dialog that reports its text to an InputDialogListener
 * when send is tapped and when the dialog is dismissed. Content, hint and button text can be set
 * before the view exists. Each setter stores its value and also writes it to the view if there is
 * one, and onViewCreated applies the stored values. A text watcher keeps the send button disabled
 * while the trimmed input is empty. onResume re-applies stored content so the cursor ends up after
 * it.
 */
package com.sellatia.cpa.util.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.sellatia.cpa.R
import com.sellatia.cpa.util.StringUtils

class InputDialog : BaseDialogFragment() {

    /**
     * When null, send taps and dismissals are not reported to anyone.
     */
    var listener: InputDialogListener? = null
    private var content: String? = null

    private var hintText: String? = null

    private var bottonText:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.InputDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        // Clears the window's decor padding so the MATCH_PARENT width below reaches the screen
        // edges.
        window?.decorView?.setPadding(0, 0, 0, 0)
        val layoutParams = window?.attributes
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT //满屏宽度

        layoutParams?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL //底部

        window?.attributes = layoutParams

        return dialog
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_input, null)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<EditText>(R.id.et_input).requestFocus()

        requireView().findViewById<TextView>(R.id.tv_send).setOnClickListener {
            listener?.onSendClick(getInputText())
        }
        // The watcher is registered before the stored content is set further down, so that setText
        // runs it and the send button state matches the initial content; content "  " trims to
        // empty and leaves send disabled.
        requireView().findViewById<EditText>(R.id.et_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (StringUtils.isEmpty(getInputText().trim())) {
                    requireView().findViewById<TextView>(R.id.tv_send).isEnabled = false
                } else {
                    requireView().findViewById<TextView>(R.id.tv_send).isEnabled = true
                }
            }
        })
        if (hintText != null)
            requireView().findViewById<EditText>(R.id.et_input).hint = hintText

        if(bottonText!= null)
            requireView().findViewById<TextView>(R.id.tv_send).text = bottonText
        
        content?.let { 
            requireView().findViewById<EditText>(R.id.et_input).setText(it)
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Passes whatever the field holds at dismiss time, even when send was never pressed.
        listener?.onDismiss(getInputText())
    }


    interface InputDialogListener {
        fun onSendClick(input: String)

        fun onDismiss(input: String)

    }

    /**
     * Reads the field itself rather than content, so it reflects user edits; returns an empty
     * string when there is no view, such as before onCreateView or after the view is destroyed.
     */
    fun getInputText(): String {
        val et = view?.findViewById<EditText>(R.id.et_input)
        return et?.text?.toString() ?: ""
    }

    fun setInputDialogListener(listener: InputDialogListener) {
        this.listener = listener
    }

    /**
     * Stores content for onViewCreated and onResume, and when the view exists also replaces the
     * text and puts the cursor at its end, so "abc" places it at index 3; any exception is
     * printed, not thrown.
     */
    fun setContentText(content: String) {
        this.content = content
        try {
            LogUtils.vTag("luo","setContentText  "+content)
            view?.findViewById<EditText>(R.id.et_input)?.setText(content)
            view?.findViewById<EditText>(R.id.et_input)?.setSelection(content.length)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onResume() {
        super.onResume()
        // Each resume resets the field to the stored content, if any, and moves the cursor after
        // it.
        this.content?.let { 
            setContentText(it)
        }

    }

    fun setHintText(hint: String) {
        this.hintText = hint
        view?.findViewById<EditText>(R.id.et_input)?.hint = hintText
    }

    fun setButtonText(text:String){
        this.bottonText = text
        view?.findViewById<TextView>(R.id.tv_send)?.text = bottonText
    }
}
