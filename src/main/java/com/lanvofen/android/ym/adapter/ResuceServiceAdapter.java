/*
 * Lists the services of a rescue, each row showing the rescue type name as its title and the
 * detail text beneath.
 */
package com.lanvofen.android.ym.adapter;

import android.content.Context;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.entity.ResuceServiceBean;

import java.util.List;

/**
 * 救援详情适配器
 */
public class ResuceServiceAdapter extends CommonAdapter<ResuceServiceBean> {

    public ResuceServiceAdapter(Context context, List<ResuceServiceBean> list, int itemLayoutId) {
        super(context, list, itemLayoutId);
    }

    /**
     * Called by the CommonAdapter base for each ResuceServiceBean, writing the two text fields
     * straight into the row.
     */
    @Override
    public void convert(ViewHolder holder, ResuceServiceBean t, int position) {
        holder.setTextView(R.id.server_title, t.getRescueTypeName());
        holder.setTextView(R.id.server_detail, t.getDetail());
    }
}
