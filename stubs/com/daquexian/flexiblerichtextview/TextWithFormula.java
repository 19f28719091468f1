// Stand-in for the unserved library FlexibleRichTextView (package com.daquexian.flexiblerichtextview):
// only the members this app calls. A run of text in which each formula's LaTeX source sits at
// [start, end) (where a formula image span can be set), with the list of those formulas.
package com.daquexian.flexiblerichtextview;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class TextWithFormula extends SpannableStringBuilder {
    private final List<Formula> formulas = new ArrayList<>();

    public List<Formula> getFormulas() {
        return formulas;
    }

    void appendFormula(String content) {
        int start = length();
        append(content);
        formulas.add(new Formula(start, length(), content));
    }

    public static class Formula {
        public final int start;
        public final int end;
        public final String content;

        Formula(int start, int end, String content) {
            this.start = start;
            this.end = end;
            this.content = content;
        }
    }
}
