/*
 * Requests the mock list through the data manager and shows the ExamView progress dialog around
 * that request. The request runs on the io scheduler and its callbacks on the Android main thread.
 * The dialog shows when the request is subscribed and hides on completion or on error; an error
 * also passes its message to the view's onError.
 */
package com.sellatia.cpa.mvp.presenter

import com.sellatia.cpa.base.BasePresenter
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.bean.BaseEntity
import com.sellatia.cpa.mvp.view.ExamView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ExamPresenter : BasePresenter<ExamView>() {

    /**
     * 获取模考列表
     */
    fun getMockList(){
        // buildParams supplies the base map, and the fixed values ask for listType 0, page 1, with
        // 10 rows per page.
        val map = buildParams()
        map["listType"] = "0"
        map["pageNum"] = "1"
        map["pageRow"] = "10"
        dataManager.getMockList(map)
            .doOnSubscribe({
                addDisposable(it)
                mvpView.showProgressDialog()
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :Observer<BaseResponse<BaseEntity>>{
                override fun onComplete() {
                    mvpView.hideProgressDialog()
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: BaseResponse<BaseEntity>) {
                }

                override fun onError(e: Throwable) {
                    mvpView.hideProgressDialog()
                    mvpView.onError(e.message)
                }
            })
    }
}
