/*
 * Loads home-screen data for a given exam type and subject type and passes it to the HomeView. It
 * also requests the exam type subject tree separately. If either request fails, its message goes
 * to the view's onError.
 */
package com.sellatia.cpa.mvp.presenter

import com.sellatia.cpa.base.BasePresenter
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.bean.BaseEntity
import com.sellatia.cpa.mvp.bean.HomePageBean
import com.sellatia.cpa.mvp.view.HomeView

class HomePresenter : BasePresenter<HomeView>() {
    fun getAllExamTypeList(){
        dataManager.listExamTypeSubjectTree().presenter(this).subscribe(object :DataHelper.OnResultListener<BaseEntity>{
            override fun onFail(code: Int?, message: String?) {
                mvpView.onError(message)
            }

            override fun onSuccess(response: BaseResponse<BaseEntity>) {
            }

        })
    }
    fun getHomePageData(examType:Int,subjectType:Int){
        // Unlike getAllExamTypeList, this call passes false as the second argument to presenter.
        dataManager.getHomePageData(examType,subjectType).presenter(this,false).subscribe(object :DataHelper.OnResultListener<HomePageBean>{
            override fun onFail(code: Int?, message: String?) {
                mvpView.onError(message)
            }

            override fun onSuccess(response: BaseResponse<HomePageBean>) {
                // setData receives the HomePageBean payload of the response.
                mvpView.setData(response.data)
            }

        })
    }

}
