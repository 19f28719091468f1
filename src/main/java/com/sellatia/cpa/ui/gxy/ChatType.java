/*
 * Integer view-type codes 0 to 3 for left text, right text, study and today-activity chat items.
 */
package com.sellatia.cpa.ui.gxy;

public class ChatType {

    public static final int TYPE_LEFT_TEXT = 0;
    public static final int TYPE_RIGHT_TEXT = 1;
    public static final int TYPE_STUDY = 2;
    public static final int TYPE_TODAY_ACTIVITY = 3;

}
