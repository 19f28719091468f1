// Stand-in for the unserved library SmartRefreshLayout 1.x (package com.scwang.smartrefresh.layout.listener):
// only the members this app calls.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called when a pull-up at the end of the content (or autoLoadmore) starts loading more. */
public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
