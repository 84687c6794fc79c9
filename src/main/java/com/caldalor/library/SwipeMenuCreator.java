package com.caldalor.library;

/**
 * Builds the swipe menu of a row; RefreshSwipeMenuListView calls it once for each row it makes.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
