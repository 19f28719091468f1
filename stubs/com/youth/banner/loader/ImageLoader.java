// Stand-in for the unserved library youth banner 1.x (package com.youth.banner.loader): only what the
// app's subclass (GlideImageLoader) needs: the image-loading hook a banner calls for each page.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public abstract class ImageLoader implements Serializable {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
