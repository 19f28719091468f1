// Stand-in for the unserved library ms banner (package com.ms.banner.holder): only the members this
// app calls. Makes the view of one banner page.
package com.ms.banner.holder;

import android.content.Context;
import android.view.View;

public interface BannerViewHolder<T> {
    View createView(Context context, int position, T data);
}
