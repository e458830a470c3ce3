// Stand-in replacement of the SwipeMenuListView library's SwipeMenu, written for this project.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The items behind a swiped row, left to right. */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
