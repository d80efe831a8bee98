/*
 * Lists map search suggestions, showing each one's keyword as the title and its city and district
 * as the address line. A tap on the row's iv_xl image passes the underlying
 * SuggestionResult.SuggestionInfo to the callback set through setOnRouteClick, if one is set.
 */
package com.lanvofen.android.ym.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.android.mltcode.ymjjx.R;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.lanvofen.android.ym.entity.SuggestionInfoBean;

import java.util.List;

public class PoiAddrInfoAdapter extends CommonAdapter<SuggestionInfoBean> {

    private OnRouteClick onRouteClick;

    public PoiAddrInfoAdapter(Context context, List<SuggestionInfoBean> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder holder, SuggestionInfoBean t, int pos) {
        final SuggestionResult.SuggestionInfo item = t.getSuggestionInfo();
        holder.setTextView(R.id.poi_title, item.key);
        // Joined with a comma by plain string concatenation, so a null city or district prints as
        // "null".
        holder.setTextView(R.id.poi_address, item.city + "," + item.district);
        ImageView iv = holder.getImageView(R.id.iv_xl);
        // A new listener is set on every bind and captures the item of that call, so it reports
        // the suggestion shown at that time.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onRouteClick != null){
                    onRouteClick.onCallback(item);
                }
            }
        });
    }

    public void setOnRouteClick(OnRouteClick callback){
        this.onRouteClick = callback;
    }

    public interface OnRouteClick{
        void onCallback(SuggestionResult.SuggestionInfo info);
    }
}
