/*
 * Shows one banner page as an ImageView stretched to fill its slot, loading the page's address
 * through Glide.
 */
package com.lanvofen.android.ym.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.android.mltcode.ymjjx.R;
import com.bumptech.glide.Glide;
import com.lanvofen.android.ym.banner.adapter.Holder;

/**
 * 轮播的一页：按网址加载图片
 */
public class NetworkImageHolderView implements Holder<String> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // createView must run before this, since it makes imageView. The default drawable is set
        // first so it shows while loading, and it is used again on error.
        imageView.setImageResource(R.drawable.default_image_bg);
        Glide.with(context).load(data).error(R.drawable.default_image_bg).into(imageView);
    }
}
