// Stand-in for the unserved library jlatexmath for Android (package org.scilab.forge.jlatexmath.core):
// only the members this app calls. Draws the formula source as text lines of the built size,
// wrapped at the maximum width if one was given, inside its insets.
package org.scilab.forge.jlatexmath.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's TeXIcon, which lays the formula out as typeset TeX, this stub paints the
 * formula's source text as plain lines in a fixed black Paint, so sizes and drawings here say
 * nothing about real formula rendering.
 */
public class TeXIcon {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> lines = new ArrayList<>();
    private final float lineSpacing;
    private final float contentWidth;
    private Insets insets = new Insets(0, 0, 0, 0);

    TeXIcon(String text, float textSizePx, float widthPx, boolean isMaxWidth, float lineSpacingPx) {
        paint.setColor(Color.BLACK);
        paint.setTextSize(Math.max(1f, textSizePx));
        this.lineSpacing = lineSpacingPx;
        float widest = 0;
        for (String paragraph : text.split("\n", -1)) {
            String rest = paragraph;
            do {
                int count = rest.isEmpty() || !isMaxWidth || widthPx <= 0
                        ? rest.length() : Math.max(1, paint.breakText(rest, true, widthPx, null));
                String line = rest.substring(0, count);
                lines.add(line);
                widest = Math.max(widest, paint.measureText(line));
                rest = rest.substring(count);
            } while (!rest.isEmpty());
        }
        this.contentWidth = widthPx > 0 && !isMaxWidth ? widthPx : widest;
    }

    public Insets getInsets() {
        return insets;
    }

    public void setInsets(Insets insets) {
        this.insets = insets == null ? new Insets(0, 0, 0, 0) : insets;
    }

    public int getIconWidth() {
        return Math.max(1, (int) Math.ceil(contentWidth) + insets.left + insets.right);
    }

    public int getIconHeight() {
        float height = lines.size() * lineHeight() + Math.max(0, lines.size() - 1) * lineSpacing;
        return Math.max(1, (int) Math.ceil(height) + insets.top + insets.bottom);
    }

    public void paintIcon(Canvas canvas, int x, int y) {
        float baseline = y + insets.top + lineHeight() - paint.getFontMetrics().descent;
        for (String line : lines) {
            canvas.drawText(line, x + insets.left, baseline, paint);
            baseline += lineHeight() + lineSpacing;
        }
    }

    private float lineHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float height = fm.descent - fm.ascent;
        return height > 0 ? height : paint.getTextSize();
    }
}
