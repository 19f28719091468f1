package com.sellatia.cpa.widget.filltext;

import java.util.ArrayList;

/**
 * Told by FillTextView after every change of the blanks' text: one entry per blank, in order.
 */
public interface AnswerChangeListener {
    void onAnswerChange(ArrayList<String> list);
}
