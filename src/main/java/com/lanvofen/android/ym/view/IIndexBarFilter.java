package com.lanvofen.android.ym.view;

/**
 * 索引条工具接口<br>
 */
public interface IIndexBarFilter {
    /**
     * Purpose:索引条工具的列表过滤接口<br>
     * <p/>
     * [参数说明]偏移位置、指定位置、指示条文本<br>
     */
    public abstract void filterList(float off, int position, String text);

}
