package com.lanvofen.android.ym.view.swipelistview;

/**
 * Callback that receives a SwipeMenu for the implementation to fill with items.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
