/*
 * Bottom strip of the login screen offering three other sign-in routes: WeChat authorization,
 * account login and phone verification-code login. init inflates the layout and attaches one click
 * listener per route. The two in-app routes start their screen for result with FROM_LOGIN. The
 * WeChat route sends a SendAuth request. Once a route gets that far, it calls quitLoginPage on the
 * LoginHelper given through showInAliAuth, if there is one. showPhoneVerLogin and showAccount show
 * one in-app route and hide the other.
 */
package com.sellatia.cpa.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sellatia.cpa.R;
import com.sellatia.cpa.base.BaseActivity;
import com.sellatia.cpa.ui.login.AccountLoginActivity;
import com.sellatia.cpa.ui.login.VerCodeLoginPhoneActivity;
import com.sellatia.cpa.util.LoginHelper;
import com.sellatia.cpa.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class LoginBottomSwitchWayView extends FrameLayout {
    /**
     * Request code used for both in-app login screens; the host activity gets it back in its
     * activity-result callback.
     */
    public static final int FROM_LOGIN = 1001;

    /**
     * Set only through showInAliAuth. While it is null, the in-app routes just start their screen,
     * and the WeChat route finishes the host activity.
     */
    private LoginHelper mLoginHelper = null;

    LinearLayout ll_ver_code;
    LinearLayout ll_account;

    public LoginBottomSwitchWayView(Context context) {
        super(context);
        init();
    }

    public LoginBottomSwitchWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginBottomSwitchWayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout is inflated straight into this FrameLayout, so the three views looked up
        // below are children of this view.
        View target = inflate(getContext(), R.layout.view_login_bottom_switch_way_layout, this);
        target.findViewById(R.id.iv_wechat).setOnClickListener((v)->{
            goWeiXin();
        });
        ll_account = target.findViewById(R.id.ll_account);
        ll_account.setOnClickListener((v)->{
            goAccount();
        });
        ll_ver_code = target.findViewById(R.id.ll_ver_code);
        ll_ver_code.setOnClickListener((v)->{
            goVerCodeLogin();
        });
    }

    private void goVerCodeLogin() {
        // The hosting context must be a BaseActivity, or the cast below throws ClassCastException;
        // goAccount has the same requirement.
        Intent intent = new Intent(getContext(), VerCodeLoginPhoneActivity.class);
        // SINGLE_TOP reuses the target screen if it is already at the top of the task instead of
        // stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        ((BaseActivity) getContext()).startActivityForResult(intent, FROM_LOGIN);
        if (mLoginHelper != null){
            mLoginHelper.quitLoginPage();
        }
    }

    private void goAccount() {

        Intent intent = new Intent(getContext(), AccountLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        ((BaseActivity) getContext()).startActivityForResult(intent, FROM_LOGIN);
        if (mLoginHelper != null){
            mLoginHelper.quitLoginPage();
        }
    }

    private void goWeiXin() {
        // The same app id is used to create and to register the API object, and this happens
        // before the install check.
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WEIXIN_APP_ID", true);
        api.registerApp("YOUR_WEIXIN_APP_ID");
        // 判断是否安装了微信客户端
        if (!api.isWXAppInstalled()) {
            // No WeChat client is installed: a toast is shown, and the page stays open with no
            // helper call.
            ToastUtil.showToast(getContext(), getContext().getString(R.string.str_weixin_login_start_fail));
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo requests user-info authorization; the state string comes back with the
        // auth response so the receiver can match it.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        api.sendReq(req);
        // The page closes right after the request is sent, before any auth result arrives; without
        // a helper the context is cast to Activity and finished.
        if (mLoginHelper != null) {
            mLoginHelper.quitLoginPage();
        } else {
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Must be called before the user clicks for the routes to close the page through the helper.
     */
    public void showInAliAuth(LoginHelper loginHelper) {
        mLoginHelper = loginHelper;
    }

    public void showPhoneVerLogin() {
        ll_ver_code.setVisibility(View.VISIBLE);
        ll_account.setVisibility(View.GONE);
    }

    public void showAccount(){
        ll_ver_code.setVisibility(View.GONE);
        ll_account.setVisibility(View.VISIBLE);
    }

}
