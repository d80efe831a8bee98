/*
 * Upgrade-check request with a device sn and a nested CurtVersionList that is created eagerly, so
 * it is non-null after construction.
 */
package com.lanvofen.android.ym.entity;

/**
 * 检查升级请求
 */
public class CheckUPGradlerBean {
	
	public String sn;
	
	
	public CurtVersionList curtVersionList = new CurtVersionList();

	public static class CurtVersionList{
		public String areaId; //区域ID
		public String version;//软件版本
		public String packType;  //软件类型
	}

}
