/*
 * Scrolls itself downward on a timer and ignores touches. start() begins, after a one-second
 * delay, a tick every 100 ms on the main thread that smooth-scrolls 20 pixels. stop() disposes
 * that subscription, so the ticks run until stop() is called.
 */
package com.sellatia.cpa.widget.autoscrollrv

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class AutoScrollRecyclerView(mContext: Context, attrs: AttributeSet?) : RecyclerView(mContext, attrs){

    private var mAutoTask: Disposable? = null

    fun start() {
        // Disposing any running task first keeps repeated start() calls from stacking timers.
        if (mAutoTask != null && !mAutoTask!!.isDisposed) {
            mAutoTask!!.dispose()
        }
        mAutoTask = Observable.interval(1000, 100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    smoothScrollBy(0, 20)
                }
    }

    fun stop() {
        if (mAutoTask != null && !mAutoTask!!.isDisposed) {
            mAutoTask!!.dispose()
            mAutoTask = null
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true without calling super consumes every touch, so neither the list nor its
        // children react to dragging or taps.
        return true
    }
}
