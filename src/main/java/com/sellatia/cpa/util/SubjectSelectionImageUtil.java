/*
 * Picks one of fourteen mipmap icons for a position, cycling so that i and i + 14 share an icon.
 */
package com.sellatia.cpa.util;

import com.sellatia.cpa.R;

public class SubjectSelectionImageUtil {
    public static int getImageRes(int i) {
        // Java's % keeps the sign, so a negative i gives a negative remainder that falls to
        // default, the same as remainder 13. For example, 15 gives icon 2 and -1 gives icon 14.
        switch (i % 14) {
            case 0:
                return R.mipmap.ic_subjective_selection_1;

            case 1:
                return R.mipmap.ic_subjective_selection_2;

            case 2:
                return R.mipmap.ic_subjective_selection_3;

            case 3:
                return R.mipmap.ic_subjective_selection_4;

            case 4:
                return R.mipmap.ic_subjective_selection_5;

            case 5:
                return R.mipmap.ic_subjective_selection_6;

            case 6:
                return R.mipmap.ic_subjective_selection_7;

            case 7:
                return R.mipmap.ic_subjective_selection_8;

            case 8:
                return R.mipmap.ic_subjective_selection_9;

            case 9:
                return R.mipmap.ic_subjective_selection_10;

            case 10:
                return R.mipmap.ic_subjective_selection_11;

            case 11:
                return R.mipmap.ic_subjective_selection_12;

            case 12:
                return R.mipmap.ic_subjective_selection_13;

            default:
                return R.mipmap.ic_subjective_selection_14;
        }
    }
}
