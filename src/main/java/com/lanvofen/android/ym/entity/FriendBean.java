/*
 * Serializable friend or contact record that inherits the public sortLetters field from
 * ComparatorBean. Counts such as unreadcount, focusCount and fansCount are strings and need
 * parsing before numeric use.
 */
package com.lanvofen.android.ym.entity;

import java.io.Serializable;

public class FriendBean extends ComparatorBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String userid;
    public String photoid;
    public String remarkname;
    public String content;
    public String sendid;
    public String sendtime;
    public String unreadcount;
    public String nickname;
    public String hobby;
    public String type;
    public String status;
    public String focusCount;
    /**
     * dynamics is a String here, whereas FriendDetailsBean keeps dynamics as a list of
     * DynamicBean.
     */
    public String dynamics;
    public String fansCount;
    public String address;

    public String lastSportName;   //运动类型
    public String lastSportDate;     //运动时间,格式化日期2016-3-5
    public String lastSportDistance; //运动距离
    public String isFocus; //是否关注 true/false
}
