/*
 * Shows a bottom bar with a consent checkbox and two text links. One link opens the privacy page
 * and the other the user agreement, each through WebActivity.newIntent with a localized title and
 * a fixed page address. All three constructors do the same inflation and link wiring, and
 * isChecked reports whether the user has ticked the box.
 */
package com.sellatia.cpa.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.WebActivity

class BottomAgreeView : FrameLayout {
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.view_login_bottom_agree, this)

        // The title comes from string resources while the page address is fixed in code, so
        // changing a target page means editing it in every constructor.
        findViewById<TextView>(R.id.tv_privacy).setOnClickListener {
            WebActivity.newIntent(context, context.getString(R.string.str_user_privacy),
                    "https://img.cpa-app.example/PrivacyPolicyUserAgreement/privacy.html")
        }

        findViewById<TextView>(R.id.tv_agreement).setOnClickListener {
            WebActivity.newIntent(context, context.getString(R.string.str_user_agreement),
                    "https://img.cpa-app.example/PrivacyPolicyUserAgreement/protocol.html")
        }
    }

    /**
     * Same wiring as the Context-only constructor, for inflation from XML.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        View.inflate(context, R.layout.view_login_bottom_agree, this)

        findViewById<TextView>(R.id.tv_privacy).setOnClickListener {
            WebActivity.newIntent(context, context.getString(R.string.str_user_privacy),
                    "https://img.cpa-app.example/PrivacyPolicyUserAgreement/privacy.html")
        }

        findViewById<TextView>(R.id.tv_agreement).setOnClickListener {
            WebActivity.newIntent(context, context.getString(R.string.str_user_agreement),
                    "https://img.cpa-app.example/PrivacyPolicyUserAgreement/protocol.html")
        }
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        View.inflate(context, R.layout.view_login_bottom_agree, this)
        findViewById<TextView>(R.id.tv_privacy).setOnClickListener {
            WebActivity.newIntent(context, context.getString(R.string.str_user_privacy),
                    "https://img.cpa-app.example/PrivacyPolicyUserAgreement/privacy.html")
        }
        findViewById<TextView>(R.id.tv_agreement).setOnClickListener {
            WebActivity.newIntent(context, context.getString(R.string.str_user_agreement),
                    "https://img.cpa-app.example/PrivacyPolicyUserAgreement/protocol.html")
        }
    }

    /**
     * Reads the checkbox on every call rather than caching it, so the result reflects the current
     * tick state.
     */
    fun isChecked(): Boolean {
        return findViewById<CheckBox>(R.id.cb_agree).isChecked
    }


}
