/*
 * Friend profile that repeats FriendBean's profile fields, without inheriting them, and adds the
 * friend's posts as DynamicBean objects.
 */
package com.lanvofen.android.ym.entity;

import java.util.List;

public class FriendDetailsBean {
    public String userid;
    public String photoid;
    public String remarkname;
    public String nickname;
    public String isFocus;
    public String hobby;
    public String address;
    public String focusCount;
    public String fansCount;
    public String lastSportName;   //运动类型
    public String lastSportDate;     //运动时间,格式化日期2016-3-5
    public String lastSportDistance; //运动距离

    /**
     * The list is null until assigned, so callers must check it before iterating.
     */
    public List<DynamicBean> dynamics;
}
