package com.sellatia.cpa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * The bottom sheet of the subjective topic and analysis pages (questions pager over the topic).
 * It is Material's BottomSheetBehavior, named in the layouts as
 * app:layout_behavior="com.sellatia.cpa.widget.BottomSheetBehavior"; from() hands back this type.
 * States are Material's: 3 expanded, 4 collapsed.
 */
public class BottomSheetBehavior<V extends View>
        extends com.google.android.material.bottomsheet.BottomSheetBehavior<V> {

    public BottomSheetBehavior() {
        super();
    }

    public BottomSheetBehavior(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The behavior of view, which must be a CoordinatorLayout child using this behavior. */
    @SuppressWarnings("unchecked")
    @NonNull
    public static <V extends View> BottomSheetBehavior<V> from(@NonNull V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof BottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with com.sellatia.cpa.widget.BottomSheetBehavior");
        }
        return (BottomSheetBehavior<V>) behavior;
    }
}
