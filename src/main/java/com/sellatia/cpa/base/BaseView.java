/*
 * These are the callbacks a presenter uses to report errors and to show or hide progress.
 */
package com.sellatia.cpa.base;

public interface BaseView {

    void onError(String message);

    void showProgressDialog();

    void hideProgressDialog();
}
