// Stand-in for the unserved library jlatexmath for Android (package org.scilab.forge.jlatexmath.core):
// only the members this app calls. Style, unit and alignment codes of TeXFormula.TeXIconBuilder.
package org.scilab.forge.jlatexmath.core;

public class TeXConstants {
    public static final int STYLE_DISPLAY = 0;

    public static final int UNIT_PIXEL = 2;
    public static final int UNIT_SP = 9;

    public static final int ALIGN_LEFT = 0;
}
