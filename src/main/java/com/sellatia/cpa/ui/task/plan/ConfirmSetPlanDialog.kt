/*
 * Confirms a plan: the confirm tap sends requestBean to the server and plays a 1.5-second progress
 * animation in parallel. showSuccess is called when either one finishes and goes on only once the
 * animation is over and commitSuccess is set. It then fades to the success panel for 2 seconds
 * before dismissing and notifying mOnConfirmListener. A failed request shows a toast and dismisses
 * at once.
 */
package com.sellatia.cpa.ui.task.plan

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.sellatia.baidunetdisk.widget.CornersFrameLayout
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.task.PlanDetailRequestBean
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.dialog.BaseDialogFragment

class ConfirmSetPlanDialog : BaseDialogFragment {

    var duration: Long = 5 * 1000

    var mOnConfirmListener: OnConfirmListener? = null

    var requestBean: PlanDetailRequestBean? = null


    constructor()

    constructor(requestBean: PlanDetailRequestBean, mOnConfirmListener: OnConfirmListener) : super() {
        this.mOnConfirmListener = mOnConfirmListener
        this.requestBean = requestBean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_confirm_task_plan, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // VIP users see a 15-day change interval and others 7 days; the next date is now plus 15 ×
        // 86,400,000 = 1,296,000,000 ms (or 604,800,000 ms for 7 days), formatted as yyyy-MM-dd.
        if (MyApplication.getContext().isVip) {
            requireView().findViewById<TextView>(R.id.tv_notice).text = "计划确定后，每15天只能修改一次哦~下次修改时间：${DateUtil.getDateString(System.currentTimeMillis() + 15 * 24 * 60 * 60 * 1000, "yyyy-MM-dd")}"
        } else {
            requireView().findViewById<TextView>(R.id.tv_notice).text = "计划确定后，每7天只能修改一次哦~下次修改时间：${DateUtil.getDateString(System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000, "yyyy-MM-dd")}"
        }

        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            onCommitPlan()
            showCommitAnimate()
        }
    }

    private fun showCommitAnimate() {
        // Set before the animation starts, so a request that succeeds during it does not start the
        // success fade early.
        onShowProgress = true
        requireView().findViewById<CornersFrameLayout>(R.id.fl_confirm).visibility = View.GONE
        requireView().findViewById<CornersFrameLayout>(R.id.fl_animate).visibility = View.VISIBLE
        Glide.with(this).load(R.mipmap.gif_set_task_plan).into(requireView().findViewById<ImageView>(R.id.iv_gif))

        // Each array of values is spread evenly over 1500 ms, so text 1 fades in over the first
        // 375 ms, text 2 between 375 and 750 ms, and text 3 over the last 375 ms.
        val animator1 = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.tv_animate_1), "alpha", 0F, 1F, 1F, 1F, 1F)
        val animator2 = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.tv_animate_2), "alpha", 0F, 0F, 1F, 1F, 1F)
        val animator3 = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.tv_animate_3), "alpha", 0F, 0F, 0F, 0F, 1F)
        val set = AnimatorSet()
        set.playTogether(animator1, animator2, animator3)
        set.duration = 1500L
        set.start()
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                onShowProgress = false
                // Re-checks commitSuccess, so the success fade starts here only if the request has
                // already succeeded; otherwise onSuccess starts it later.
                showSuccess()
            }

            override fun onAnimationCancel(animation: Animator?) {
                onShowProgress = false
            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })
    }

    /**
     * Keeps the success fade from running twice when both the animation end and the request
     * success reach showSuccess.
     */
    var onShowSuccess = false
    var onShowProgress = false
    var commitSuccess = false
    /**
     * Set only when the success fade ends; onCommitSuccess dismisses only after that.
     */
    var animateOver = false
    fun showSuccess() {
        // Runs once the progress animation is over and the commit has succeeded.
        if(!onShowSuccess&&!onShowProgress&&commitSuccess) {
            onShowSuccess = true

            // the view may already be gone when the request returns late
            val animator1 = ObjectAnimator.ofFloat(view?.findViewById<LinearLayout>(R.id.ll_animate_1), "alpha", 1F, 0F, 0F, 0F)
            val animator2 = ObjectAnimator.ofFloat(view?.findViewById<LinearLayout>(R.id.ll_animate_2), "alpha", 0F, 0F, 1F, 1F)
            val set = AnimatorSet()
            // Four values over 2000 ms: the first panel fades out in the first 667 ms, and the
            // second fades in between 667 and 1333 ms.
            set.playTogether(animator1, animator2)
            set.duration = 2000L
            set.start()
            set.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    animateOver = true
                    onCommitSuccess()
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }

            })
        }
    }

    private fun onCommitSuccess() {
        // Called only from the success fade's end, where animateOver is already true; it dismisses
        // first and notifies the listener only if commitSuccess holds.
        if(commitSuccess&&animateOver) {
            dismiss()
            mOnConfirmListener?.onConfirmListener()
        } else if(animateOver) {
            dismiss()
        }
    }

    private fun onCommitPlan() {
        DataManager.getInstance().confirmDailyPlan(requestBean).subscribe(object : DataHelper.OnResultListener<Void?> {
            // Clears the flag and dismisses at once, so when the progress animation ends,
            // showSuccess finds commitSuccess false and does not fade.
            override fun onFail(code: Int?, message: String?) {
                commitSuccess = false
                showToast(message)
                dismiss()
            }

            override fun onSuccess(response: BaseResponse<Void?>) {
                // Set before calling showSuccess, which goes on now only if the progress animation
                // has already ended.
                commitSuccess = true
                showSuccess()
            }
        })
    }

    interface OnConfirmListener {
        fun onConfirmListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
