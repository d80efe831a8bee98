/*
 * Two FriendBean lists, recent contacts and friends, both null until assigned.
 */
package com.lanvofen.android.ym.entity;

import java.util.List;

public class FriendRecentBean {
    public List<FriendBean> recentlyContacts;
    public List<FriendBean> friends;
}
