/*
 * Shows the wrong-book settings as three radio groups, fills them from the server's global
 * setting, and sends the checked choices back on confirm. loadData fetches the setting, and
 * setData both stores it in mGlobalSettingBean and checks the matching buttons. onCommit takes a
 * snapshot of that shared bean, lets createCommitBean overwrite it from the radio groups, then
 * sends it. On success the bean becomes the app's global setting and an event is posted; on
 * failure the snapshot writes the old values back. Cancel and clean are passed to the host
 * activity when it is a WrongBookActivity.
 */
package com.sellatia.cpa.ui.wrongbook

import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.GlobalSettingBean

class WrongBookSettingFragment : BaseFragment() {


    /**
     * Shared by setData, createCommitBean and onCommit; it stays null until loadData succeeds or a
     * commit creates a new bean.
     */
    var mGlobalSettingBean: GlobalSettingBean? = null

    override fun layoutId(): Int {
        return R.layout.layout_wrong_book_setting
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            (activity as? WrongBookActivity)?.hideSettingLayout()
        }

        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            onCommit()
        }

        requireView().findViewById<TextView>(R.id.tv_clean).setOnClickListener {
            cleanWrongBook()
        }
    }


    private fun cleanWrongBook() {
        (activity as? WrongBookActivity)?.onCleanWrongBook()
    }

    // Builds the setting bean from the currently checked radio buttons
    private fun createCommitBean(): GlobalSettingBean {
        // If loading has not succeeded, a fresh bean is made so a commit can still be sent; any
        // group with no checked button leaves that field at the bean's default.
        if (mGlobalSettingBean == null) {
            mGlobalSettingBean = GlobalSettingBean()
        }
        val rgWrongTime = requireView().findViewById<RadioGroup>(R.id.rg_error_times)
        // Button numbers are one above the stored values, so rb_error_times_3 stores 2. With no
        // checked button, checkedRadioButtonId is -1, no branch matches and the previous value
        // stays. setData applies the same mapping in reverse.
        when (rgWrongTime.checkedRadioButtonId) {
            R.id.rb_error_times_1 -> {
                mGlobalSettingBean?.wrongTimes = 0
            }
            R.id.rb_error_times_2 -> {
                mGlobalSettingBean?.wrongTimes = 1
            }
            R.id.rb_error_times_3 -> {
                mGlobalSettingBean?.wrongTimes = 2
            }
            R.id.rb_error_times_4 -> {
                mGlobalSettingBean?.wrongTimes = 3
            }
        }
        val rgRemove = requireView().findViewById<RadioGroup>(R.id.rg_correct_remove)
        when (rgRemove.checkedRadioButtonId) {
            R.id.rb_remover_auto -> {
                mGlobalSettingBean?.removeWrongModel = 1
            }
            R.id.rb_remover_hand -> {
                mGlobalSettingBean?.removeWrongModel = 2
            }
        }

        val rgExport = requireView().findViewById<RadioGroup>(R.id.rg_export_wrong)
        when (rgExport.checkedRadioButtonId) {
            R.id.rb_export_wrong_1 -> {
                mGlobalSettingBean?.exportModel = 1
            }
            R.id.rb_export_wrong_2 -> {
                mGlobalSettingBean?.exportModel = 2
            }
        }
        // The check above has assigned the field, so it is non-null here; the returned bean is the
        // same object as the field, not a copy.
        return mGlobalSettingBean!!

    }

    private fun onCommit() {
        showLoadingDialog()
        // The bean is changed before the request is sent. If the request fails, the earlier values
        // are put back into mGlobalSettingBean.
        val restore = mGlobalSettingBean?.let { snapshot(it) }
        // When nothing had been loaded, restore is null, so a failed commit keeps the newly
        // created bean with the chosen values in the field.
        val commitBean = createCommitBean()
        DataManager.getInstance().updateGlobalSetting(commitBean)
            .subscribe(object : DataHelper.OnResultListener<Void> {
                override fun onSuccess(response: BaseResponse<Void>) {
                    dismissLoadingDialog()
                    // commitBean is the same object as mGlobalSettingBean, so the fragment and
                    // appModel hold one shared instance after this.
                    appModel.globalSetting = commitBean
                    showToast(getString(R.string.toast_commit_success))
                    (activity as? WrongBookActivity)?.hideSettingLayout()
                    postEvent(commitBean, "global_setting_change")
                }

                override fun onFail(code: Int?, message: String?) {
                    // Only the bean's fields are rolled back; the radio buttons are not reset and
                    // still show the rejected choices.
                    restore?.invoke()
                    dismissLoadingDialog()
                    showToast(message)
                }

            })
    }


    /**
     * Captures the current values of only these three fields and returns a closure that writes
     * them back into the same bean instance.
     */
    private fun snapshot(bean: GlobalSettingBean): () -> Unit {
        val wrongTimes = bean.wrongTimes
        val removeWrongModel = bean.removeWrongModel
        val exportModel = bean.exportModel
        return {
            bean.wrongTimes = wrongTimes
            bean.removeWrongModel = removeWrongModel
            bean.exportModel = exportModel
        }
    }

    /**
     * A failed load is ignored, so the buttons keep their layout state and mGlobalSettingBean
     * stays null until a commit.
     */
    override fun loadData() {
        DataManager.getInstance().globalSetting().subscribe(object : DataHelper.OnResultListener<GlobalSettingBean> {
            override fun onSuccess(response: BaseResponse<GlobalSettingBean>) {
                setData(response.data)
            }

            override fun onFail(code: Int?, message: String?) {
            }

        })
    }

    private fun setData(data: GlobalSettingBean) {
        mGlobalSettingBean = data
        // A value outside 0 to 3 here, or outside 1 to 2 in the groups below, matches no branch
        // and leaves that group unchanged.
        when (data.wrongTimes) {
            0 -> {
                requireView().findViewById<RadioButton>(R.id.rb_error_times_1).isChecked = true
            }
            1 -> {
                requireView().findViewById<RadioButton>(R.id.rb_error_times_2).isChecked = true
            }
            2 -> {
                requireView().findViewById<RadioButton>(R.id.rb_error_times_3).isChecked = true
            }
            3 -> {
                requireView().findViewById<RadioButton>(R.id.rb_error_times_4).isChecked = true

            }
        }

        when (data.exportModel) {
            1 -> {
                requireView().findViewById<RadioButton>(R.id.rb_export_wrong_1).isChecked = true

            }
            2 -> {
                requireView().findViewById<RadioButton>(R.id.rb_export_wrong_2).isChecked = true

            }
        }

        when (data.removeWrongModel) {
            1 -> {
                requireView().findViewById<RadioButton>(R.id.rb_remover_auto).isChecked = true
            }
            2 -> {
                requireView().findViewById<RadioButton>(R.id.rb_remover_hand).isChecked = true
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
