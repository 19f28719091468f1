// Stand-in for the served Weibo SDK (io.github.sinaweibosdk:core, packages com.sina.weibo.sdk), whose
// native library (sharewind) cannot load under Robolectric: only the members this app calls.
// The image of a share: a file path or the image itself.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public String imagePath;
    public Bitmap imageData;

    public void setImageData(Bitmap bitmap) {
        imageData = bitmap;
    }
}
