package com.sellatia.cpa.widget.filltext;

/**
 * Receives the text the keyboard commits to a FillTextView (through MyInputConnection).
 */
public interface InputListener {
    void onTextInput(CharSequence text);
}
