// Stand-in replacement of the pulltorefresh library's BaseRefreshListener, written for this project.
package com.jwenfeng.library.pulltorefresh;

public interface BaseRefreshListener {
    /** The content was pulled down from its top. */
    void refresh();

    /** The content was pulled up from its bottom. */
    void loadMore();
}
