package com.lanvofen.android.ym.entity;

/**
 * 排序基类
 */
public class ComparatorBean {

    /**
     * 显示字母下标
     */
    public String sortLetters;


}
