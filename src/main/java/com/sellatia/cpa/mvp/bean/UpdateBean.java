/*
 * Serializable upgrade notice: description, download URL, version as text and as a number, force
 * flag and type.
 */
package com.sellatia.cpa.mvp.bean;

import java.io.Serializable;

public class UpdateBean implements Serializable {

    public String description;
    public int id;
    public String upgradeUrl;
    public String versionCode;
    public int    isForceUpgrade;
    public int type;


    public int upgradeVersionCode;
}
