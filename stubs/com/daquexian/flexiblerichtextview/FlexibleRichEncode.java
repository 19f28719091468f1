// Stand-in for the unserved library FlexibleRichTextView (package com.daquexian.flexiblerichtextview):
// only the members this app calls. Splits rich text into an ordered list of TextWithFormula runs and
// Image items. Images are HTML <img src> tags and the Tokenizer's labels; formulas are $$..$$, $..$,
// \[..\] and \(..\). Text with HTML tags or entities goes through Html.fromHtml, other text is kept
// as it is (line breaks included).
package com.daquexian.flexiblerichtextview;

import android.content.Context;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlexibleRichEncode {
    private static final Pattern FORMULA = Pattern.compile(
            "\\$\\$(.+?)\\$\\$|\\\\\\[(.+?)\\\\\\]|\\\\\\((.+?)\\\\\\)|\\$(.+?)\\$", Pattern.DOTALL);
    private static final Pattern HTML = Pattern.compile("<[a-zA-Z/!][^>]*>|&[#a-zA-Z0-9]+;");

    private final List<Object> items = new ArrayList<>();

    public FlexibleRichEncode(Context context) {
    }

    public void setHtmlText(String text) {
        items.clear();
        if (text == null) return;
        int from = 0;
        while (from < text.length()) {
            Matcher first = null;
            for (Pattern pattern : Tokenizer.imagePatterns()) {
                Matcher m = pattern.matcher(text);
                if (m.find(from) && (first == null || m.start() < first.start())) first = m;
            }
            int end = first == null ? text.length() : first.start();
            addText(text.substring(from, end));
            if (first == null) break;
            items.add(new Image(first.group(1).trim()));
            from = first.end();
        }
    }

    /** TextWithFormula and Image items in text order. */
    public List<Object> getListTextWithFormula() {
        return items;
    }

    private void addText(String text) {
        text = text.replaceFirst("^\\s+", "");
        if (text.isEmpty()) return;
        TextWithFormula run = new TextWithFormula();
        Matcher m = FORMULA.matcher(text);
        int from = 0;
        while (m.find()) {
            appendPlain(run, text.substring(from, m.start()));
            for (int g = 1; g <= m.groupCount(); g++) {
                if (m.group(g) != null) {
                    run.appendFormula(m.group(g).trim());
                    break;
                }
            }
            from = m.end();
        }
        appendPlain(run, text.substring(from));
        int length = run.length();
        while (length > 0 && Character.isWhitespace(run.charAt(length - 1))) length--;
        run.delete(length, run.length());
        if (run.length() > 0) items.add(run);
    }

    private static void appendPlain(TextWithFormula run, String text) {
        if (text.isEmpty()) return;
        if (HTML.matcher(text).find()) {
            // fromHtml drops the spaces at the ends, which here separate the fragment from a formula
            CharSequence html = Html.fromHtml(text);
            if (Character.isWhitespace(text.charAt(0)) && !startsWithSpace(html)) run.append(' ');
            run.append(html);
            if (Character.isWhitespace(text.charAt(text.length() - 1)) && !endsWithSpace(html)) run.append(' ');
        } else {
            run.append(text);
        }
    }

    private static boolean startsWithSpace(CharSequence s) {
        return s.length() > 0 && Character.isWhitespace(s.charAt(0));
    }

    private static boolean endsWithSpace(CharSequence s) {
        return s.length() > 0 && Character.isWhitespace(s.charAt(s.length() - 1));
    }

    /** An image of the rich text, by address. */
    public static class Image {
        public final String url;

        Image(String url) {
            this.url = url;
        }
    }
}
