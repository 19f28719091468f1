// Stand-in for the unserved library marqueen (package com.gongwen.marqueen): only what the app's
// subclass (TextMarquee) needs: the context and the hook turning one data item into its item view.
package com.gongwen.marqueen;

import android.content.Context;
import android.view.View;

public abstract class MarqueeFactory<T extends View, E> {

    protected Context mContext;

    public MarqueeFactory(Context mContext) {
        this.mContext = mContext;
    }

    public abstract T generateMarqueeItemView(E data);
}
