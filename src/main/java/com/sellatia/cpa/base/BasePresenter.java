/*
 * Holds the attached view, the shared DataManager and the application model. It collects RxJava
 * disposables so that detachView can cancel all of them at once.
 */
package com.sellatia.cpa.base;

import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.mvp.DataManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class BasePresenter<V extends BaseView> {

    private V baseView;
    private CompositeDisposable mCompositeDisposable;
    public AppModel appModel;
    private DataManager dataManager;

    /**
     * dataManager and appModel are only filled here, so attachView has to run before either is
     * used.
     */
    public void attachView(V baseView) {
        this.baseView = baseView;
        dataManager = DataManager.getInstance();
        appModel = MyApplication.Companion.getContext();
    }


    public void detachView() {
        baseView = null;
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

    public V getMvpView() {
        return baseView;
    }

    /**
     * Each call returns a new, empty mutable map, so callers never share contents.
     */
    public Map<String, Object> buildParams() {
        return new HashMap<>();
    }

    public void addDisposable(Disposable subscription) {
        // A disposed CompositeDisposable disposes anything added to it at once, so after
        // detachView a fresh one is created and new subscriptions stay live.
        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(subscription);
    }

    public DataManager getDataManager() {
        return dataManager;
    }
}
