/* Stand-in for the swipe-menu list library (not served by any registry): a small working replacement. */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
