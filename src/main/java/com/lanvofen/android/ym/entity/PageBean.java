package com.lanvofen.android.ym.entity;

/****************************************************
 * @logo 分页实体
 ****************************************************/
public class PageBean {
    /**
     * The fields are set independently. Nothing here keeps totalPage consistent with counts and
     * pageSize.
     */
    public int totalPage;   //总页数
    public int counts;      //总条数
    public int curPage;     //当前页
    public int pageSize;    //每页显示条数
}
