// Stand-in for the unserved library VerificationCodeEditText (package com.jkb.vcedittext): only the
// members this app calls. An EditText limited to the figure count (android:maxLength from the
// layout, else 4, the library's default); the listener hears every change, and onInputCompleted
// once the text has exactly that many characters. The boxes the original draws are not drawn.
package com.jkb.vcedittext;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

public class VerificationCodeEditText extends EditText {

    private static final int DEFAULT_FIGURES = 4;

    private int mFigures;
    private VerificationAction.OnVerificationCodeChangedListener mListener;

    public VerificationCodeEditText(Context context) {
        super(context);
        init();
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mFigures = DEFAULT_FIGURES;
        for (InputFilter filter : getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                mFigures = ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mFigures)});
    }

    public void setOnVerificationCodeChangedListener(
            VerificationAction.OnVerificationCodeChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called from the EditText constructor, before the listener can be set.
        if (mListener != null) {
            mListener.onVerCodeChanged(text, start, lengthBefore, lengthAfter);
            if (text.length() == mFigures) {
                mListener.onInputCompleted(text);
            }
        }
    }
}
