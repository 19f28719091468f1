/*
 * Shows one badge image as a page of a pager. newInstance stores the badge in the fragment's
 * arguments under "data". initView reads it back and passes it to setHonorData, which loads its
 * medalLight image into the layout's image view with Glide. Each method logs its call and times
 * its body with MonitorTime.
 */
package com.sellatia.cpa.ui.my.honor

import android.os.Bundle
import android.util.Log
import com.bumptech.glide.Glide
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.mvp.bean.calendar.HonorDataBean
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import kotlinx.android.synthetic.main.fragment_single_honor.*

class HonorFragment : BaseFragment() {

    private fun setHonorData(data: HonorDataBean.Data) {
        LogSaveManager.getInstance().record(Log.INFO, "/HonorFragment", "method:setHonorData")
        MonitorTime.start()

        // Glide.with(this) binds the request to this fragment's lifecycle, so the load is paused
        // and cleared along with the fragment.
        Glide.with(this)
            .load(data.medalLight)
            .into(iv_honor)

        MonitorTime.end("com/sellatia/cpa/ui/my/honor/HonorFragment", "method:setHonorData")
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO, "/HonorFragment", "method:loadData")
        MonitorTime.start()

        MonitorTime.end("com/sellatia/cpa/ui/my/honor/HonorFragment", "method:loadData")
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/HonorFragment", "method:initView")
        MonitorTime.start()

        // The badge comes only from the arguments bundle, so the fragment must be built through
        // newInstance, and this key must match the one used there.
        setHonorData(arguments?.getSerializable("data") as HonorDataBean.Data)

        MonitorTime.end("com/sellatia/cpa/ui/my/honor/HonorFragment", "method:initView")
    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/HonorFragment", "method:layoutId")
        MonitorTime.start()

        val layoutId = R.layout.fragment_single_honor

        return layoutId
    }

    companion object {
        /**
         * 创建一个 Fragment 实例
         */
        fun newInstance(data: HonorDataBean.Data): HonorFragment {
            // Passing the badge through arguments rather than a constructor keeps it available
            // when the system recreates the fragment.
            val bundle = Bundle().apply {
                putSerializable("data", data)
            }

            return HonorFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onDestroyView() {
        LogSaveManager.getInstance().record(Log.INFO, "/HonorFragment", "method:onDestroyView")
        MonitorTime.start()

        super.onDestroyView()

        MonitorTime.end("com/sellatia/cpa/ui/my/honor/HonorFragment", "method:onDestroyView")
    }
}
