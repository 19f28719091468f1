/*
 * Shows a mock exam notice with its date range and duration, and a confirm button that stays
 * disabled during a countdown. initView fills the fields from data, sends confirm clicks to
 * listener and then dismiss, and starts the countdown, whose subscription is held in mDisposable.
 */
package com.sellatia.cpa.util.dialog

import android.view.View
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.MockBean
import com.sellatia.cpa.util.DateUtil

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.dialog_mock_notice.*

class MockNoticeDialog() : BaseAlertDialog() {
    var data: MockBean? = null

    var listener: View.OnClickListener? = null

    constructor(data: MockBean, listener: View.OnClickListener) : this() {
        this.data = data
        this.listener = listener
    }

    override fun layoutId(): Int = R.layout.dialog_mock_notice

    override fun initView() {
        data?.let { setMockData(it) }
        listener?.let {
            tv_confirm.setOnClickListener(it)
        }
        // Confirm passes the click to listener, if one is set, and then always closes the dialog.
        tv_confirm.setOnClickListener {
            listener?.onClick(it)
            dismiss()
        }
        changeButtonText()
    }

    var mDisposable: Disposable? = null

    private fun setMockData(data: MockBean) {
        tv_start_time.text = DateUtil.mill2DateDay(data.examBeginDay) + "-" + DateUtil.mill2DateDay(data.examEndDay)
        tv_exam_time.text = DateUtil.sec2String(data.time)
        tv_exam_number.text = "1"
    }

    // Keeps the confirm button disabled for a 3 second countdown
    private fun changeButtonText() {
        if (mDisposable != null) {
            mDisposable?.dispose()
        }
        tv_confirm.isEnabled = false
        // Emits 0, 1, 2, 3 one second apart, starting at once, so the label reads 3s, 2s, 1s, 0s.
        // Completion then re-enables the button about three seconds after opening.
        mDisposable = Flowable.intervalRange(0L, 4L, 0L, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                tv_confirm?.let { view ->
                    view.text = "${getString(R.string.str_I_know)}(${3 - it}s)"
                }
            }
            .doOnComplete {
                try {
                    // Skips the reset once the dialog has no context, because getString needs one.
                    if (context != null) {
                        tv_confirm?.let { view ->
                            view.isEnabled = true
                        }
                        tv_confirm?.text = getString(R.string.str_I_know)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }.subscribe()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
