/*
 * Holds data for one share action: a type code from the constants below, plus an optional title,
 * description, link, thumbnail and file path.
 */
package com.sellatia.cpa.util.share;

import java.io.Serializable;

public class ShareBean implements Serializable {
    public static final int TYPE_URL = 1;
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_PRAY = 3;
    public static final int TYPE_IMG = 4;

    public ShareBean(int type) {
        this.type =type;
    }

    public int type;
    public String title;
    public String des;
    public String url;
    public String thumbUrl;
    public String filePath;
}
