package com.sellatia.cpa.util.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sellatia.cpa.R
import com.sellatia.cpa.widget.CornersFrameLayout

/**
 * Base of the app's centred alert dialogs. The subclass's layout (layoutId) is put into a white
 * card with rounded corners, the CornersFrameLayout fl_content; dialogs that bring their own
 * picture or background clear the card with setTransBg(true) or by giving fl_content a transparent
 * background. initView runs once the view exists.
 */
abstract class BaseAlertDialog : BaseDialogFragment() {

    abstract fun layoutId(): Int

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val density = resources.displayMetrics.density
        val root = FrameLayout(requireContext())
        val card = CornersFrameLayout(requireContext())
        card.id = R.id.fl_content
        card.setRound(CARD_RADIUS_DP * density)
        card.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = CARD_RADIUS_DP * density
        }
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        val margin = (CARD_MARGIN_DP * density).toInt()
        params.setMargins(margin, 0, margin, 0)
        root.addView(card, params)
        inflater.inflate(layoutId(), card, true)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setGravity(Gravity.CENTER)
        }
    }

    /** true removes the white card behind the layout, false brings it back. */
    fun setTransBg(trans: Boolean) {
        val card = view?.findViewById<View>(R.id.fl_content) ?: return
        if (trans) {
            card.setBackgroundColor(Color.TRANSPARENT)
        } else {
            card.background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = CARD_RADIUS_DP * resources.displayMetrics.density
            }
        }
    }

    /** Runs listener whenever the dialog goes away. */
    fun setOnDismissListener(listener: () -> Unit) {
        setOnDismissListener(object : OnDismissListener {
            override fun onDismiss() {
                listener()
            }
        })
    }

    companion object {
        private const val CARD_RADIUS_DP = 10f
        private const val CARD_MARGIN_DP = 38f
    }
}
