/*
 * Lists POI search results, each row showing the place name as the title and its address beneath,
 * bound row by row through the CommonAdapter base.
 */
package com.lanvofen.android.ym.adapter;

import android.content.Context;

import com.android.mltcode.ymjjx.R;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiInfoAdapter extends CommonAdapter<PoiInfo> {

    public PoiInfoAdapter(Context context, List<PoiInfo> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder holder, PoiInfo item, int pos) {
        holder.setTextView(R.id.poi_title, item.name);
        holder.setTextView(R.id.poi_address, item.address);
    }
}
