/*
 * Shows an untitled loading dialog whose layout plays a Lottie animation, loaded from the asset
 * path lottie/data.json, as soon as the view is created.
 */
package com.sellatia.cpa.util.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.sellatia.cpa.R

class LoadingDialog : BaseDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_loading_layout, null)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Exceptions from loading or starting the animation are printed rather than thrown, so the
        // dialog still appears without it.
        try {
            requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView)?.setAnimation("lottie/data.json")
            requireView().findViewById<LottieAnimationView>(R.id.lottieAnimationView)?.playAnimation()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
