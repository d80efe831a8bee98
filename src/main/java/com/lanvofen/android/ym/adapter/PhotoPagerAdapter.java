/*
 * Pages through picked images, one zoomable SubsamplingScaleImageView per page. Each page shows a
 * placeholder drawable at once, then Glide downloads the image path to a local file and swaps it
 * in at scale 1.0 anchored at the top-left. A tap on a page is passed to the optional listener
 * with its container, view and position.
 */
package com.lanvofen.android.ym.adapter;

import android.graphics.PointF;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.android.mltcode.ymjjx.R;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lanvofen.android.ym.entity.PhotoPickerImage;
import com.lanvofen.android.ym.view.subscaleview.ImageSource;
import com.lanvofen.android.ym.view.subscaleview.ImageViewState;
import com.lanvofen.android.ym.view.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.List;

/**
 * 图片选取完成之后滑动查看的适配器，并对其中图片资源的加载
 */
public class PhotoPagerAdapter extends PagerAdapter {
    /**
     * The caller's list itself, kept by reference; getCount and instantiateItem read it directly,
     * and a null list gives zero pages.
     */
    private List<PhotoPickerImage> mImages;
    private RequestManager mGlide;

    private onPagerItemClickListener listener;

    public PhotoPagerAdapter(RequestManager glide, List<PhotoPickerImage> paths) {
        mGlide = glide;
        mImages = paths;
    }

    public void setListener(onPagerItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key object, so identity comparison is
        // enough to match them.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final SubsamplingScaleImageView photoView = new SubsamplingScaleImageView(container.getContext());
        // With the custom minimum type, the lowest zoom is the fixed 1.0 set on the next line
        // instead of a value derived from the view size.
        photoView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
        photoView.setMinScale(1.0f);
        PhotoPickerImage image = mImages.get(position);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(container, photoView, position);
                }
            }
        });
        photoView.setImage(ImageSource.resource(R.drawable.default_image_bg));
        // downloadOnly hands back a local file rather than a bitmap, which the view then loads
        // through a file URI.
        mGlide.load(image.path).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                photoView.setImage(ImageSource.uri(Uri.fromFile(resource)),
                        new ImageViewState(1.0f, new PointF(0, 0), 0));
            }
        });
        container.addView(photoView);
        return photoView;
    }


    /**
     * 对图片点击事件的接口回调
     */
    public interface onPagerItemClickListener {
        /**
         * pos is the page index captured when that page was created.
         */
        void onItemClick(ViewGroup container, View view, int pos);
    }
}
