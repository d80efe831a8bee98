/*
 * Caches a row's child views. When no view is recycled, get inflates a new row and tags it with
 * its holder; otherwise it returns the holder from the recycled row's tag. getView finds a child
 * by id once and keeps it in a SparseArray, so later lookups skip findViewById. The setters return
 * the holder so calls can be chained.
 */
package com.lanvofen.android.ym.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * CommonAdapter 的行缓存：按 id 缓存行内控件
 */
public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this holder again when the row comes back as convertView.
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A missing id is stored as null, which SparseArray.get cannot tell from no entry, so
            // the next call searches again.
            mViews.put(viewId, view);
        }
        return view;
    }

    public TextView getTextView(int viewId) {
        return (TextView) getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return (ImageView) getView(viewId);
    }

    public ViewHolder setTextView(int viewId, CharSequence text) {
        getTextView(viewId).setText(text);
        return this;
    }

    public ViewHolder setTextView(int viewId, CharSequence text, int color) {
        TextView tv = getTextView(viewId);
        tv.setText(text);
        tv.setTextColor(color);
        return this;
    }

    public ViewHolder setTextView(int viewId, int resId, int color) {
        TextView tv = getTextView(viewId);
        tv.setText(resId);
        tv.setTextColor(color);
        return this;
    }

    public ViewHolder setImageView(int viewId, int resId) {
        getImageView(viewId).setImageResource(resId);
        return this;
    }
}
