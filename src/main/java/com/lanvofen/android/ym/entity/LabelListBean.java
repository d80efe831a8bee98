package com.lanvofen.android.ym.entity;

/****************************************************
 * @logo 标签实体,主要针对动态使用
 * @describe 标签实体
 ****************************************************/
public class LabelListBean {
    public String id; //id标识
    public String name;  //标签名词
    /**
     * Defaults to false, so a freshly parsed label starts unselected.
     */
    public boolean isSelect; //是否已经选中标志
}
