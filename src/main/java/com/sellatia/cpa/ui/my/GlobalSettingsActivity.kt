/*
 * Loads the global settings from DataManager, shows them in three radio groups (switch mode, font
 * size, topic count) and sends the user's choices back when confirm is tapped. loadData fetches a
 * bean and passes it to setData, which stores it in mGlobalSettingBean and checks the matching
 * buttons. On confirm, createCommitBean writes the checked buttons into that same stored bean, and
 * onCommit uploads it, then on success hands it to appModel and closes the screen. Because the
 * loaded object is reused, any fields the screen does not edit are sent back as they were
 * received.
 */
package com.sellatia.cpa.ui.my

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.GlobalSettingBean

class GlobalSettingsActivity : BaseActivity() {
    /**
     * The one bean shared by setData, createCommitBean and the success callback of onCommit; it
     * stays null until a load succeeds or a commit builds one.
     */
    private var mGlobalSettingBean: GlobalSettingBean? = null

    /**
     * Starts from the loaded bean, or a new empty one if loading never succeeded, and sets each
     * code only when a known button in its group is checked. If no button is checked,
     * checkedRadioButtonId is -1, no branch matches, and that field keeps its earlier value.
     */
    private fun createCommitBean(): GlobalSettingBean {
        if (mGlobalSettingBean == null) {
            mGlobalSettingBean = GlobalSettingBean()
        }
        val rgSingleChose = findViewById<View>(R.id.rg_single_chose) as RadioGroup
        when (rgSingleChose.checkedRadioButtonId) {
            R.id.rb_single_chose_auto -> mGlobalSettingBean!!.switchModel = 1
            R.id.rb_single_chose_hand -> mGlobalSettingBean!!.switchModel = 2
        }
        val rgTextType = findViewById<View>(R.id.rg_text_type) as RadioGroup
        when (rgTextType.checkedRadioButtonId) {
            R.id.rb_text_big -> mGlobalSettingBean!!.fontSizeType = 1
            R.id.rb_text_mid -> mGlobalSettingBean!!.fontSizeType = 2
            R.id.rb_text_small -> mGlobalSettingBean!!.fontSizeType = 3
        }
        // Topic count codes: 0 = 5, 1 = 10, 2 = 15, 3 = 20, 4 = 50
        val rgNumberType = findViewById<View>(R.id.rg_topic_number) as RadioGroup
        when (rgNumberType.checkedRadioButtonId) {
            R.id.rb_number_5 -> mGlobalSettingBean!!.topicNumType = 0
            R.id.rb_number_10 -> mGlobalSettingBean!!.topicNumType = 1
            R.id.rb_number_15 -> mGlobalSettingBean!!.topicNumType = 2
            R.id.rb_number_20 -> mGlobalSettingBean!!.topicNumType = 3
            R.id.rb_number_50 -> mGlobalSettingBean!!.topicNumType = 4
        }
        return mGlobalSettingBean!!
    }

    /**
     * The bean is built before the request, so mGlobalSettingBean already holds the user's choices
     * even if the upload then fails.
     */
    private fun onCommit() {
        showLoadingDialog()
        DataManager.getInstance().updateGlobalSetting(createCommitBean())
                .subscribe(object : DataHelper.OnResultListener<Void> {
                    override fun onSuccess(response: BaseResponse<Void>) {
                        dismissLoadingDialog()
                        showToast(getString(R.string.toast_commit_success))
                        // appModel receives the settings only after the server accepts them; on
                        // failure the screen stays open and only a toast is shown.
                        appModel.setGlobalSetting(mGlobalSettingBean)
                        finish()
                    }

                    override fun onFail(code: Int?, message: String?) {
                        dismissLoadingDialog()
                        showToast(message)
                    }
                })
    }

    /**
     * Uses the same codes that createCommitBean writes, so a loaded value round-trips unchanged.
     * For example, topicNumType 3 checks rb_number_20. A code outside the listed cases leaves that
     * group as the layout set it. Checking one button in a RadioGroup unchecks its siblings.
     */
    private fun setData(bean: GlobalSettingBean) {
        mGlobalSettingBean = bean
        when (bean.switchModel) {
            1 -> {
                val rbSelectAuto = findViewById<View>(R.id.rb_single_chose_auto) as RadioButton
                rbSelectAuto.isChecked = true
            }
            2 -> {
                val rbSelectAuto = findViewById<View>(R.id.rb_single_chose_hand) as RadioButton
                rbSelectAuto.isChecked = true
            }
        }
        when (bean.fontSizeType) {
            1 -> {
                val rbFontSizeBig = findViewById<View>(R.id.rb_text_big) as RadioButton
                rbFontSizeBig.isChecked = true
            }
            2 -> {
                val rbFontSizeBig = findViewById<View>(R.id.rb_text_mid) as RadioButton
                rbFontSizeBig.isChecked = true
            }
            3 -> {
                val rbFontSizeBig = findViewById<View>(R.id.rb_text_small) as RadioButton
                rbFontSizeBig.isChecked = true
            }
        }
        when (bean.topicNumType) {
            0 -> {
                val rbTopicNumber = findViewById<View>(R.id.rb_number_5) as RadioButton
                rbTopicNumber.isChecked = true
            }
            1 -> {
                val rbTopicNumber = findViewById<View>(R.id.rb_number_10) as RadioButton
                rbTopicNumber.isChecked = true
            }
            2 -> {
                val rbTopicNumber = findViewById<View>(R.id.rb_number_15) as RadioButton
                rbTopicNumber.isChecked = true
            }
            3 -> {
                val rbTopicNumber = findViewById<View>(R.id.rb_number_20) as RadioButton
                rbTopicNumber.isChecked = true
            }
            4 -> {
                val rbTopicNumber = findViewById<View>(R.id.rb_number_50) as RadioButton
                rbTopicNumber.isChecked = true
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_global_setting
    }

    /**
     * Tapping confirm is the only path to onCommit.
     */
    override fun initView() {
        setTitleText(R.string.str_global_settings)
        var tvConfirm = findViewById<View>(R.id.tv_confirm) as TextView
        tvConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onCommit()
            }
        })
    }

    /**
     * If this load fails, mGlobalSettingBean stays null, so a later commit builds a fresh bean
     * from the checked buttons alone.
     */
    override fun loadData() {
        showLoadingDialog()
        DataManager.getInstance().globalSetting()
                .subscribe(object : DataHelper.OnResultListener<GlobalSettingBean> {
                    override fun onSuccess(response: BaseResponse<GlobalSettingBean>) {
                        dismissLoadingDialog()
                        setData(response.data)
                    }

                    override fun onFail(code: Int?, message: String?) {
                        dismissLoadingDialog()
                        showToast(message)
                    }
                })
    }

    /**
     * Lets outside code read or replace the bean that createCommitBean later fills and submits.
     */
    fun getMGlobalSettingBean(): GlobalSettingBean? {
        return mGlobalSettingBean
    }

    fun setMGlobalSettingBean(mGlobalSettingBean: GlobalSettingBean?) {
        this.mGlobalSettingBean = mGlobalSettingBean
    }
}
