package com.sellatia.baidunetworkdisk.net

import com.blankj.utilcode.util.LogUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

/**
 * Runs one Baidu REST request on the io scheduler and reports its parsed body, or the failure,
 * to the listener on the main thread.
 */
class BaiduApiDataHelper<T : Any>(private val observable: Observable<T>) {

    fun subscribe(listener: OnResultListener<T>?) {
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<T> {
                override fun onSubscribe(d: Disposable) {
                }

                // An exception thrown by the listener is only logged, so it cannot crash the
                // main thread.
                override fun onNext(t: T) {
                    try {
                        listener?.onSuccess(t)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // HTTP errors report their status code; other failures (network, parsing) report
                // a null code.
                override fun onError(e: Throwable) {
                    try {
                        if (e is HttpException) {
                            showLog("code ${e.code()} message ${e.message()}")
                            listener?.onFail(e.code(), e.message())
                        } else {
                            showLog("code null message ${e.message}")
                            listener?.onFail(null, e.message)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                override fun onComplete() {
                }
            })
    }

    private fun showLog(log: String?) {
        LogUtils.wTag("baidu_http", log)
    }

    interface OnResultListener<T> {
        fun onSuccess(response: T)
        fun onFail(code: Int?, message: String?)
    }
}
