/*
 * Edits the user name. The field is prefilled from the cached user info and checked when confirm
 * is tapped. The cached user object then gets the new name and is sent to updateUserInfo, and the
 * screen closes on success.
 */
package com.sellatia.cpa.ui.my

import android.widget.EditText
import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.util.StringUtils

class EditNikeNameActivity : BaseActivity(){

    override fun initView() {
        setTitleText(R.string.str_user_info)

        findViewById<EditText>(R.id.et_nike_name).setText("${appModel.getUserInfo()?.userName}")

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            if (checkInput()){
                doConfirm()
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_edit_nike_name
    }

    override fun loadData() {

    }

    /**
     * Rejects an empty field and one made only of whitespace; for example "  " passes the first
     * check but is empty after trim.
     */
    private fun checkInput():Boolean{
        val nikeName = findViewById<EditText>(R.id.et_nike_name).text.toString()

        if (StringUtils.isEmpty(nikeName)){
            showToast("请输入昵称")
            return false
        }
        if (StringUtils.isEmpty(nikeName.trim())){
            showToast("昵称不能只有空格")
            return false
        }

        return true
    }

    private fun doConfirm(){

        val nikeName = findViewById<EditText>(R.id.et_nike_name).text.toString()
        val userInfo = appModel.getUserInfo()

        // The untrimmed text is stored, so leading or trailing spaces are kept.
        userInfo?.userName = nikeName

        showLoadingDialog()
        // On success the activity finishes; on failure the server message is shown and the screen
        // stays open so the user can try again.
        DataManager.getInstance().updateUserInfo(userInfo).subscribe(object : DataHelper.OnResultListener<Void>{
            override fun onSuccess(response: BaseResponse<Void>) {
                finish()
                dismissLoadingDialog()
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                dismissLoadingDialog()
            }

        })
    }
}
