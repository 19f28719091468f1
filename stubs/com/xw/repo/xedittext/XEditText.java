// Stand-in for the unserved library XEditText (package com.xw.repo.xedittext): only the members this
// app calls. An EditText with a maximum length (maxLength property) and an optional right marker
// drawable, shown while the field has text and focus; tapping it clears the text. The original's
// default marker is a library resource, so here there is none until one is set (the app sets none).
package com.xw.repo.xedittext;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class XEditText extends EditText {

    private Drawable mRightMarkerDrawable;
    private int mMaxLength = -1;

    public XEditText(Context context) {
        super(context);
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** -1 when no limit was set through setMaxLength. */
    public int getMaxLength() {
        return mMaxLength;
    }

    /** Replaces any length limit (also one from the layout); other input filters stay. */
    public void setMaxLength(int maxLength) {
        mMaxLength = maxLength;
        List<InputFilter> filters = new ArrayList<>();
        for (InputFilter filter : getFilters()) {
            if (!(filter instanceof InputFilter.LengthFilter)) {
                filters.add(filter);
            }
        }
        filters.add(new InputFilter.LengthFilter(maxLength));
        setFilters(filters.toArray(new InputFilter[0]));
    }

    /** null: no marker; the right compound drawable is then left as it is. */
    public void setRightMarkerDrawable(Drawable drawable) {
        Drawable old = mRightMarkerDrawable;
        mRightMarkerDrawable = drawable;
        Drawable[] drawables = getCompoundDrawables();
        if (drawable == null && old != null && drawables[2] == old) {
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], null, drawables[3]);
        }
        updateMarker();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateMarker();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateMarker();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable marker = getCompoundDrawables()[2];
        if (marker != null && marker == mRightMarkerDrawable && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - marker.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateMarker() {
        // Also called from the EditText constructor, before any marker exists.
        if (mRightMarkerDrawable == null) {
            return;
        }
        Drawable right = hasFocus() && length() > 0 ? mRightMarkerDrawable : null;
        Drawable[] drawables = getCompoundDrawables();
        if (drawables[2] != right) {
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], right, drawables[3]);
        }
    }
}
