package com.lanvofen.android.ym.entity;

public class SingleChatListBean {
	/**
	 * "unreadcount":"10";//未读条数 "type":"2";//1-好友；2-群组 "photoid":"";//头像id
	 * "content":"";//内容 "userid":"";//用户id "remarkname":"";//备注 "nickname":"";//昵称
	 * "time":"";//时间 "sendtime":"";//发送时间 "sendid":""//发送人id
	 */
	public  String unreadcount;
	/**
	 * Kept as a string, so a friend or group check compares with "1" or "2", not numbers.
	 */
	public  String type;
	public  String photoid;
	public  String content;
	public  String userid;
	public  String remarkname;
	public  String nickname;
	public  String time;
	public  String sendtime;
	public  String sendid;
}
