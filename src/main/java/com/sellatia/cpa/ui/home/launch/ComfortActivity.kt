/*
 * Shows a full-screen screen with one quote from list over a randomly chosen background layout,
 * then opens MainActivity and finishes when the user taps skip or when a countdown completes.
 * initView sets the content and wires skip before calling startTimer. mDisposable is the one
 * subscription that the skip handler, startTimer and onDestroy all dispose, so the countdown
 * cannot navigate a second time or after teardown.
 */
package com.sellatia.cpa.ui.home.launch

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import cc.sayaki.widget.PlumbTextView

import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.ui.MainActivity

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class ComfortActivity : BaseActivity() {

    /**
     * Holds the running countdown subscription; it stays null until startTimer runs.
     */
    var mDisposable: Disposable? = null

    var list = arrayOf(
        "放弃不难，但是坚持一定很酷",
        "星光不负赶路人，岁月不负有心人",
        "你投入的每一分努力，都会在未来的某一天回馈于你。",
        "哪有什么一战成名，其实都是百炼成钢。",
        "披星戴月走过的路，必能繁花满地，通往锦绣前程！",
        "将来的你一定会感激现在拼命的自己。",
        "你只管努力，想要的都在路上。",
        "吾志所向，一往无前；愈挫愈勇，再接再厉。",
        "当你夜晚孤军奋斗时，漫天星光因为你而闪烁。",
        "踏过星河，迈过月亮，去迎接更好的自己。",
        "漫天繁星，有我想成为的那道光。",
        "你会悄悄拔尖，然后惊艳所有人。",
        "谁都不能阻止你成为优秀的人。",
        "为了未来好一点 ,现在苦一点有什么。",
        "这是一场注定只能单枪匹马的战争。",
        "要么出局，要么出众。",
        "你有多努力，就有多特殊。",
        "没有哪一份成功不是走过千山万水的。",
        "慢也好，步子小也好，前进就好。",
        "你一定能够成为你想要去成为的人。",
        "不流血不痛苦，怎么走自己的路。",
        "人生没有白走的路，每一步都算数。",
        "看不清未来时，就比别人坚持久一点。",
        "看似不起眼的日复一日，会在将来的某一天，突然让你看到坚持的意义。",
        "熬过最苦的日子，做最酷的自己。",
        "抬头微笑，告诉自己加油。",
        "天再高又怎样，踮起脚尖就更接近阳光。",
        "不逼自己一把，怎么知道自己有多优秀？",
        "世界如此灿烂，生活如此美丽，都是因为努力奋斗的你。"
    )

    override fun layoutId(): Int {
        return R.layout.activity_comfort
    }

    override fun initView() {
        // Math.random() is below 1, so the truncated product is always a valid array index.
        var index = (Math.random() * (list.size - 1)).toInt()

        var tabIndex = (Math.random() * 3).toInt() + 1
        var plumbTextView = findViewById<PlumbTextView>(R.id.tv_content)
        plumbTextView.text = list[index]
        // Each branch inflates a different background layout directly into the fl_bg container.
        when (tabIndex) {
            1 -> {
                View.inflate(this, R.layout.layout_comfort_1, findViewById<FrameLayout>(R.id.fl_bg))
            }
            2 -> {
                View.inflate(this, R.layout.layout_comfort_2, findViewById<FrameLayout>(R.id.fl_bg))

            }
            3 -> {
                View.inflate(this, R.layout.layout_comfort_3, findViewById<FrameLayout>(R.id.fl_bg))

            }
            4 -> {
                View.inflate(this, R.layout.layout_comfort_4, findViewById<FrameLayout>(R.id.fl_bg))
            }
        }


        findViewById<TextView>(R.id.tv_skip).setOnClickListener {
            // Disposing first stops the pending completion, which would otherwise call intentTo
            // and finish a second time.
            if (mDisposable != null) {
                mDisposable!!.dispose()
            }
            intentTo(MainActivity::class.java)
            finish()
        }

        startTimer()
    }

    override fun initImmersionBar() {
        // Hides both the status and navigation bars while this screen is shown.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).fullScreen(true).init()
    }

    override fun loadData() {
    }

    override fun onDestroy() {
        // Cancels the countdown if the activity is destroyed before it completes, so no navigation
        // runs afterwards.
        mDisposable?.dispose()
        super.onDestroy()
    }

    override fun getShowFloating(): Boolean {
        return false
    }

    /**
     * 开启倒计时
     *
     */
    private fun startTimer() {
        // Drops any earlier countdown so that only one can ever reach doOnComplete.
        if (mDisposable != null) {
            mDisposable!!.dispose()
        }
        val count = 3
        // With count 3, the range emits 0, 1 and 2 at 0 s, 1 s and 2 s, then completes right after
        // the last value. Navigation therefore happens about two seconds after start, on the main
        // thread.
        mDisposable = Flowable.intervalRange(0, count.toLong(), 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { aLong: Long? ->
            }
            .doOnComplete {
                intentTo(MainActivity::class.java)
                finish()


            }.subscribe()
    }

}
