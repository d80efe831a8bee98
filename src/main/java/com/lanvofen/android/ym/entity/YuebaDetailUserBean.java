/*
 * Serializable record of one user's application to a meetup, extending ComparatorBean. Its type
 * field holds the state: 0 for applying, 1 for joined and 2 for refused.
 */
package com.lanvofen.android.ym.entity;

import java.io.Serializable;

public class YuebaDetailUserBean extends ComparatorBean implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * "appointmentid":"";//约吧Id 
	 * "notdisturb":"";//是否开启不向他人推荐通知,0关闭，1开启  
	 * "createtime":"";//创建时间  
	 * "userid":"";//用户id 
	 * "username":"";//用户名称 
	 * "userphoto":"",//用户头像 
	 * "type":"";//用户参加时的状态 0是申请中，1是已加入，2是不同意
					"id":""//约吧申请的Id
	 */
	public String appointmentid;
	public String notdisturb;
	public String createtime;
	public String userid;
	public String username;
	public String userphoto;
	public String type;
	public String id;
}
