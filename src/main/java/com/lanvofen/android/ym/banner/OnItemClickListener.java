/*
 * Callback that receives the position of a clicked banner image.
 */
package com.lanvofen.android.ym.banner;

/**
 * 滚动图片点击监听
 *
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
