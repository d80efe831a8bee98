/*
 * Static helpers for package metadata, MD5 and hex strings, reading a JSON config file into a map,
 * checking the active network, stripping whitespace and building a local download path from a url.
 * The methods keep no state and do not call one another, except getFilePath, which names the file
 * with getFileName. The KEY_ constants are the map keys that parseConfigFile writes its values
 * under.
 */
package com.lanvofen.commcenter.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Utils {

    public static final String TOKEN = "token";

    /*
     * 网关checkIn地址
     */
    public static String KEY_CHECKIN_IP = "ACCESS_IP";

    public static String KEY_FILE_IP = "FILE_IP";

    public static String KEY_BIZ_TOKENKEY = "BIZ_TOKENKEY";

    public static String KEY_SENDMSG_IP = "SENDMSG_IP";

    public static String KEY_SENDMSG_TOKENKEY = "MSG_TOKENKEY";

    /** 消息接入地址信息 */
    public static String KEY_SOCKET_IP = "SOCKET_IP";

    public static String KEY_SOCKET_PORT = "SOCKET_PORT";

    public static String DEFUALT_SOCKET_IP = "192.168.1.0";

    public static String DEFUALT_SOCKET_PORT = "8080";

    /**
     * 获取版本信息
     * 
     * @param context
     * @param lable 版本名前缀
     * @return 版本名
     */
    public static String getAppVersionName(Context context, String lable) {
        // Starts empty, so a failed lookup returns "" unless versionName was already set before
        // the exception.
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            int versionCode = pi.versionCode;
            // A missing or empty version name returns "" at once, and the prefix is not applied.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
            // With a prefix, the result is the prefix joined to the version name, e.g. lable "V"
            // and version "1.2" give "V1.2". Without one, the version code is only logged.
            if (lable != null) {
                versionName = lable + versionName;
            } else {
                CommCenterLog.e("VersionCode:", versionCode + "");
            }
        } catch (Exception e) {
            CommCenterLog.e("VersionInfo", e.toString());
        }
        return versionName;
    }

    /**
     * 获取包名
     * 
     * @param context
     * @return 包名
     */
    public static String getAppPackName(Context context) {
        String packName = null;
        try {
            if (context != null) {
                packName = context.getPackageName();
            }
            return packName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取MD5字符串
     * 
     * @param source 输入字符串
     * @return MD5字符串
     */
    public static String getMD5Str(String source, int startIndex, int endIndex) {
        MessageDigest messageDigest = null;
        StringBuffer md5StrBuff = new StringBuffer();
        String md5 = "";
        // A null source gives "" and no digest is computed.
        if (source == null) {
            return md5;
        }
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(source.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // MD5 always yields 16 bytes, so the buffer below ends up with 32 lowercase hex
        // characters.
        byte[] byteArray = messageDigest.digest();
        for (int i = 0; i < byteArray.length; i++) {
            // A byte below 0x10 gives a single hex digit, so it is padded with "0". For example
            // 0x0A becomes "0a", which keeps every byte at two characters.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        // The indices select from the 32-character hex string, so they must satisfy 0 <=
        // startIndex <= endIndex <= 32. For example (8, 24) returns the middle 16 characters.
        md5 = md5StrBuff.substring(startIndex, endIndex).toString();

        return md5;
    }

    /**
     * 解析配置文件
     * 
     * @param file
     * @return 配置项，解析失败时为null
     */
    public static HashMap<String, String> parseConfigFile(File file) {



        try {
            HashMap<String, String> dataMap = new HashMap<String, String>();
            StringBuffer sb = new StringBuffer("");
            FileReader freader = new FileReader(file);
            BufferedReader br = new BufferedReader(freader);
            String line = "";
            // Lines are joined with no separator, so the JSON text must not depend on its line
            // breaks.
            line = br.readLine();
            while (line != null) {
                sb.append(line);
                line = br.readLine();
            }
            br.close();
            String dataStr = sb.toString();
            // A missing file, a read error or invalid JSON lands in the catch, and the method
            // returns null instead of a map.
            JSONObject jObject = new JSONObject(dataStr);
            if (jObject.has("checkInIp")) {
                dataMap.put(KEY_CHECKIN_IP, jObject.getString("checkInIp"));
            }
            if (jObject.has("bizTokenkey")) {
                dataMap.put(KEY_BIZ_TOKENKEY, jObject.getString("bizTokenkey"));
            }

            if (jObject.has("fileIp")) {
                dataMap.put(KEY_FILE_IP, jObject.getString("fileIp"));
            }
            if (jObject.has("sendMsgIp")) {
                dataMap.put(KEY_SENDMSG_IP, jObject.getString("sendMsgIp"));
            }
            if (jObject.has("msgTokenkey")) {
                dataMap.put(KEY_SENDMSG_TOKENKEY, jObject.getString("msgTokenkey"));
            }
            // Only these five fields are copied, each under its KEY_ constant. A field absent from
            // the JSON is absent from the map, so an empty object gives an empty map.
            return dataMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 进行操作之前先判断网络是否连接
     * 
     * @param context
     * @return true\false
     */
    public static boolean isNetworkAvailable(Context context) {

        if (context == null) {
            CommCenterLog.i("Utils", "isNetworkAvailable context == null");
            return false;
        }
        try {
            ConnectivityManager connectivityManager =

            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Without an active network, or when it reports unavailable, the result is false.
            if ((networkInfo == null) || (!networkInfo.isAvailable())) {
                CommCenterLog.i("Utils", "网络不可用！！！");
                return false;
            }

            CommCenterLog.i("Utils", "网络可用");

            // The type and state checks below only choose a log message. Any active, available
            // network returns true, whether it is connected or not.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    CommCenterLog.i("Utils", "当前是WIFI网络");
                }
                return true;

            }


            if ((networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    && (networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
                CommCenterLog.i("Utils", "当前是3G网络");
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the system service call throws.
        return false;
    }

    /**
     * 去除Json字符串中的换行符以及空格
     * 
     * @param str
     * @return 去除空白后的字符串
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // The first alternative, \s*, already covers tabs, carriage returns and newlines. The
            // result is the input with all whitespace removed, e.g. "{ \"a\" :\n1 }" becomes
            // "{\"a\":1}". A null input gives "".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * getFilePath 获取文件本地保存路径
     * 
     * @param url
     * @return: String
     */
    public static String getFilePath(final String url) {
        // The path is the external storage root, then "/.apptore/download/", then the name from
        // getFileName.
        StringBuilder bf = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
        bf.append("/.apptore/download/").append(getFileName(url));
        return bf.toString();
    }

    /**
     * getFileName 获取文件名
     * 
     * @param url
     * @return: String
     */
    public static String getFileName(final String url) {

        // The name is the decimal String.hashCode of the url, e.g. "a" gives "97". It can be
        // negative, and two different urls can share a name.
        return String.valueOf(url.hashCode());
    }

    /**
     * bytesToHexString 工具方法，将字节转换成16进制
     * 
     * @param bArray
     * @return: String
     */
    public static final String bytesToHexString(byte[] bArray) {
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            // Pads single-digit bytes with a leading zero and uppercases the rest, so {0x0A, 0xFF}
            // gives "0AFF".
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }
}
