/*
 * Classifies the device's current connection and caches it in a static NetInfo. Lookups go through
 * getNetInfo, which runs detection only while the cached apn equals UN_DETECT. After that, the
 * cache holds until refreshNetwork replaces it. Detection reports WiFi (with SSID and BSSID) when
 * the active network is WiFi; otherwise it picks a mobile APN from the operator code, the radio
 * type and whether a proxy host is set. The is2G, is3G, is4G and isWifi helpers and
 * getGroupNetType all read that cached apn.
 */
package com.lanvofen.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NetworkUtil {

	/**
	 * 2G网络
	 */
	public static final byte GROUP_NETTYPE_2g = 1;
	/**
	 * 3G网络
	 */
	public static final byte GROUP_NETTYPE_3g = 2;
	/**
	 * WIFI
	 */
	public static final byte GROUP_NETTYPE_WIFI = 3;
	/**
	 * 未知
	 */
	public static final byte GROUP_NETTYPE_UNKNOWN = 4; 
	/*
	 * 4g
	 */
	public static final byte GROUP_NETTYPE_4g = 5;

	public static final int OPERATOR_CHINA_MOBILE = 0;
	public static final int OPERATOR_CHINA_UNICOM = 1;
	public static final int OPERATOR_CHINA_TELECOM = 2;
	public static final int OPERATOR_UNKNOWN = -1;

	/**
	 * Shared cache, replaced as a whole by refreshNetwork and never changed in place.
	 */
	private static NetInfo netInfo = new NetInfo();
	/**
	 * Written only as a side effect of getNewNetInfo; before the first detection it reads true.
	 */
	private static boolean isNetworkActive = true;

	/**
	 * @param context
	 * 
	 * @return 网络是否可用
	 */
	public static boolean isNetworkActive(Context context) {
		// Detection runs only while nothing has been detected; after that, the stored flag is
		// returned even if the connection has since changed.
		if (netInfo.apn == APN.UN_DETECT)
			refreshNetwork(context);
		return isNetworkActive;
	}

	/**
	 * 获取代理
	 * 
	 * @return true 使用的是wap运营商网络代理
	 */
	public static boolean isWap() {
		// Any non-empty default proxy host counts as WAP.
		String host = Proxy.getDefaultHost();
		return !TextUtils.isEmpty(host);
	}

	/**
	 * 
	 * @param context
	 * 
	 * @return GROUP_NETTYPE中的一种
	 */
	public static int getGroupNetType(Context context) {
		// Checks run in order WiFi, 4G, 3G, 2G, and the first match wins. Example: cached apn
		// CTNET is not WiFi or 4G but is counted by is3G, giving GROUP_NETTYPE_3g (2). NO_NETWORK
		// and UNKNOWN fall through to GROUP_NETTYPE_UNKNOWN.
		return isWifi(context) ? GROUP_NETTYPE_WIFI
				: (is4G(context) ? GROUP_NETTYPE_4g : (is3G(context) ? GROUP_NETTYPE_3g 
						: (is2G(context) ? GROUP_NETTYPE_2g : GROUP_NETTYPE_UNKNOWN)));
	}

	/**
	 * @param context
	 * 
	 * @return 是否是WiFi网络
	 */
	public static boolean isWifi(Context context) {
		APN apn = getApn(context);
		return apn == APN.WIFI;
	}

	/**
	 * @param context
	 * 
	 * @return 是否是2G网络
	 */
	public static boolean is2G (Context context) {
		APN apn = getApn(context);
		// Only the GPRS/EDGE APNs of the two operators in getMobileNetInfo's first two branches
		// count as 2G.
		return (apn == APN.CMNET || apn == APN.CMWAP || apn == APN.UNINET || apn == APN.UNIWAP);
	}


	/**
	 * @param context
	 * 
	 * @return 是否是3G网络
	 */
	public static boolean is3G(Context context) {
		APN apn = getApn(context);
		return (apn == APN.CTWAP || apn == APN.CTNET || apn == APN.WAP3G || apn == APN.NET3G);
	}
	

	/**
	 * @param context
	 * 
	 * @return 是否是4G网络
	 */
	public static boolean is4G(Context context) {
		APN apn = getApn(context);
		return (apn == APN.WAP4G || apn == APN.NET4G);
	}

	/**
	 * 获取网络状态信息，没有网络会检测，返回NoNetWork
	 * 
	 * @param context
	 * 
	 * @return 网络信息
	 */
	public static NetInfo getNetInfo(Context context) {
		if (netInfo.apn == APN.UN_DETECT)
			refreshNetwork(context);
		return netInfo;
	}

	/**
	 * @param context
	 * 
	 * @return 获取网络状态，没有网络会检测，返回NoNetWork
	 */
	public static APN getApn(Context context) {
		return getNetInfo(context).apn;
	}


	/**
	 * The only way to pick up a connection change once a result is cached.
	 */
	public static void refreshNetwork(Context context) {
		netInfo = getNewNetInfo(context);
	}

	private static NetInfo getNewNetInfo(Context context) {

		NetInfo result = new NetInfo();

		NetworkInfo ni = null;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				ni = cm.getActiveNetworkInfo();
			}
			// With no active network, or one that is not available, detection ends at once with
			// NO_NETWORK and the flag set to false.
			if (ni != null && ni.isAvailable()) {
				isNetworkActive = true;
			} else {
				isNetworkActive = false;
				result.apn = APN.NO_NETWORK;
				return result;
			}
		} catch (Throwable e) {

		}

		// Reached when a network is available or when the lookup threw; the flag is true in both
		// cases.
		isNetworkActive = true;

		// ni is null here only when the lookup threw, and that case takes the mobile branch.
		if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
			result.apn = APN.WIFI;
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			try {
				if (wifiManager != null) {
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null) {
						result.bssid = wifiInfo.getBSSID();
						result.ssid = wifiInfo.getSSID();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			result = getMobileNetInfo(context);
		}
		return result;
	}

	private static NetInfo getMobileNetInfo(Context context) {
		NetInfo result = new NetInfo();
		// The proxy check selects the WAP or NET variant in every branch below.
		boolean isWap = isWap();
		result.isWap = isWap;

		final TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String networkOperator = mTelephonyManager.getNetworkOperator();
		result.networkOperator = networkOperator;

		int networkType = mTelephonyManager.getNetworkType();
		result.networkType = networkType;
		// The operator is decided first, then the radio type within it. Example: "46001" on HSPA
		// with no proxy gives the UNICOM branch and NET3G.
		int simOperator = getSimOperator(networkOperator);
		switch (simOperator) {
		case OPERATOR_CHINA_MOBILE:
			switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
				if (isWap) {
					result.apn = APN.CMWAP;
				} else {
					result.apn = APN.CMNET;
				}
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS: //3G
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP://3.5G
				if (isWap) {
					result.apn = APN.WAP3G;
				} else {
					result.apn = APN.NET3G;
				}
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:  // 4G网络
				if(isWap) {
					result.apn = APN.WAP4G;
				}else{
					result.apn = APN.NET4G;
				}
				break;
			default:
				if (isWap) {
					result.apn = APN.UNKNOW_WAP;
				} else {
					result.apn = APN.UNKNOWN;
				}
				break;
			}
			break;
		case OPERATOR_CHINA_UNICOM:
			switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
				if (isWap) {
					result.apn = APN.UNIWAP;
				} else {
					result.apn = APN.UNINET;
				}
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS: //3G
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP://3.5G
				if (isWap) {
					result.apn = APN.WAP3G;
				} else {
					result.apn = APN.NET3G;
				}
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:  // 4G网络
				if(isWap) {
					result.apn = APN.WAP4G;
				}else{
					result.apn = APN.NET4G;
				}
				break;
			default:
				if (isWap) {
					result.apn = APN.UNKNOW_WAP;
				} else {
					result.apn = APN.UNKNOWN;
				}
				break;
			}
			break;
		case OPERATOR_CHINA_TELECOM:
			switch (networkType) {
			// For this operator, EVDO maps to the 3G pair; unlisted types fall to CTWAP/CTNET,
			// which is3G also counts as 3G.
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				if (isWap) {
					result.apn = APN.WAP3G;
				} else {
					result.apn = APN.NET3G;
				}
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:  // 4G网络
				if(isWap) {
					result.apn = APN.WAP4G;
				}else{
					result.apn = APN.NET4G;
				}
				break;
			default:
				if (isWap) {
					result.apn = APN.CTWAP;
				} else {
					result.apn = APN.CTNET;
				}
				break;
			}
			break;
		// An unrecognised operator gives UNKNOWN or UNKNOW_WAP whatever the radio type, including
		// LTE.
		default:
			if (isWap) {
				result.apn = APN.UNKNOW_WAP;
			} else {
				result.apn = APN.UNKNOWN;
			}
			break;
		}

		return result;
	}

	/**
	 * Matches exact strings only; null or empty input, or any other code, returns
	 * OPERATOR_UNKNOWN.
	 */
	public static int getSimOperator(String networkOperator) {
		if (!TextUtils.isEmpty(networkOperator)) {
			if (networkOperator.equals("46000")
					|| networkOperator.equals("46002")
					|| networkOperator.equals("46007")) {
				return OPERATOR_CHINA_MOBILE;
			} else if (networkOperator.equals("46001")) {
				return OPERATOR_CHINA_UNICOM;
			} else if (networkOperator.equals("46003")) {
				return OPERATOR_CHINA_TELECOM;
			}
		}
		return OPERATOR_UNKNOWN;
	}

	/**
	 * Only the two accessors below touch this flag; detection never reads or sets it.
	 */
	private static boolean isHotSpotWifi = false;

	public static void setIsHotWifi(boolean isHotWifi) {
		isHotSpotWifi = isHotWifi;
	}

	public static boolean getIsHotWifi() {
		return isHotSpotWifi;
	}

	/**
	 * @param context
	 * @return true if airplane mode is on; false otherwise
	 */
	public static boolean IsAirModeOn(Context context) {

		// Reads 0 when the setting is absent, which counts as off.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) == 1;

	}

	/**
	 * Returns a level from 0 to 4 (five buckets of the RSSI); returns -1 when there is no WiFi
	 * manager or connection info, or when the lookup throws.
	 */
	public static int getWifiSignalStrength(Context context) {

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			try {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null) {
					return WifiManager.calculateSignalLevel(
							wifiInfo.getRssi(), 5);
				}
			} catch (Throwable e) {

			}
		}

		return -1;
	}

	/**
	 * Queries the system on every call and ignores the cache. If an exception is thrown, it is
	 * logged and the method returns true.
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			if (cm == null)
				return false;
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni == null || !ni.isAvailable()) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;

	}

}
