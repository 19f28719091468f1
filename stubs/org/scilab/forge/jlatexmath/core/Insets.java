// Stand-in for the unserved library jlatexmath for Android (package org.scilab.forge.jlatexmath.core):
// only the members this app calls. Margins around a TeXIcon, in pixels.
package org.scilab.forge.jlatexmath.core;

public class Insets {
    public int top;
    public int left;
    public int bottom;
    public int right;

    public Insets(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }
}
