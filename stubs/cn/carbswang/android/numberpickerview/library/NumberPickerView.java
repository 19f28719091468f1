// Stand-in for the unserved library NumberPickerView (package
// cn.carbswang.android.numberpickerview.library): only the members this app calls. An Android
// NumberPicker (displayed values, min/max, value, wrapping are the framework's); the listener gets
// the picker's own changes and those made by smoothScrollToValue, as in the library.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class NumberPickerView extends NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private OnValueChangeListener mOnValueChangeListener;

    public NumberPickerView(Context context) {
        super(context);
        init();
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnValueChangedListener((picker, oldVal, newVal) -> notifyValueChange(oldVal, newVal));
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mOnValueChangeListener = listener;
    }

    /** Moves to toValue (clamped to min..max) and reports the change to the listener. */
    public void smoothScrollToValue(int toValue) {
        int oldVal = getValue();
        setValue(toValue);
        if (getValue() != oldVal) {
            notifyValueChange(oldVal, getValue());
        }
    }

    /** Shows values (one per index from 0) and picks pickedIndex. */
    public void setDisplayedValuesAndPickedIndex(String[] values, int pickedIndex, boolean needRefresh) {
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setValue(pickedIndex);
    }

    private void notifyValueChange(int oldVal, int newVal) {
        if (mOnValueChangeListener != null) {
            mOnValueChangeListener.onValueChange(this, oldVal, newVal);
        }
    }
}
