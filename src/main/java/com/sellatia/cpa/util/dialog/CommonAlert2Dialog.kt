/*
 * Shows a general alert whose title, message, confirm text and cancel text are set on its fields,
 * usually through Builder, before initView runs. initView shows each of the four views with its
 * text when the matching field is non-null and hides the view otherwise. Each button runs its
 * listener when one is set and otherwise dismisses the dialog, so a listener that needs the dialog
 * closed must call dismiss itself. Builder wraps the single instance that getBuilder creates, and
 * every setter writes straight onto that instance.
 */
package com.sellatia.cpa.util.dialog

import android.view.View
import android.widget.TextView
import com.sellatia.cpa.R

/**
 * 通用弹窗
 */
class CommonAlert2Dialog: BaseAlertDialog() {
    /**
     * Each listener receives this dialog so it can dismiss it or read its fields. Setting a
     * listener replaces the default dismiss for its button.
     */
    var mOnConfirmClickListener: ((view: CommonAlert2Dialog) -> Unit)? = null
    var mOnCancelClickListener: ((view: CommonAlert2Dialog) -> Unit)? = null
    var info: String? = null
    var title: String? = null
    var buttonText: String? = null
    var buttonCancelText: String? = null

    companion object {
        fun getBuilder(): Builder {
            // Each call creates a new dialog, so two builders never share an instance.
            return Builder(CommonAlert2Dialog())
        }
    }

    override fun initView() {
        // A null title hides the title view, and a non-null title shows the view with that text.
        title?.let {
            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_title).text = it
        } ?: let {
            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        }

        info?.let {
            requireView().findViewById<TextView>(R.id.tv_info).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_info).text = it
        } ?: let {
            requireView().findViewById<TextView>(R.id.tv_info).visibility = View.GONE
        }

        buttonText?.let {
            requireView().findViewById<TextView>(R.id.btn_confirm).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btn_confirm).text = it
        } ?: let {
            requireView().findViewById<TextView>(R.id.btn_confirm).visibility = View.GONE
        }


        // The listener is attached even when the confirm button is hidden because buttonText is
        // null.
        requireView().findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            if (mOnConfirmClickListener != null) {
                mOnConfirmClickListener?.invoke(this)
            } else {
                dismiss()
            }
        }

        buttonCancelText?.let {
            requireView().findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_cancel).text = it
        } ?: let {
            requireView().findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            if (mOnCancelClickListener != null) {
                mOnCancelClickListener?.invoke(this)
            } else {
                dismiss()
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.dialog_common_alert_2
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    class Builder(dialog: CommonAlert2Dialog) {
        /**
         * The type is nullable, but init always sets it, so every setter writes onto the dialog
         * passed to the constructor.
         */
        private var mDialog: CommonAlert2Dialog?

        init {
            this.mDialog = dialog
        }

        fun setInfo(info: String?): Builder {
            mDialog?.info = info
            return this
        }

        fun setTitle(title: String?): Builder {
            mDialog?.title = title
            return this
        }

        fun setButtonText(buttonText: String?): Builder {
            mDialog?.buttonText = buttonText
            return this
        }


        fun setButtonCancelText(buttonText: String?): Builder {
            mDialog?.buttonCancelText = buttonText
            return this
        }


        fun setOnConfirmClickListener(mOnConfirmClickListener: ((view: CommonAlert2Dialog) -> Unit)): Builder {
            mDialog?.mOnConfirmClickListener = mOnConfirmClickListener
            return this
        }

        fun setOnCancelClickListener(mOnCancelClickListener: ((view: CommonAlert2Dialog) -> Unit)): Builder {
            mDialog?.mOnCancelClickListener = mOnCancelClickListener
            return this
        }

        /**
         * The result is never null here because the constructor always stores a dialog.
         */
        fun build(): CommonAlert2Dialog {
            return mDialog!!
        }
    }
}
