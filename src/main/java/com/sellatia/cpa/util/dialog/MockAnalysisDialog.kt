/*
 * Popup that loads the image at indexUrl into its content view with Glide. When that image is
 * tapped, it passes the analysis URL and a ShareBean built from the MockAnalysis titles and cover
 * to ShareWebActivity.newIntent. The dialog dismisses on every tap.
 */
package com.sellatia.cpa.util.dialog

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.HomePagePopupsBean
import com.sellatia.cpa.ui.common.ShareWebActivity
import com.sellatia.cpa.util.share.ShareBean

class MockAnalysisDialog() : BaseAlertDialog() {

    /**
     * Set by the secondary constructor; when null, a tap passes nothing on and only dismisses.
     */
    var data: HomePagePopupsBean.MockAnalysis? = null

    override fun initView() {
        Glide.with(requireContext()).load(data?.indexUrl).into(requireView().findViewById<ImageView>(R.id.iv_content))
        requireView().findViewById<ImageView>(R.id.iv_content).setOnClickListener {
            if (data != null) {
                val bean = ShareBean(1)
                bean.url = data!!.analysisUrl
                bean.title = data!!.mainTitle
                bean.des = data!!.subTitle
                bean.thumbUrl = data!!.coverUrl
                ShareWebActivity.newIntent(requireContext(), getString(R.string.str_mock_race_analysis), data!!.analysisUrl, bean)
            }
            dismiss()
        }
    }

    override fun layoutId(): Int {
        return R.layout.dialog_mock_analysis
    }

    constructor(mockAnalysis: HomePagePopupsBean.MockAnalysis) : this() {
        this.data = mockAnalysis

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
