/*
 * Shows a grid of images attached to a post, each with a delete button; an entry whose localPath
 * equals FLAG_CAMERA is drawn as an add-picture tile without a delete button. Tile size is
 * computed once in the constructor, and getView builds each row fresh and loads real images with
 * Glide. Deleting removes the file at the entry's temporary path and then the entry; when the list
 * held nine or more entries ending in a real image, an add tile is appended first so another
 * picture can be added.
 */
package com.lanvofen.android.ym.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.mltcode.ymjjx.R;
import com.bumptech.glide.Glide;
import com.lanvofen.android.ym.entity.DynamicImageBean;
import com.lanvofen.android.ym.utils.DensityUtil;
import com.lanvofen.android.ym.utils.PathUtil;

import java.util.List;

public class PlazaDynamicImageAdapter extends BaseAdapter {
    private Context mContext;
    private List<DynamicImageBean> mList;
    private LayoutInflater mInflater;
    RelativeLayout.LayoutParams params;

    /**
     * Sentinel localPath marking the add-picture entry rather than a real image.
     */
    public static final String FLAG_CAMERA = "-2";

    public PlazaDynamicImageAdapter(Context context, List<DynamicImageBean> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
        // Square tile side: screen width minus four 5dp gaps, divided by 4; e.g. a 1080px screen
        // at 3x density gives (1080 - 60) / 4 = 255px.
        int w = (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 5) * 4) / 4;
        params = new RelativeLayout.LayoutParams(w, w);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public DynamicImageBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; a new row is inflated on every call, so no state from a
        // recycled row carries over.
        convertView = mInflater.inflate(R.layout.item_dynamic_image, null);
        final DynamicImageBean item = getItem(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview);
        ImageView delIv = (ImageView) convertView.findViewById(R.id.del_iv);
        imageView.setLayoutParams(params);
        if (FLAG_CAMERA.equals(item.localPath)) {// 拍照
            delIv.setVisibility(View.GONE);
            imageView.setBackgroundResource(R.drawable.bg_add_pic);
        } else {
            Glide.with(mContext).load(item.localPath).into(imageView);
            delIv.setVisibility(View.VISIBLE);
        }
        delIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nine or more entries and a real image last, the add tile is appended before
                // the removal, so nine images become eight images plus the add tile.
                if (mList.size() >= 9 && !FLAG_CAMERA.equals(mList.get(mList.size() - 1).localPath)) {
                    mList.add(getCamera());
                } else if (mList.size() >= 9 && !FLAG_CAMERA.equals(mList.get(mList.size() - 1).localPath)) {
                    mList.add(getCamera());
                }
                // The temporary file is deleted before the entry is removed from the list and the
                // grid redrawn.
                PathUtil.deleteFile(item.localTmpPath);
                mList.remove(item);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private DynamicImageBean getCamera() {
        DynamicImageBean dib = new DynamicImageBean();
        dib.localPath = FLAG_CAMERA;
        return dib;
    }


}
