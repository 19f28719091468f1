/*
 * Lays out a linear list like LinearLayoutManager, but catches the IndexOutOfBoundsException a
 * layout pass can throw and logs it instead of letting it end the app, and turns off predictive
 * item animations.
 */
package com.sellatia.baidunetdisk.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that survives RecyclerView's "Inconsistency detected" IndexOutOfBounds,
 * which a list changed without a matching notify can cause, instead of crashing the app.
 */
public class RecyclerViewNoBugLinearLayoutManager extends LinearLayoutManager {

    public RecyclerViewNoBugLinearLayoutManager(Context context) {
        super(context);
    }

    public RecyclerViewNoBugLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public RecyclerViewNoBugLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The exception's message is logged under the tag RecyclerViewNoBug, and this layout
            // pass ends there.
            Log.w("RecyclerViewNoBug", "onLayoutChildren: " + e.getMessage());
        }
    }

    /**
     * With false, RecyclerView skips the pre-layout pass that predictive animations need.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
