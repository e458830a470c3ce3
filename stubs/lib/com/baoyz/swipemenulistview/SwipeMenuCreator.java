// Stand-in replacement of the SwipeMenuListView library's SwipeMenuCreator, written for this project.
package com.baoyz.swipemenulistview;

/** Fills the menu a row shows when it is swiped. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
