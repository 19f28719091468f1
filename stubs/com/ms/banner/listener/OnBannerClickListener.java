// Stand-in for the unserved library ms banner (package com.ms.banner.listener): only the members this
// app calls. Told which page of the banner's data list was clicked.
package com.ms.banner.listener;

import java.util.List;

public interface OnBannerClickListener {
    @SuppressWarnings("rawtypes")
    void onBannerClick(List datas, int position);
}
