// Stand-in for the unserved library PlumbTextView (package cc.sayaki.widget): only the members this
// app calls. A TextView (the app sets its text); the original draws the text in vertical columns,
// this one lays it out as an ordinary TextView.
package cc.sayaki.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PlumbTextView extends TextView {

    public PlumbTextView(Context context) {
        super(context);
    }

    public PlumbTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlumbTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
