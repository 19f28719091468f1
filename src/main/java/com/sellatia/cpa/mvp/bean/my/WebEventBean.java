/*
 * Serializable event that carries a numeric type and a name.
 */
package com.sellatia.cpa.mvp.bean.my;

import java.io.Serializable;

public class WebEventBean implements Serializable {

    public int type;
    public String name;
}
