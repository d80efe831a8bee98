package com.lanvofen.android.ym.banner.adapter;

import android.content.Context;
import android.view.View;

/**
 * 通用的holder类，定义资源到view的变化
 *
 */
public interface Holder<T> {
    /**
     * 具体的创建不同的view的方法
     * @param context 上下文
     * @return 返回对应的view
     */
    View createView(Context context);

    /**
     * 绑定具体数据到view上
     * @param context 上下文
     * @param position 位置
     * @param data 绑定的数据
     */
    void UpdateUI(Context context, int position, T data);
}
