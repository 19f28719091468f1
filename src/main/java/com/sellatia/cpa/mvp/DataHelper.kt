/*
 * Runs a network Observable of BaseResponse on the io scheduler and delivers it on the Android
 * main thread. It turns the outcome into one onSuccess or onFail call on an OnResultListener. Call
 * presenter before subscribe so the Disposable is registered and the progress dialog is shown and
 * hidden. onNext only stores the response and onComplete classifies it by code. onError maps
 * failures to code 1001 and parses HTTP error bodies to react to login codes.
 */
package com.sellatia.cpa.mvp

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.blankj.utilcode.util.LogUtils
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.base.BasePresenter
import com.sellatia.cpa.base.BaseView
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

class DataHelper<T>(private val observable: Observable<BaseResponse<T>>) {

    private var presenter: BasePresenter<BaseView>? = null
    private var response: BaseResponse<T>? = null
    /**
     * Read only in onSubscribe, so it must be set before subscribe; presenter(Any) keeps it true
     * and presenter(Any, false) suppresses the dialog.
     */
    var showLoading = true

    fun presenter(presenter: Any): DataHelper<T> {
        return presenter(presenter, true)
    }

    fun presenter(presenter: Any, showLoading: Boolean): DataHelper<T> {
        this.showLoading = showLoading
        // Unchecked cast: an argument that is not a BasePresenter throws ClassCastException here.
        this.presenter = presenter as BasePresenter<BaseView>
        return this
    }

    fun subscribe(listener: OnResultListener<T>?) {
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BaseResponse<T>> {

                override fun onSubscribe(d: Disposable) {
                    // Lets the presenter dispose the request; with no presenter nothing is
                    // registered and no dialog appears.
                    presenter?.addDisposable(d)
                    if (showLoading) {
                        presenter?.mvpView?.showProgressDialog()
                    }
                }

                override fun onNext(t: BaseResponse<T>) {
                    // Nothing is decided here; if several items arrive, the last one is what
                    // onComplete judges.
                    response = t
                }

                override fun onError(e: Throwable) {
                    // Hidden first so every error branch below leaves the dialog closed.
                    presenter?.mvpView?.hideProgressDialog()
                    try {
                        if (e is HttpException) {
                            var baseResponse: BaseResponse<T>? = null
                            try {
                                // If the error body is missing or is not BaseResponse JSON, the
                                // inner catch reports onFail(1001) with its fixed message.
                                baseResponse = JSON.parseObject(e
                                    .response()?.errorBody()?.string(), BaseResponse::class.java) as BaseResponse<T>?
                                if (baseResponse?.code == 401) {
                                    MyApplication.context.exitLogin()
                                } else if (baseResponse?.code == 402) {
                                    MyApplication.context.exitLogin()
                                    MyApplication.context.showToast(baseResponse.msg)
                                }
                                showLog("code 1001 message" + baseResponse?.msg)
                                listener?.onFail(1001, baseResponse?.msg)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                showLog("code 1001 message" + e.message)
                                listener?.onFail(1001, "数据解析失败")
                            }

                        } else if (e is JSONException) {
                            showLog("code 1001 message" + e.message)
                            listener?.onFail(1001, "数据解析失败")
                        } else {
                            showLog("code 1001 message" + e.message)
                            listener?.onFail(1001, "网络请求失败请检查网络")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onComplete() {
                    try {
                        presenter?.mvpView?.hideProgressDialog()
                        when {
                            // The stream completed without emitting anything, so 1002 separates
                            // this from the 1001 error path.
                            response == null -> {
                                //code 1002 数据解析失败
                                showLog("code 1002 message数据解析失败！")
                                listener?.onFail(1002, "数据解析失败！")
                            }
                            // For 400 or 401 the login is ended and the listener gets no callback
                            // at all.
                            response?.code == 400 ||
                                    response?.code == 401 -> {
                                MyApplication.context.exitLogin()
                            }
                            // Only code 0 counts as success.
                            response?.code == 0 -> {
                                listener?.onSuccess(response!!)
                            }
                            else -> {
                                showLog("code ${response?.code} message" + response?.msg)
                                // Any other code passes through unchanged, e.g. code 500 gives
                                // onFail(500, msg).
                                listener?.onFail(response?.code, response?.msg)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    private fun showLog(log: String?) {
            // Written as warnings under the "http" tag.
            LogUtils.wTag("http", log)
    }

    interface OnResultListener<T> {
        fun onSuccess(response: BaseResponse<T>)
        /**
         * code is nullable because it can come straight from response.code.
         */
        fun onFail(code: Int?, message: String?)
    }


}
