/*
 * GridLayoutManager that stops an IndexOutOfBoundsException thrown during child layout from
 * propagating. It also wraps every span-size lookup it is given, so a null lookup means one span
 * per item.
 */
package com.sellatia.cpa.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewNoBugGridLayoutManager extends GridLayoutManager {
    public RecyclerViewNoBugGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public RecyclerViewNoBugGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public RecyclerViewNoBugGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // On IndexOutOfBoundsException the stack trace is printed and this layout pass ends;
            // any other exception still propagates.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用传入的 lookup 计算 SpanSize，未传入时每个 item 的 SpanSize 为 1
     */
    @Override
    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        // Only getSpanSize is forwarded; other SpanSizeLookup methods overridden on the passed
        // object are not called by this wrapper.
        super.setSpanSizeLookup(new SpanSizeLookup(){
            @Override
            public int getSpanSize(int position) {
               return spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : 1;
            }
        });
    }
}
