/*
 * Base activity for the MVP pattern. initPresenter builds the presenter through the subclass's
 * createPresenter and attaches this activity as its view; onDestroy detaches it. The BaseView
 * callbacks map to the inherited loading-dialog and toast helpers. Each method records an info
 * entry with LogSaveManager and calls MonitorTime.start; all except getPresenter also call
 * MonitorTime.end with the class path and method label.
 */
package com.sellatia.cpa.base;

import android.util.Log;
import com.sellatia.logsave.LogSaveManager;
import com.sellatia.logsave.monitor.MonitorTime;

/**
 * The subclass must itself implement V, because initPresenter casts this to V without a check.
 */
public abstract class BaseMvpActivity<V extends BaseView, P extends BasePresenter<V>> extends BaseActivity implements BaseView {

    private P presenter;

    @Override
    public void initPresenter() {
        LogSaveManager.getInstance().record(Log.INFO, "/BaseMvpActivity", "method:" + "initPresenter");
        MonitorTime.start();
        // A null presenter is tolerated: nothing is attached, and getPresenter then returns null.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView((V) this);
        }
        MonitorTime.end("com/sellatia/cpa/base/BaseMvpActivity", "method:" + "initPresenter");
    }

    @Override
    public void showProgressDialog() {
        LogSaveManager.getInstance().record(Log.INFO, "/BaseMvpActivity", "method:" + "showProgressDialog");
        MonitorTime.start();
        showLoadingDialog();
        MonitorTime.end("com/sellatia/cpa/base/BaseMvpActivity", "method:" + "showProgressDialog");
    }

    @Override
    public void hideProgressDialog() {
        LogSaveManager.getInstance().record(Log.INFO, "/BaseMvpActivity", "method:" + "hideProgressDialog");
        MonitorTime.start();
        dismissLoadingDialog();
        MonitorTime.end("com/sellatia/cpa/base/BaseMvpActivity", "method:" + "hideProgressDialog");
    }

    @Override
    public void onError(String message) {
        LogSaveManager.getInstance().record(Log.INFO, "/BaseMvpActivity", "method:" + "onError");
        MonitorTime.start();
        showToast(message);
        MonitorTime.end("com/sellatia/cpa/base/BaseMvpActivity", "method:" + "onError");
    }

    public P getPresenter() {
        LogSaveManager.getInstance().record(Log.INFO, "/BaseMvpActivity", "method:" + "getPresenter");
        MonitorTime.start();
        return presenter;
    }

    /**
     * This is called once for each initPresenter call, and its result replaces any earlier
     * presenter.
     */
    public abstract P createPresenter();

    @Override
    protected void onDestroy() {
        LogSaveManager.getInstance().record(Log.INFO, "/BaseMvpActivity", "method:" + "onDestroy");
        MonitorTime.start();
        if (presenter != null) {
            // Detaching before super.onDestroy clears the presenter's view and disposes its
            // subscriptions, so later presenter code sees a null view.
            presenter.detachView();
        }
        super.onDestroy();
        MonitorTime.end("com/sellatia/cpa/base/BaseMvpActivity", "method:" + "onDestroy");
    }
}
