/*
 * Shows a list of past orders, each row with a coloured status, the rescue type, the call time and
 * the address. The CommonAdapter base calls convert for each OrderBean, and addData appends a
 * further batch to the same list and refreshes the view.
 */
package com.lanvofen.android.ym.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.entity.OrderBean;
import com.lanvofen.android.quavator.App;

import java.util.List;

public class HostoryOrderAdapter extends CommonAdapter<OrderBean> {

    public HostoryOrderAdapter(Context context, List<OrderBean> list, int itemLayoutId) {
        super(context, list, itemLayoutId);
    }

    /**
     * Appends to the existing list in place; when the adapter was built with a null list the new
     * data is dropped.
     */
    public void addData(List<OrderBean> listData) {
        if (this.list != null) {
            this.list.addAll(listData);
            notifyDataSetChanged();
        }
    }

    @Override
    public void convert(ViewHolder holder, OrderBean t, int position) {
        String status = t.getStatus();
        // Five fixed status codes get the green timeline dot and the clolor_swith_off text colour;
        // every other status, null included, gets the red dot and the main_tab_fouse colour.
        if ("2".equals(status) || "1041105".equals(status) || "1041101".equals(status) || "1041102".equals(status) || "1042401".equals(status)) {
            holder.setImageView(R.id.circle_iv, R.drawable.ic_timeline_green);
            holder.setTextView(R.id.status_tv, t.getStatusname(), App.self().getResources().getColor(R.color.clolor_swith_off));
        } else {
            holder.setTextView(R.id.status_tv, t.getStatusname(), App.self().getResources().getColor(R.color.main_tab_fouse));
            holder.setImageView(R.id.circle_iv, R.drawable.ic_timeline_red);
        }
        holder.setTextView(R.id.type_tv, t.getRescuetypename());
        String time = t.getCalltime();
        if (!TextUtils.isEmpty(time)) {
            // Drops a trailing ".0" fraction, e.g. "12:30:05.0" becomes "12:30:05"; an empty or
            // null time is shown unchanged.
            if (time.endsWith(".0")) {
                time = time.substring(0, time.length() - 2);
            }
        }
        holder.setTextView(R.id.time_tv, time);
        holder.setTextView(R.id.address_tv, t.getAddress());
    }
}
