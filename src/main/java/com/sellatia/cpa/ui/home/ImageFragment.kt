/*
 * Shows one drawable resource in an image view, taking the resource id from its arguments.
 * newInstance is the way to build it, because initView reads the "resId" key that newInstance puts
 * in the bundle. loadData does no work beyond timing.
 */
package com.sellatia.cpa.ui.home

import android.os.Bundle

import android.util.Log
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

import kotlinx.android.synthetic.main.fragment_image.*

class ImageFragment : BaseFragment() {
    override fun layoutId(): Int {
        LogSaveManager.getInstance()?.record(Log.INFO, "/ImageFragment", "method:layoutId")
        MonitorTime.start()
        return R.layout.fragment_image
    }

    override fun initView() {
        LogSaveManager.getInstance()?.record(Log.INFO, "/ImageFragment", "method:initView")
        MonitorTime.start()
        // When the fragment has no arguments, no image is set.
        arguments?.getInt("resId")?.let {
            iv_content.setImageResource(it)
        }
        MonitorTime.end("com/sellatia/cpa/ui/home/ImageFragment", "method:initView")
    }

    override fun loadData() {
        LogSaveManager.getInstance()?.record(Log.INFO, "/ImageFragment", "method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/home/ImageFragment", "method:loadData")
    }

    override fun onDestroyView() {
        LogSaveManager.getInstance()?.record(Log.INFO, "/ImageFragment", "method:onDestroyView")
        MonitorTime.start()
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/ui/home/ImageFragment", "method:onDestroyView")
    }

    companion object {
        fun newInstance(resId: Int): ImageFragment {
            val bundle = Bundle()
            // This key must match the one that initView reads.
            bundle.putInt("resId", resId)
            val fragment = ImageFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
