// Stand-in for the unserved library SmartRefreshLayout 1.x (package com.scwang.smartrefresh.layout.api):
// only the members this app needs (a header view for SmartRefreshLayout.setRefreshHeader).
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * The header shown above the content while pulling and refreshing. Only getView() must be
 * implemented; the hooks are called by SmartRefreshLayout and do nothing by default.
 */
public interface RefreshHeader {
    /** The view placed above the content (usually the header itself). */
    View getView();

    /** Colours from RefreshLayout.setPrimaryColorsId: [0] background, [1] accent. */
    default void setPrimaryColors(int... colors) {
    }

    /** Called while the content is dragged; percent is offset / height (above 1 means "release to refresh"). */
    default void onPullingDown(float percent, int offset, int height) {
    }

    /** Called when a refresh starts. */
    default void onStartAnimator(RefreshLayout layout, int height, int extendHeight) {
    }

    /** Called when the refresh is finished; returns how many ms the header stays before it closes. */
    default int onFinish(RefreshLayout layout, boolean success) {
        return 0;
    }
}
