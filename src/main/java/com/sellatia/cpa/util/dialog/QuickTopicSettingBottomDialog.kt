/*
 * A bottom sheet with one switch bound to the app-wide memoryCard setting. The switch starts
 * checked unless memoryCard is exactly 0. Each toggle writes 1 or 0 into the shared
 * GlobalSettingBean held by MyApplication and sends it through DataManager.updateGlobalSetting.
 */
package com.sellatia.cpa.util.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.GlobalSettingBean

import kotlinx.android.synthetic.main.dialog_quick_topic_setting.*

class QuickTopicSettingBottomDialog : BaseBottomDialog() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_quick_topic_setting, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no global setting loaded, globalSetting is null, memoryCard is left alone and
        // updateGlobalSetting returns early.
        sb_default.setOnCheckedChangeListener { _, isChecked ->
            val globalSetting = MyApplication.getContext().globalSetting
            if (isChecked) {
                globalSetting?.memoryCard = 1
            } else {
                globalSetting?.memoryCard = 0
            }
            MyApplication.getContext().globalSetting = globalSetting
            updateGlobalSetting(globalSetting)
        }

        // Null or any non-zero value, such as 2, shows as checked, and only 0 shows as unchecked.
        // The listener is already attached, so any change callback this raises also sends an
        // update.
        val globalSetting = MyApplication.getContext().globalSetting
        if (globalSetting?.memoryCard == null || globalSetting.memoryCard != 0) {
            sb_default.isChecked = true
        } else {
            sb_default.isChecked = false
        }


    }

    private fun updateGlobalSetting(setting: GlobalSettingBean?) {
        if (setting == null) {
            return
        }
        DataManager.getInstance()
            .updateGlobalSetting(setting)
            .subscribe(object : DataHelper.OnResultListener<Void?> {
                override fun onSuccess(response: BaseResponse<Void?>) {
                }

                // On failure only a toast appears. The local memoryCard change is kept and the
                // switch is not reverted.
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }
            })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
