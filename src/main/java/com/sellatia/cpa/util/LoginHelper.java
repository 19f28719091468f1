package com.sellatia.cpa.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sellatia.cpa.ui.login.VerCodeLoginPhoneActivity;

/**
 * The way into login for every checkLogin() (activities, fragments, the top-level checkLogin and
 * the web pages' JS "login"). It opens the phone verification-code login screen; that screen's
 * LoginBottomSwitchWayView leads on to account/password login and WeChat login.
 */
public class LoginHelper {

    private final Context context;

    private LoginHelper(Context context) {
        this.context = context;
    }

    public static LoginHelper newInstance(Context context) {
        return new LoginHelper(context);
    }

    /** Opens the login screen (a second call while it is on top does not stack another one). */
    public void checkLogin() {
        Intent intent = new Intent(context, VerCodeLoginPhoneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Called by LoginBottomSwitchWayView after it switched to another login way, when the view is
     * shown inside a login page owned by this helper. The screen opened by checkLogin is an
     * ordinary activity that closes itself on login, so the helper holds no page to close.
     */
    public void quitLoginPage() {
    }
}
