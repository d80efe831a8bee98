package com.lanvofen.android.ym.utils;

import com.lanvofen.android.ym.entity.TrackBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder used to pass a track list between screens.
 */
public class TrackDataHolder {

    List<TrackBean> mList = new ArrayList<>();

    static TrackDataHolder holder;

    private TrackDataHolder() {
    }

    public static TrackDataHolder getInstance() {
        if (holder == null)
            holder = new TrackDataHolder();
        return holder;
    }

    /**
     * Copies the elements into its own list, and a null or empty argument just clears it. getData
     * returns that same live list, which passed back in is kept as it is.
     */
    public void setData(List<TrackBean> list) {
        if (list == mList)
            return;
        mList.clear();
        if (list == null || list.isEmpty())
            return;
        mList.addAll(list);
    }

    public boolean hasData() {
        return !mList.isEmpty();
    }

    public List<TrackBean> getData() {
        return mList;
    }
}
