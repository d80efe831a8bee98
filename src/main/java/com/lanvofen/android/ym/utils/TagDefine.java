/*
 * String constants shared by callers that look values up by these exact texts. They cover keys for
 * stored account settings and flags, share templates for each platform, a bundle position, short
 * feature codes, latitude and longitude, track and interval settings, and accident trigger types.
 * Changing a value breaks the match with anything written or compared under the old text.
 */
package com.lanvofen.android.ym.utils;

public class TagDefine {

    public static final String ADDRESS                           = "address";
    /**
     * These keys name the remembered-login values, that is the remember flag, the account, the
     * password, the statement and the avatar.
     */
    public static final String CONFIG_ISREMEMBER_PASSWORD        = "isRemember_password";
    public static final String CONFIG_ACCOUNT                    = "account";
    public static final String CONFIG_PASSWORD                   = "password";
    public static final String CONFIG_STATEMENT                  = "statement";
    public static final String CONFIG_AVATAR                     = "avatar";

    public static final String IFAUTOLOGIN                       = "if_aouto_login";
    public static final String IFSHOWGUID                        = "if_show_guid";
	public static final String KEY_SHARE_TEMPLET_IOS             = "share_templet_ios";
	public static final String KEY_SHARE_TEMPLET_ANDROID         = "share_templet_android";

	public static final String BUNDLE_DATA_POSITION              = "bundle_data_position";
	/**
	 * The feature codes are short lowercase strings, and a match must use exactly the same text.
	 */
	public static final String CODE_LPZS                         = "lpzs";
	public static final String CODE_SGZS                         = "sgzs";
	public static final String CODE_FFTK                         = "fftk";
	public static final String CODE_JJZD                         = "jjzd";
	public static final String CODE_GYYM                         = "gyym";
    public static final String CODE_BCALL                        = "bcall";
    public static final String CODE_JRJY                         = "jrjy";
    public static final String CODE_JJX                          = "jjx";
    public static final String CODE_JJJY                         = "jjjy";
    public static final String CODE_ECALL                        = "ecall";
    public static final String CODE_IJJ                          = "ijj";

	public static final String ELAT                              = "elat";//纬度
	public static final String ELON                              = "elon";//经度
	/**
	 * Keys for track speed modes and for the location, GPS and state-check intervals.
	 */
	public static final String KEY_TRACK_INTERMEDIATE            = "track_intermediate";
	public static final String KEY_TRACK_QUICK                   = "track_quick";
	public static final String KEY_TRACK_SLOW                    = "track_slow";
	public static final String KEY_DW_INTERVAL                   = "dw_interval";
	public static final String KEY_GPS_DEFAULT_TIME              = "gps_default_time";
	public static final String KEY_CHIRST_REMINT                 = "chirst_remind";
	public static final String KEY_1_15_REMINT                   = "1_15_remind";
	public static final String KEY_CHECK_STATE_INTERVAL          = "check_state_interval";

	/**
	 * Trigger types are zero-padded two-digit strings, so they must be compared as strings: "01"
	 * does not equal "1".
	 */
	public static final String ACCIDENT_TRIGGER_TYPE_01          = "01";
	public static final String ACCIDENT_TRIGGER_TYPE_02          = "02";
	public static final String ACCIDENT_TRIGGER_TYPE_03          = "03";
	public static final String ACCIDENT_TRIGGER_TYPE_04          = "04";
	public static final String ACCIDENT_TRIGGER_TYPE_05          = "05";
}
