/*
 * Shows an honor the user has earned. newInstance puts the HonorDataBean.Data into the arguments
 * bundle. initView reads it back, loads the lit medal image with Glide, and fills in the name and
 * goal description. The show-off button opens the share screen with the same data and then closes
 * the dialog.
 */
package com.sellatia.cpa.util.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.calendar.HonorDataBean
import com.sellatia.cpa.ui.my.honor.ShareSingleHonorActivity

class GetHonorDialog :BaseAlertDialog(){


    override fun initView() {
        setTransBg(true)

        // Reads the key written by newInstance; if the dialog was made without it, data is null,
        // the views keep their layout defaults, and null is passed on to the share screen.
        val data = arguments?.getSerializable("data") as HonorDataBean.Data?

        if(data != null){
            Glide.with(this).load(data.medalLight).into(requireView().findViewById<ImageView>(R.id.iv_honor))
            requireView().findViewById<TextView>(R.id.tv_honor).text = data.name
            requireView().findViewById<TextView>(R.id.tv_progress_value).text = data.goalDescription
        }


        requireView().findViewById<TextView>(R.id.tv_show_off).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                ShareSingleHonorActivity.newIntent(requireContext(), data)
                dismiss()
            }
        })
    }


    companion object{
        /**
         * The data travels in the Fragment arguments bundle rather than a field, and the key
         * "data" must match the one read in initView.
         */
        fun newInstance(data: HonorDataBean.Data): GetHonorDialog {
            val arg = Bundle()
            arg.putSerializable("data", data)

            val honorDialog = GetHonorDialog()
            honorDialog.arguments = arg

            return honorDialog
        }
    }

    override fun layoutId(): Int {
        return R.layout.dialog_get_honor
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
