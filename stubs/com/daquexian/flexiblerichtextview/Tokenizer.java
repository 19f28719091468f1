// Stand-in for the unserved library FlexibleRichTextView (package com.daquexian.flexiblerichtextview):
// only the members this app calls. Holds the image label patterns besides HTML <img>: in a label,
// backslash-u stands for the image address and backslash-s for a size that is read over (the app
// sets "[img]" + backslash-u + "[/img]" and "[img=" + backslash-s + "]" + backslash-u + "[/img]").
package com.daquexian.flexiblerichtextview;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Tokenizer {
    private static final List<Pattern> IMAGE_LABELS = new ArrayList<>();

    public static synchronized void setImageLabels(String... labels) {
        IMAGE_LABELS.clear();
        for (String label : labels) {
            StringBuilder regex = new StringBuilder();
            int i = 0;
            while (i < label.length()) {
                if (label.startsWith("\\u", i)) {
                    regex.append("(.+?)");
                    i += 2;
                } else if (label.startsWith("\\s", i)) {
                    regex.append(".*?");
                    i += 2;
                } else {
                    regex.append(Pattern.quote(String.valueOf(label.charAt(i))));
                    i++;
                }
            }
            if (label.contains("\\u")) IMAGE_LABELS.add(Pattern.compile(regex.toString(), Pattern.DOTALL));
        }
    }

    /** HTML <img src> first, then the labels set; group 1 of each is the address. */
    static synchronized List<Pattern> imagePatterns() {
        List<Pattern> patterns = new ArrayList<>();
        patterns.add(Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']([^\"']+)[\"'][^>]*>", Pattern.CASE_INSENSITIVE));
        patterns.addAll(IMAGE_LABELS);
        return patterns;
    }
}
