// Stand-in for the unserved library Curtain (package com.qw.curtain.lib): only the members this app
// calls. A guide overlay: a full-screen translucent Dialog whose curtain dims the screen except for
// holes around the highlighted views, with the top view (a layout) drawn over it.
package com.qw.curtain.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.qw.curtain.lib.shape.Shape;

import java.util.ArrayList;
import java.util.List;

/**
 * A guide overlay shown as a translucent Dialog over the activity; in this stub the curtain colour
 * is fixed, and there is no setter for the colour or for the show and dismiss animation, both of
 * which Curtain offers.
 */
public class Curtain {
    /** Told when the guide has been shown and when it is dismissed (by dismissGuide or back). */
    public interface CallBack {
        void onShow(IGuide iGuide);

        void onDismiss(IGuide iGuide);
    }

    private static final int CURTAIN_COLOR = 0x88000000;

    private final Activity activity;
    private final List<Hollow> hollows = new ArrayList<>();
    private int topLayoutId;
    private CallBack callBack;

    public Curtain(Activity activity) {
        this.activity = activity;
    }

    public Curtain(Fragment fragment) {
        this(fragment.requireActivity());
    }

    /** Highlights a view with a rectangular hole. */
    public Curtain with(View which) {
        hollow(which);
        return this;
    }

    /** Widens the hole around the view by padding px on each side. */
    public Curtain withPadding(View which, int padding) {
        hollow(which).padding = padding;
        return this;
    }

    /** Highlights a view with a hole of the given shape. */
    public Curtain withShape(View which, Shape shape) {
        hollow(which).shape = shape;
        return this;
    }

    public Curtain setTopView(int layoutId) {
        topLayoutId = layoutId;
        return this;
    }

    public Curtain setCallBack(CallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void show() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        new GuideDialog().showGuide();
    }

    private Hollow hollow(View view) {
        for (Hollow h : hollows) {
            if (h.view == view) {
                return h;
            }
        }
        Hollow h = new Hollow(view);
        hollows.add(h);
        return h;
    }

    private static final class Hollow {
        final View view;
        int padding;
        Shape shape;

        Hollow(View view) {
            this.view = view;
        }
    }

    private final class GuideDialog extends Dialog implements IGuide {
        private View topView;

        GuideDialog() {
            super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        }

        void showGuide() {
            FrameLayout root = new FrameLayout(activity);
            root.addView(new CurtainView(activity), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (topLayoutId != 0) {
                topView = LayoutInflater.from(activity).inflate(topLayoutId, root, false);
                root.addView(topView);
            }
            setContentView(root);
            setOnDismissListener(d -> {
                if (callBack != null) {
                    callBack.onDismiss(this);
                }
            });
            show();
            if (callBack != null) {
                callBack.onShow(this);
            }
        }

        @Override
        public View findViewByIdInTopView(int id) {
            return topView == null ? null : topView.findViewById(id);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends View> T findViewByIdInTopView(Integer id) {
            return (T) findViewByIdInTopView(id.intValue());
        }

        @Override
        public void dismissGuide() {
            dismiss();
        }
    }

    /** Dims the whole screen and clears the holes at the highlighted views' current positions. */
    private final class CurtainView extends View {
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int[] location = new int[2];
        private final int[] own = new int[2];

        CurtainView(Context context) {
            super(context);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(CURTAIN_COLOR);
            getLocationOnScreen(own);
            for (Hollow h : hollows) {
                if (h.view == null || h.view.getVisibility() != VISIBLE) {
                    continue;
                }
                h.view.getLocationOnScreen(location);
                RectF rect = new RectF(
                        location[0] - own[0] - h.padding,
                        location[1] - own[1] - h.padding,
                        location[0] - own[0] + h.view.getWidth() + h.padding,
                        location[1] - own[1] + h.view.getHeight() + h.padding);
                if (h.shape != null) {
                    h.shape.drawShape(canvas, clearPaint, rect);
                } else {
                    canvas.drawRect(rect, clearPaint);
                }
            }
            canvas.restoreToCount(save);
        }
    }
}
