/*
 * Banner entry carrying only a color value set at construction.
 */
package com.sellatia.cpa.mvp.bean;

public class HomeBanner {

    public int color;

    public HomeBanner(int color) {
        this.color = color;
    }
}
