// Stand-in for the unserved library jlatexmath for Android (package org.scilab.forge.jlatexmath.core):
// only the members this app calls. Keeps the formula's source; its icon shows that source as text
// (no TeX layout).
package org.scilab.forge.jlatexmath.core;

public class TeXFormula {
    private final String latex;

    public TeXFormula(String latex) {
        this.latex = latex == null ? "" : latex.trim();
    }

    /** Accepts any text, as the partial parser does; there is nothing to reject here. */
    public static TeXFormula getPartialTeXFormula(String latex) {
        return new TeXFormula(latex);
    }

    @Override
    public String toString() {
        return latex;
    }

    public class TeXIconBuilder {
        private float size = 12f;
        private int widthUnit = TeXConstants.UNIT_PIXEL;
        private float width;
        private boolean isMaxWidth;
        private int spacingUnit = TeXConstants.UNIT_PIXEL;
        private float spacing;

        public TeXIconBuilder setStyle(int style) {
            return this;
        }

        /** Text size in sp. */
        public TeXIconBuilder setSize(float size) {
            this.size = size;
            return this;
        }

        /** Only ALIGN_LEFT is drawn. */
        public TeXIconBuilder setWidth(int unit, float width, int align) {
            this.widthUnit = unit;
            this.width = width;
            return this;
        }

        /** True: the width is a limit that lines wrap at; false: the icon is exactly that wide. */
        public TeXIconBuilder setIsMaxWidth(boolean isMaxWidth) {
            this.isMaxWidth = isMaxWidth;
            return this;
        }

        public TeXIconBuilder setInterLineSpacing(int unit, float spacing) {
            this.spacingUnit = unit;
            this.spacing = spacing;
            return this;
        }

        public TeXIcon build() {
            return new TeXIcon(latex, toPixels(TeXConstants.UNIT_SP, size), toPixels(widthUnit, width), isMaxWidth,
                    toPixels(spacingUnit, spacing));
        }
    }

    static float toPixels(int unit, float value) {
        return unit == TeXConstants.UNIT_SP ? value * AjLatexMath.metrics().scaledDensity : value;
    }
}
