// Stand-in for the unserved library FlexibleRichTextView (package com.daquexian.flexiblerichtextview):
// only the members this app calls. A file attached to rich text (what onAttClick reports).
package com.daquexian.flexiblerichtextview;

public class Attachment {
    private final String name;
    private final String url;

    public Attachment(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
