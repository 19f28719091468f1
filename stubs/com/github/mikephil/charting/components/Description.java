// Stand-in for the unserved library MPAndroidChart (package com.github.mikephil.charting.components): only the members this app calls.
package com.github.mikephil.charting.components;

/** The chart's description text, drawn at its bottom right while enabled. */
public class Description extends ComponentBase {
    private String text = "Description Label";

    public Description() {
        mTextSize = 8f;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
