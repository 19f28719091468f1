/*
 * Wraps a view's input connection so that committed text is also reported to an InputListener and
 * single-character backspaces become key events. commitText passes the text to the listener unless
 * it holds a character above U+FFFF, and in every case lets the base class commit it.
 * deleteSurroundingText turns a delete of one character before the cursor and none after into a
 * DEL press-and-release pair.
 */
package com.sellatia.cpa.widget.filltext

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection

import java.util.regex.Matcher
import java.util.regex.Pattern

class MyInputConnection : BaseInputConnection {
    private val mListener:InputListener

    constructor(targetView: View, fullEditor: Boolean, mListener: InputListener) : super(targetView, fullEditor) {
        this.mListener = mListener
    }

    override fun commitText(text: CharSequence, newCursorPosition: Int): Boolean {
        if (!isEmoji(text)) { // filter emoji
            mListener.onTextInput(text)
        }
        return super.commitText(text, newCursorPosition)
    }

    private fun isEmoji(string: CharSequence): Boolean {
        // The class matches any code point above U+FFFF; Java regex walks code points, so a
        // character stored as a surrogate pair, such as many emoji, counts as one match, while BMP
        // symbols never match.
        val pattern: Pattern = Pattern.compile("[^\\u0000-\\uFFFF]")
        val matcher: Matcher = pattern.matcher(string)
        return matcher.find()
    }

    override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
        if (beforeLength == 1 && afterLength == 0) {
            // Both events must succeed for true; because of && the UP event is skipped when the
            // DOWN event returns false.
            return ((super.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                    && super.sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))))
        }
        return super.deleteSurroundingText(beforeLength, afterLength)
    }
}
