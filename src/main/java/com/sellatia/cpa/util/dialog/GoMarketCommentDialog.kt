/*
 * Asks the user to rate the app. The confirm button opens the app market through AppMarketUtil and
 * records a go-to-store click. The other button opens the feedback screen and records a close
 * event. Both buttons dismiss the dialog. Every time the view is set up, a store-prompt event is
 * also recorded.
 */
package com.sellatia.cpa.util.dialog

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.ui.feedback.FeedBackActivity
import com.sellatia.cpa.util.AppMarketUtil
import com.sellatia.cpa.widget.CornersFrameLayout

class GoMarketCommentDialog : BaseAlertDialog(){

    override fun initView() {

        // Clears the container's background to transparent so only the layout's own content is
        // visible.
        requireView().findViewById<CornersFrameLayout>(R.id.fl_content).setBackgroundResource(R.color.transparent)

        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppMarketUtil.startMarket(requireActivity())

                SellaTiaCollect.clickGoAppStore(requireContext())

                dismiss()
            }
        })

        requireView().findViewById<TextView>(R.id.tv_go_comment).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Uses the nullable context, so if the dialog is detached the feedback screen is
                // not started, while the event call after it still uses requireContext.
                context?.startActivity(Intent(context, FeedBackActivity::class.java))

                SellaTiaCollect.clickGoAppStoreClose(requireContext())

                dismiss()
            }
        })

        // Recorded each time initView runs, separately from either button's click event.
        SellaTiaCollect.startAppStore(requireContext())
    }

    override fun layoutId(): Int {
        return R.layout.dailog_go_market_comment
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }



}
