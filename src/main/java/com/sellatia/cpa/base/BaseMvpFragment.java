/*
 * Fragment counterpart of the MVP base activity. initPresenter creates the presenter and attaches
 * this fragment as its view, and onDestroy detaches it. Here the progress and error callbacks only
 * log and time the call; they display nothing. Each method records with LogSaveManager and starts
 * MonitorTime, and every method except getPresenter ends it.
 */
package com.sellatia.cpa.base;

import android.util.Log;
import com.sellatia.logsave.LogSaveManager;
import com.sellatia.logsave.monitor.MonitorTime;

public abstract class BaseMvpFragment<V extends BaseView, P extends BasePresenter<V>> extends BaseFragment implements BaseView {

    private P presenter;

    @Override
    public void initPresenter() {
        LogSaveManager.getInstance().record(Log.INFO, "/BaseMvpFragment", "method:" + "initPresenter");
        MonitorTime.start();
        presenter = createPresenter();
        if (presenter != null) {
            // The cast is unchecked, so the concrete fragment has to implement V.
            presenter.attachView((V) this);
        }
        MonitorTime.end("com/sellatia/cpa/base/BaseMvpFragment", "method:" + "initPresenter");
    }

    @Override
    public void showProgressDialog() {
        LogSaveManager.getInstance().record(Log.INFO, "/BaseMvpFragment", "method:" + "showProgressDialog");
        MonitorTime.start();
        // Unlike the activity version, this shows no dialog; only the call is recorded.
        MonitorTime.end("com/sellatia/cpa/base/BaseMvpFragment", "method:" + "showProgressDialog");
    }

    @Override
    public void hideProgressDialog() {
        LogSaveManager.getInstance().record(Log.INFO, "/BaseMvpFragment", "method:" + "hideProgressDialog");
        MonitorTime.start();
        MonitorTime.end("com/sellatia/cpa/base/BaseMvpFragment", "method:" + "hideProgressDialog");
    }

    @Override
    public void onError(String message) {
        LogSaveManager.getInstance().record(Log.INFO, "/BaseMvpFragment", "method:" + "onError");
        MonitorTime.start();
        // The message is not shown to the user; only the call is logged.
        MonitorTime.end("com/sellatia/cpa/base/BaseMvpFragment", "method:" + "onError");
    }

    public P getPresenter() {
        LogSaveManager.getInstance().record(Log.INFO, "/BaseMvpFragment", "method:" + "getPresenter");
        MonitorTime.start();
        return presenter;
    }

    public abstract P createPresenter();

    @Override
    public void onDestroy() {
        LogSaveManager.getInstance().record(Log.INFO, "/BaseMvpFragment", "method:" + "onDestroy");
        MonitorTime.start();
        if (presenter != null) {
            // This detaches before super.onDestroy, which clears the view and disposes any
            // subscriptions added through addDisposable.
            presenter.detachView();
        }
        super.onDestroy();
        MonitorTime.end("com/sellatia/cpa/base/BaseMvpFragment", "method:" + "onDestroy");
    }
}
