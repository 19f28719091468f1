/*
 * Holds a medal's image, goal description and name.
 */
package com.sellatia.cpa.mvp.bean.calendar;

import java.io.Serializable;

public class HonorBean implements Serializable {
    public String medalLight;
    public String goalDescription;
    public String name;
}
