/*
 * Static helpers shared across the app: a build-mode flag, device checks that open the bind or
 * device-management screen when they fail, distance and date formatting, a password pattern check,
 * a great-circle distance, and screen or keyguard queries made through the App context. The device
 * checks read the device list of the UserBean singleton and the connection state of
 * HomeManagerImp, so their answer depends on those being filled first. checkDeviceConnected builds
 * on checkDeviceBinded, and the other methods stand alone.
 */
package com.lanvofen.android.ym.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.lanvofen.android.ym.activity.BindDeviceActivity;
import com.lanvofen.android.ym.activity.DeviceManagementActivity;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.mvp.manager.HomeManagerImp;
import com.lanvofen.android.quavator.App;

import java.math.BigDecimal;

/**
 * 全局帮助类
 */
public class Global {

    public static final String  HTTP_USER_AGENT         = "LLB/1.0.0";
    public static final String  QUA_HEADER_FULL         = "ALLB";
    public static final String  HTTP_UPLOADTOKEN_URL    = "http://dev-cms.example/cms/user/upUserInfo";
    public static final String  BUILD_NO                = "{BuildNo}";
    public static final String  RELEASE_DATE            = "{ReleaseDate}";
    public static final String xyOneKm = "<1";

    private static final String UN_DEFINED = "NA";
    /**
     * 应用状态
     */
    private enum AppStatus {
        /**
         * 开发
         */
        DEV,
        /**
         * 测试
         */
        TEST,
        /**
         * 灰度
         */
        GRAY,
        /**
         * 正式
         */
        OFFICIAL,
    }

    /**
     * 当前应用状态
     */
    public static final AppStatus APP_STATUS = AppStatus.DEV;
    /**
     * 是否输出日志
     */
    public static final boolean APP_LOG_DEBUG = isDev();

    /**
     * APP_LOG_DEBUG is computed from this during class initialisation, which works because
     * APP_STATUS is declared above it; if it were declared below, APP_STATUS would still be null
     * at that point and the flag would be false.
     */
    public static boolean isDev(){
        return APP_STATUS == AppStatus.DEV;
    }

    public enum LoginToast {
        /** 账号为空 */USERNAME_EMPTY,
        /** 账号长度不对 */USERNAME_FORMAT_ERROR,
        /** 密码为空 */PASSWORD_EMPTY,
        /** 密码长度不对 */PASSWORD_FORMAT_ERROR;
    }

    /**
     * 检测设备是否绑定并已连接
     */
    public static boolean checkDeviceConnected(Activity mActivity, DeviceManagementActivity.FromAction aciton){

        boolean isConnected = false;

        // Returns true only when a device is bound and HomeManagerImp reports a connection. Both
        // false outcomes also open a screen: an unbound device opens BindDeviceActivity through
        // checkDeviceBinded, and a bound but disconnected one opens DeviceManagementActivity with
        // the skip flag and the caller's action.
        if (checkDeviceBinded(mActivity)){

            if (!HomeManagerImp.getInstance().isConnected()) {
                Intent intent = new Intent(mActivity, DeviceManagementActivity.class);
                intent.putExtra(DeviceManagementActivity.EXTRA_FLAG, DeviceManagementActivity.FLAG_SKIP);
                intent.putExtra(DeviceManagementActivity.EXTRA_FROM, aciton);
                mActivity.startActivity(intent);
            } else {
                isConnected = true;
            }
        }

        return isConnected;
    }

    /**
     * A null or empty device list counts as unbound and starts BindDeviceActivity as a side
     * effect; isBindDevice makes the same test without navigating.
     */
    public static boolean checkDeviceBinded(Activity mActivity){

        boolean isBindDevice = false;

        if (UserBean.getInstance().deviceList != null && UserBean.getInstance().deviceList.size()>0){
            isBindDevice = true;
        }else {

            Intent intent = new Intent(mActivity, BindDeviceActivity.class);
            mActivity.startActivity(intent);
        }

        return isBindDevice;
    }

    public static boolean isBindDevice(){
        boolean isBindDevice = false;
        if (UserBean.getInstance().deviceList != null && UserBean.getInstance().deviceList.size()>0){
            isBindDevice = true;
        }
        return isBindDevice;
    }

    /**
     * 距离转换为公里
     */
    public static String getDistance(String distance) {

        // The "<1" default is also what comes back when parsing fails: for a null or "abc" input
        // the exception is caught, its stack trace printed and the default kept.
        String result = xyOneKm;

        try {
            // The input is taken in metres, so "1500" gives 1.5, while "999" gives 0.999, which is
            // under 1 and yields "<1".
            double km = Double.parseDouble(distance)/1000;
            if (km < 1){
                result = xyOneKm;
            }else {
                // Rounds half-up on the exact binary value of km. For example 2.25 is exact and
                // becomes 2.3.
                double rounded = new BigDecimal(km).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                // String.valueOf keeps a trailing ".0", so "12000" returns "12.0".
                result = String.valueOf(rounded);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 2017-8-2 16:01:09 -> 2017-8-2
     */
    public static String getYMD(String date){
        // Returns everything before the first space, or the input unchanged when it has none; a
        // null input throws inside the try and null is returned.
        String result = date;
        String split = " ";
        try {
            if (date.contains(split)){
               result = date.substring(0,date.indexOf(split));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 必须以英文和数字组合
     */
    public static boolean isSzAndZm(String result){

        // Accepts 6 to 12 ASCII letters or digits, and the two lookaheads reject strings made only
        // of digits or only of letters: "abc123" passes, "123456" and "abcdef" fail, and "ab12" is
        // too short.
        String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$";
        return !TextUtils.isEmpty(result)&&result.matches(regex);
    }

    /**
     *屏幕常亮
     */
    public static void keepScreenLongLight(Activity activity,boolean isOpenLight){
        Window window = activity.getWindow();
        if(isOpenLight){
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static boolean isScreenOn(){
        PowerManager powerManager = (PowerManager) App.self().getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

    public static boolean isLock(){
        KeyguardManager mKeyguardManager = (KeyguardManager) App.self().getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }


    /**
     * Haversine distance in metres on a sphere of radius 6378137 m, with longitude before latitude
     * in each pair of arguments. Example: equal longitudes and latitudes 0 and 1 give a =
     * 0.0174533 rad and about 111319.49 m.
     */
    public static double distanceBetween(double longitude1, double latitude1, double longitude2,double latitude2) {
        double Lat1 = rad(latitude1); // 纬度
        double Lat2 = rad(latitude2);
        double a = Lat1 - Lat2;//两点纬度之差
        double b = rad(longitude1) - rad(longitude2); //经度之差
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(Lat1) * Math.cos(Lat2)
                * Math.pow(Math.sin(b / 2), 2))) * 6378137.0;//地球半径
        // Rounds to four decimal places, a tenth of a millimetre.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }
}
