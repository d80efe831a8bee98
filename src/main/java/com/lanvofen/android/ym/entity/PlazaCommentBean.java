/*
 * Holds one comment on a dynamic, with its author's names and photo, plus the replies under it as
 * nested reply records.
 */
package com.lanvofen.android.ym.entity;

import java.util.ArrayList;
import java.util.List;

public class PlazaCommentBean {

	public String id;
	public String userid;
	public String dynamicid;
	public String content;
	public String createtime;
	public String photoid;
	public String remarkname;
	public String nickname;
	
	/**
	 * Starts as an empty list rather than null, so callers can iterate or add replies without a
	 * null check.
	 */
	public List<CommentReplyBean> dynamicReplyVos = new ArrayList<CommentReplyBean>();
	
	
	public static class CommentReplyBean{
		public  String commentid;
		public  String replyNickname;
		public  String replyPhotoid;
		public  String replyRemarkname;
		public  String touserNickname;
		public  String touserPhotoid;
		public  String touserRemarkname;
		public  String userid;
		public  String touserid;
		public  String content;
		public  String createtime;
	}
}
