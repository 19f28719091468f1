// Stand-in for the unserved library Tencent QQ open SDK (packages com.tencent.tauth, com.tencent.connect):
// only the members this app calls. Keys and types of a share-to-Qzone request bundle.
package com.tencent.connect.share;

public class QzoneShare {
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
}
