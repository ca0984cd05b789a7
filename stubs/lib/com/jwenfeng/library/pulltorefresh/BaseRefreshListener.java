// Stand-in for com.jwenfeng.library.pulltorefresh.BaseRefreshListener (outside library
// jwenfeng pulltorefresh, not served by any registry): what a PullToRefreshLayout reports.
package com.jwenfeng.library.pulltorefresh;

public interface BaseRefreshListener {

    /** A pull down at the top of the content was released. */
    void refresh();

    /** A pull up at the end of the content was released. */
    void loadMore();
}
