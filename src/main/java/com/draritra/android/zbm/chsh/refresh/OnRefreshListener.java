/*
 * Callbacks for a pull-down refresh and for loading more items.
 */
package com.draritra.android.zbm.chsh.refresh;

public interface OnRefreshListener {
    void onDownPullRefresh();

    void onLoadingMore();
}
