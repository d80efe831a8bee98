/*
 * Plain record for one row of a step-count ranking.
 */
package com.lanvofen.android.ym.entity;

public class RankListBean{

	public String sn;
	public String stepNum;
	public String distance;
	public String username;
	public String photo;
	public String userid;
}
