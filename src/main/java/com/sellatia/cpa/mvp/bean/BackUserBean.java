/*
 * Single flag telling whether the user is a returning user.
 */
package com.sellatia.cpa.mvp.bean;

public class BackUserBean {

    public boolean isBack;  //是否回流用户

}
