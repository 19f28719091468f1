/*
 * Shows the dialog_task_pray_for layout through BaseAlertDialog. Tapping tv_join calls the
 * optional listener's onAdvClick, then dismisses. The listener lives only in a field, so an
 * instance without one just dismisses.
 */
package com.sellatia.cpa.util.dialog

import android.widget.TextView
import com.sellatia.cpa.R

class TaskPrayForDialog() : BaseAlertDialog(){
    
    constructor(listener: AdvShowPicDialog.OnClickListener):this(){
        this.listener = listener
    }
    
    var listener: AdvShowPicDialog.OnClickListener? = null
    override fun layoutId(): Int {
        return R.layout.dialog_task_pray_for
    }

    override fun initView() {
        val tvJoin = requireView().findViewById<TextView>(R.id.tv_join)
        tvJoin.setOnClickListener {
            listener?.onAdvClick()
            this.dismiss()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
