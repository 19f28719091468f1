/*
 * Shared base for dialogs. show and dismiss catch and log exceptions instead of throwing, and show
 * is skipped when the manager already holds a fragment with the same tag. Dismissal is passed to
 * an optional listener, and helpers cover the soft keyboard, starting activities, posting to the
 * UI thread and showing toasts through the application context.
 */
package com.sellatia.cpa.util.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.LogUtils
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.base.AppModel

open class BaseDialogFragment : DialogFragment() {

    /**
     * Set when each instance is constructed; MyApplication.context must be an AppModel or the cast
     * throws.
     */
    var appModel = MyApplication.context as AppModel

    var mOnDismissListener: OnDismissListener? = null

    interface OnDismissListener{
        fun onDismiss()
    }

    override fun dismiss() {
        try {
            super.dismiss()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * With no activity, casting null throws and the catch swallows it, so the call does nothing.
     */
    open fun showKeyboard(){
        try {
            (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(activity?.currentFocus,0)
        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }

    open fun hideKeyboard(){
        try {
            val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(activity?.window?.decorView?.windowToken,0)
        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }

    /**
     * The listener runs after the framework's own dismissal handling, each time this dialog is
     * dismissed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mOnDismissListener?.onDismiss()
    }

    fun setOnDismissListener(dismissListener: OnDismissListener){
        mOnDismissListener = dismissListener
    }

    fun intentTo(cls: Class<*>){
        intentTo(cls, Bundle())
    }

    /**
     * A null bundle starts the activity with no extras.
     */
    fun intentTo(cls: Class<*>, bundle: Bundle?) {
        val intent = Intent(context, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    fun runOnUiThread(runnable: () -> Unit) {
        activity?.runOnUiThread(runnable)
    }

    override fun show(manager: FragmentManager, tag:String?) {
        try {
            // Calling show with a tag that is already present is logged and ignored, so no second
            // copy is added.
            if (manager.findFragmentByTag(tag) == null){
                LogUtils.vTag("luo","${this.javaClass.name} show $tag")
                super.show(manager, tag)
            }else{
                LogUtils.vTag("luo","${this.javaClass.name} show null $tag")
            }
        }catch (ex:Exception){
            ex.printStackTrace()
            LogUtils.eTag("luo","${this.javaClass.name} show error${ex.toString()}")
        }
    }

    fun showToast(str: String?) {
        runOnUiThread {
            MyApplication.context.showToast(str)
        }
    }

}
