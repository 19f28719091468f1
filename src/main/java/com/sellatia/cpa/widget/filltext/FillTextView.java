package com.sellatia.cpa.widget.filltext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A fill-in-the-blank question (quick memory, completion type): the text with its blanks marked
 * "<fill>" (any case), each blank filled in from the keyboard. A blank is committed once its text is
 * as long as its correct answer, and typing then goes on in the next blank; backspace goes back.
 * Every change is reported to the AnswerChangeListener. While input is off (the analysis) the
 * blanks show right answers in green and wrong ones in red.
 *
 * Correct answers come as one string; for several blanks it is split at , ， ; ； | or 、.
 */
public class FillTextView extends AppCompatTextView implements InputListener {

    private static final String BLANK = "(?i)<fill>";
    private static final int COLOR_CURRENT = 0xFF2196F3;
    private static final int COLOR_RIGHT = 0xFF4CAF50;
    private static final int COLOR_WRONG = 0xFFF44336;

    private String[] segments = new String[]{""};
    private final List<String> answers = new ArrayList<>();
    private final List<StringBuilder> inputs = new ArrayList<>();
    private boolean canInput = true;
    private AnswerChangeListener answerChangeListener;

    public FillTextView(Context context) {
        this(context, null);
    }

    public FillTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /** The question text, blanks marked "<fill>". Clears what was typed. */
    public void setText(String text) {
        segments = (text == null ? "" : text).split(BLANK, -1);
        inputs.clear();
        for (int i = 0; i < blankCount(); i++) {
            inputs.add(new StringBuilder());
        }
        refresh();
    }

    /** The correct answers, in blank order. */
    public void setAnswerStrs(String answer) {
        answers.clear();
        if (answer != null) {
            if (blankCount() <= 1) {
                answers.add(answer.trim());
            } else {
                for (String part : answer.split("[,，;；|、]")) {
                    answers.add(part.trim());
                }
            }
        }
        refresh();
    }

    /** Puts back answers typed before (one per blank); null leaves the blanks empty. */
    public void commitInputs(List<String> myAnswer) {
        if (myAnswer != null) {
            for (int i = 0; i < inputs.size() && i < myAnswer.size(); i++) {
                inputs.get(i).setLength(0);
                if (myAnswer.get(i) != null) {
                    inputs.get(i).append(myAnswer.get(i));
                }
            }
        }
        refresh();
    }

    /** Fills every blank not yet committed with its correct answer (giving up); not reported. */
    public void commitAllAnswer() {
        for (int i = 0; i < inputs.size(); i++) {
            if (!isCommitted(i)) {
                inputs.get(i).setLength(0);
                inputs.get(i).append(answer(i));
            }
        }
        refresh();
    }

    /** Types the next character of the current blank's correct answer (a hint). */
    public void showNextInput() {
        int index = currentIndex();
        if (!canInput || index < 0) {
            return;
        }
        StringBuilder input = inputs.get(index);
        String answer = answer(index);
        if (input.length() < answer.length() && answer.startsWith(input.toString())) {
            input.append(answer.charAt(input.length()));
        } else {
            input.setLength(0);
            input.append(answer.isEmpty() ? "" : answer.substring(0, 1));
        }
        changed();
    }

    public void setCanInput(boolean canInput) {
        this.canInput = canInput;
        if (!canInput) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
            clearFocus();
        }
        refresh();
    }

    /** Every blank committed. */
    public boolean isAllCommit() {
        for (int i = 0; i < inputs.size(); i++) {
            if (!isCommitted(i)) {
                return false;
            }
        }
        return true;
    }

    /** Every blank holds its correct answer. */
    public boolean isAllRight() {
        for (int i = 0; i < inputs.size(); i++) {
            if (!inputs.get(i).toString().trim().equals(answer(i))) {
                return false;
            }
        }
        return true;
    }

    public void setAnswerChangeListener(AnswerChangeListener answerChangeListener) {
        this.answerChangeListener = answerChangeListener;
    }

    @Override
    public void onTextInput(CharSequence text) {
        if (!canInput) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            int index = currentIndex();
            if (index < 0) {
                break;
            }
            inputs.get(index).append(text.charAt(i));
        }
        changed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && canInput) {
            for (int i = inputs.size() - 1; i >= 0; i--) {
                if (inputs.get(i).length() > 0 && (i <= currentIndex() || currentIndex() < 0)) {
                    inputs.get(i).setLength(inputs.get(i).length() - 1);
                    changed();
                    break;
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return canInput;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        return new MyInputConnection(this, false, this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canInput && event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        super.onTouchEvent(event);
        return canInput;
    }

    private int blankCount() {
        return segments.length - 1;
    }

    private String answer(int index) {
        return index < answers.size() ? answers.get(index) : "";
    }

    private boolean isCommitted(int index) {
        return inputs.get(index).length() >= Math.max(1, answer(index).length());
    }

    /** The first blank not committed, or -1. */
    private int currentIndex() {
        for (int i = 0; i < inputs.size(); i++) {
            if (!isCommitted(i)) {
                return i;
            }
        }
        return -1;
    }

    private void changed() {
        refresh();
        if (answerChangeListener != null) {
            ArrayList<String> list = new ArrayList<>();
            for (StringBuilder input : inputs) {
                list.add(input.toString());
            }
            answerChangeListener.onAnswerChange(list);
        }
    }

    /** Redraws the text with each blank's input, padded with "_" to its answer's length. */
    private void refresh() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int current = currentIndex();
        for (int i = 0; i < segments.length; i++) {
            builder.append(segments[i]);
            if (i >= inputs.size()) {
                continue;
            }
            String input = inputs.get(i).toString();
            StringBuilder shown = new StringBuilder(" ").append(input);
            for (int n = input.length(); n < Math.max(2, answer(i).length()); n++) {
                shown.append('_');
            }
            shown.append(' ');
            int start = builder.length();
            builder.append(shown);
            int end = builder.length();
            int color;
            if (canInput) {
                color = i == current ? COLOR_CURRENT : Color.BLACK;
            } else {
                color = input.trim().equals(answer(i)) ? COLOR_RIGHT : COLOR_WRONG;
            }
            builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(builder, BufferType.SPANNABLE);
    }
}
