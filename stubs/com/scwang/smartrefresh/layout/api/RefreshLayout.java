// Stand-in for the unserved library SmartRefreshLayout 1.x (package com.scwang.smartrefresh.layout.api):
// only the members this app calls (implemented by SmartRefreshLayout).
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    ViewGroup getLayout();

    RefreshLayout setEnableRefresh(boolean enable);

    RefreshLayout setEnableLoadmore(boolean enable);

    RefreshLayout setRefreshHeader(RefreshHeader header);

    RefreshLayout setPrimaryColorsId(int... colorIds);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadmore();

    /** Starts a refresh as a pull-down would; false when refresh is disabled or already running. */
    boolean autoRefresh();

    /** Starts loading more as a pull-up would; false when load-more is disabled or already running. */
    boolean autoLoadmore();

    boolean isRefreshing();

    boolean isLoading();
}
