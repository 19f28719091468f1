/*
 * Marquee factory that turns each CharSequence item into a bold black TextView for the marquee
 * library to scroll.
 */
package com.sellatia.cpa.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gongwen.marqueen.MarqueeFactory;
import com.sellatia.cpa.R;

public class TextMarquee<E extends CharSequence> extends MarqueeFactory<TextView, E> {

    public TextMarquee(Context mContext) {
        super(mContext);
    }

    @Override
    public TextView generateMarqueeItemView(E e) {
        // mContext is the context handed to the MarqueeFactory constructor; setTextSize(14) is in
        // sp.
        TextView textView = new TextView(mContext);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.text_black));
        textView.setTextSize(14);
        textView.setText(e);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        return textView;
    }
}
