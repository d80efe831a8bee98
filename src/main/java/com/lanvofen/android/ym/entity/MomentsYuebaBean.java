/*
 * Interaction entry in which every field is a string. userid and talkuserid therefore hold the
 * system-user value -1 as text, and notreadcount must be parsed before numeric use.
 */
package com.lanvofen.android.ym.entity;

/**
 * 交流互动实体
 */
public class MomentsYuebaBean {
    public String id;
    public String userid; // 用户userid，如果为-1系统用户
    public String username;
    public String userphoto; // 用户头像
    public String talktime; // 聊天时间
    public String talkid; // 动态id
    public String content; // 交流内容
    public String time;
    /**
     * type is compared as text, for example "1" or "2", not as an int.
     */
    public String type; // 1 是发表评论/回复， 2是点赞
    public String photourl;
    public String name;
    public String notreadcount;
    public String talksource;
    public String talkuserid; // 被转发的用户userid，如果为-1系统用户
}
