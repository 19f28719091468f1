// Stand-in for the unserved library FlexibleRichTextView (package com.daquexian.flexiblerichtextview):
// only the members this app calls. A vertical LinearLayout that shows rich text as FlexibleRichEncode
// splits it: each text run in a TextView, its formulas as images drawn by the jlatexmath stand-in
// (the formula source as text) over the source, each image in an ImageView loaded by Glide. An image
// tap goes to OnViewClickListener.onImgClick; setting a plain View.OnClickListener replaces that
// listener, and image taps then click this view.
package com.daquexian.flexiblerichtextview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.scilab.forge.jlatexmath.core.Insets;
import org.scilab.forge.jlatexmath.core.TeXConstants;
import org.scilab.forge.jlatexmath.core.TeXFormula;
import org.scilab.forge.jlatexmath.core.TeXIcon;

public class FlexibleRichTextView extends LinearLayout {
    /** Widest formula or image, in pixels. */
    public static final int MAX_IMAGE_WIDTH = 1000;

    private OnViewClickListener viewClickListener;
    private Integer textColor;

    public FlexibleRichTextView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /**
     * Labels other than images, which the library renders as styled text or as its own views such
     * as quotes, code and attachments, pass through this stub as plain text.
     */
    public void setHtmlText(String text) {
        removeAllViews();
        FlexibleRichEncode encode = new FlexibleRichEncode(getContext());
        encode.setHtmlText(text);
        for (Object item : encode.getListTextWithFormula()) {
            if (item instanceof TextWithFormula) {
                addView(textView((TextWithFormula) item), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            } else if (item instanceof FlexibleRichEncode.Image) {
                addView(imageView(((FlexibleRichEncode.Image) item).url),
                        new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    public void setTextColor(int color) {
        textColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView) ((TextView) getChildAt(i)).setTextColor(color);
        }
    }

    public void setOnClickListener(OnViewClickListener listener) {
        viewClickListener = listener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        viewClickListener = null;
        super.setOnClickListener(listener);
    }

    private TextView textView(TextWithFormula run) {
        TextView view = new TextView(getContext());
        if (textColor != null) view.setTextColor(textColor);
        float sizeSp = view.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
        for (TextWithFormula.Formula formula : run.getFormulas()) {
            try {
                TeXIcon icon = new TeXFormula(formula.content).new TeXIconBuilder()
                        .setStyle(TeXConstants.STYLE_DISPLAY)
                        .setSize(sizeSp)
                        .setWidth(TeXConstants.UNIT_PIXEL, MAX_IMAGE_WIDTH, TeXConstants.ALIGN_LEFT)
                        .setIsMaxWidth(true)
                        .build();
                icon.setInsets(new Insets(2, 2, 2, 2));
                Bitmap bitmap = Bitmap.createBitmap(icon.getIconWidth(), icon.getIconHeight(), Bitmap.Config.ARGB_8888);
                icon.paintIcon(new Canvas(bitmap), 0, 0);
                run.setSpan(new CenteredImageSpan(getContext(), bitmap), formula.start, formula.end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (RuntimeException e) {
                // the formula's source stays readable as text
            }
        }
        view.setText(run);
        return view;
    }

    private ImageView imageView(final String url) {
        ImageView view = new ImageView(getContext());
        view.setAdjustViewBounds(true);
        view.setMaxWidth(MAX_IMAGE_WIDTH);
        view.setOnClickListener(v -> {
            if (viewClickListener != null) {
                viewClickListener.onImgClick(url);
            } else {
                performClick();
            }
        });
        Glide.with(view).load(url).into(view);
        return view;
    }

    public interface OnViewClickListener {
        void onImgClick(String url);

        /**
         * This stub never calls onAttClick or onQuoteButtonClick because it builds no attachment
         * or quote views; in the library they report taps on those views.
         */
        void onAttClick(Attachment attachment);

        void onQuoteButtonClick(View view, boolean collapsed);
    }
}
