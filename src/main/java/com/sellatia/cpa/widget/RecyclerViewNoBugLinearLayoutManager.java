package com.sellatia.cpa.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The app's name for the net-disk module's LinearLayoutManager that survives list inconsistencies. */
public class RecyclerViewNoBugLinearLayoutManager extends com.sellatia.baidunetdisk.utils.RecyclerViewNoBugLinearLayoutManager {

    public RecyclerViewNoBugLinearLayoutManager(Context context) {
        super(context);
    }

    public RecyclerViewNoBugLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public RecyclerViewNoBugLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
