/*
 * Fills each row of an order's status timeline from an OrderDetail, showing its status name next
 * to a green or red marker.
 */
package com.lanvofen.android.ym.adapter;

import android.content.Context;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.entity.OrderDetail;
import com.lanvofen.android.quavator.App;

import java.util.List;

/**
 * 订单详情图表目录
 */

public class OrderStatusAdapter extends CommonAdapter<OrderDetail> {

    public OrderStatusAdapter(Context context, List<OrderDetail> list, int itemLayoutId){
        super(context, list, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder holder, OrderDetail t, int position) {
        String status = t.getStatus();
        // Same five codes as the order history list mark a green row; other statuses get the red
        // dot and the title_bg text colour rather than the history list's colour.
        if ("2".equals(status) || "1041105".equals(status) || "1041101".equals(status) || "1041102".equals(status) || "1042401".equals(status)) {
            holder.setImageView(R.id.circle_iv, R.drawable.ic_timeline_green);
            holder.setTextView(R.id.status_tv, t.getStatusname(), App.self().getResources().getColor(R.color.clolor_swith_off));
        } else {
            holder.setTextView(R.id.status_tv, t.getStatusname(), App.self().getResources().getColor(R.color.title_bg));
            holder.setImageView(R.id.circle_iv, R.drawable.ic_timeline_red);
        }
    }
}
