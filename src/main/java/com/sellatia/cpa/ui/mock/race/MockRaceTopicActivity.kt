/*
 * Race variant of the mock topic screen. newIntent passes a MockDetailBean and a clearCache flag
 * under "data" and "clearCache". The only override is goResultPage, which fetches the result with
 * the currently selected exam type and subject codes. On success it opens MockRaceResultActivity.
 * Both outcomes finish this activity.
 */
package com.sellatia.cpa.ui.mock.race

import android.content.Context
import android.content.Intent

import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.MockDetailBean
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.ui.mock.MockTopicActivity

class MockRaceTopicActivity : MockTopicActivity() {

    companion object {

        fun newIntent(context: Context, data: MockDetailBean, clearCache: Boolean) {

            val intent = Intent(context, MockRaceTopicActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("clearCache", clearCache)
            context.startActivity(intent)
        }
    }


    /**
     * The given id is passed as the third argument of fetchExamResult, after the exam type and
     * subject codes taken from MyApplication.
     */
    override fun goResultPage(data: Long){
        var examType = MyApplication.getContext().selectExamType.dictCode
        var subject = MyApplication.getContext().selectSubject.dictCode
        DataManager.getInstance().fetchExamResult(examType,subject,data).subscribe(
            object : DataHelper.OnResultListener<MockResultBean> {
                override fun onSuccess(response: BaseResponse<MockResultBean>) {
                    dismissLoadingDialog()
                    MockRaceResultActivity.newIntent(this@MockRaceTopicActivity, response.data)
                    // Finishing after starting the result page removes this question screen from
                    // the back stack.
                    finish()
                }

                override fun onFail(code: Int?, message: String?) {
                    // A failed fetch also closes the screen, without opening any result page; only
                    // the message is toasted.
                    finish()
                    showToast(message)
                    dismissLoadingDialog()
                }
            }
        )
    }

}
