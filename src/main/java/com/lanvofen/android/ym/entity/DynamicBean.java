/*
 * Serializable post record in which every field is a string, including counts and flags. As a
 * result, likecount, forwardcount and commentcount need parsing before arithmetic, and isforward
 * and isLikes compare as the text true or false.
 */
package com.lanvofen.android.ym.entity;

import java.io.Serializable;

public class DynamicBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String userid;
	public String photoid;
	public String remarkname;
	public String nickname;
	public String isFocus;
	public String id;
	public String type;
	public String powertype;//0公开(所有人可见)、1私密(自己可见)、2私享(指定人可见)
	/**
	 * Coordinates are held as strings, so they must be parsed to double before any distance or map
	 * calculation.
	 */
	public String lon;      //本机地址经度
	public String lat;     //本机地址维度
	public String address;   //本机地址
	public String description;  //描述
	public String contenturl;  //转发后的动态内容
	public String forwardcount;    //转发次数
	public String likecount;  //点赞数
	public String commentcount;  //评论数
    public String isforward;   //是否转发 true/false
    public String isLikes;   //是否点赞 true/false
    public String fwuserid; //转发动态的用户id
    public String fwnickname; //转发动态的用户昵称
    public String fwphotoid; //转发动态的用户头像id
    public String fwremarkname; //转发动态的用户备注名
    public String fwcontent; //转发动态的内容
    public String createtime; //创建时间
    /**
     * createtimeFormat is a separate field; nothing here derives it from createtime or keeps the
     * two in step.
     */
    public String createtimeFormat;
}
