package com.sellatia.cpa.util.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Shows one picture (a URL or a drawable resource) full screen on black; a tap closes it.
 */
class ShowPicDialog() : BaseDialogFragment() {

    private var url: String? = null
    private var resId: Int = 0

    constructor(url: String?) : this() {
        this.url = url
    }

    constructor(resId: Int) : this() {
        this.resId = resId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(requireContext())
        root.setBackgroundColor(Color.BLACK)
        val imageView = ImageView(requireContext())
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        root.addView(imageView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        if (resId != 0) {
            imageView.setImageResource(resId)
        } else if (url != null) {
            Glide.with(this).load(url).into(imageView)
        }
        root.setOnClickListener { dismiss() }
        imageView.setOnClickListener { dismiss() }
        return root
    }
}
