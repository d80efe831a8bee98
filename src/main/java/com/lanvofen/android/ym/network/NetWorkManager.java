/*
 * Sends all of the app's server calls through one lazily created instance. Each public method
 * builds a string map with map, adds userId and sn from UserBean where the request needs them, and
 * passes the verb, full address, map and callback to RequestExecutor. get and post differ only in
 * the verb; upload is the only method that uses the multipart call. The base address is read again
 * on every request, so a change to the system property applies from the next call.
 */
package com.lanvofen.android.ym.network;

import android.os.Build;

import com.lanvofen.android.ym.entity.UserBean;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.RequestExecutor;

import java.util.HashMap;

/**
 * Every call to the app's server. Each method builds the address and the parameters and hands
 * them to RequestExecutor; the callback gets the raw answer text (or a ServerError) on the main
 * thread, after the method has returned. The server's address is the system property
 * ymjjx.backend.url when set, else BASE_URL.
 */
public class NetWorkManager {
    /**
     * Used when ymjjx.backend.url is unset; it already ends in a slash, so getBaseUrl returns it
     * unchanged.
     */
    public static final String BASE_URL = "http://127.0.0.1:18080/";
    private static final String GET = "GET";
    private static final String POST = "POST";

    private static NetWorkManager sInstance;

    /**
     * synchronized makes the null check and the creation a single step, so two threads calling at
     * once still share one instance.
     */
    public static synchronized NetWorkManager getInstance() {
        if (sInstance == null) {
            sInstance = new NetWorkManager();
        }
        return sInstance;
    }

    private NetWorkManager() {
    }

    public static String getBaseUrl() {
        // Reads the property on every call instead of caching it. The trailing slash matters
        // because paths such as market/activity have no leading slash; without it, a base ending
        // in :8080 would join as :8080market/activity.
        String base = System.getProperty("ymjjx.backend.url", BASE_URL);
        return base.endsWith("/") ? base : base + "/";
    }

    /** key, value, key, value... into a map. */
    private static HashMap<String, String> map(String... kvs) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Walks the arguments in pairs; the bound i + 1 < length drops a trailing key that has no
        // value, so map("a","1","b") gives {a=1}. A repeated key keeps its last value, and a null
        // value is stored as null.
        for (int i = 0; i + 1 < kvs.length; i += 2) {
            params.put(kvs[i], kvs[i + 1]);
        }
        return params;
    }

    private static String userId() {
        // Read from the UserBean singleton at call time, so each request carries whatever userid
        // holds at that moment.
        return UserBean.getInstance().userid;
    }

    private static String sn() {
        // Also read from UserBean on every request, through getBindDeviceSnNotBt.
        return UserBean.getInstance().getBindDeviceSnNotBt();
    }

    /**
     * Joins getBaseUrl and path directly, so a path starting with a slash would produce a double
     * slash.
     */
    private void get(String path, HashMap<String, String> params, RequestCallback cb) {
        RequestExecutor.httpRequest(GET, getBaseUrl() + path, params, null, cb);
    }

    private void post(String path, HashMap<String, String> params, RequestCallback cb) {
        RequestExecutor.httpRequest(POST, getBaseUrl() + path, params, null, cb);
    }

    // ---- start-up data ----

    public void getMarketActivity(String packName, RequestCallback cb) {
        get("market/activity", map("apppackname", packName), cb);
    }

    public void queryCompanyActivity(String packName, RequestCallback cb) {
        get("market/company", map("apppackname", packName), cb);
    }

    /**
     * Sends an empty map rather than null, as the other parameterless queries do.
     */
    public void queryList(RequestCallback cb) {
        get("menu/list", map(), cb);
    }

    /**
     * Sends the handset's model and manufacturer from android.os.Build, so the answer depends on
     * the device and not on any argument.
     */
    public void checkPhoneModel(RequestCallback cb) {
        get("phone/model", map("model", Build.MODEL, "brand", Build.MANUFACTURER), cb);
    }

    public void getAdvertList(HashMap<String, String> params, RequestCallback cb) {
        get("advert/list", params, cb);
    }

    /**
     * Takes sn as an argument instead of reading UserBean, so the caller chooses which device the
     * check is for.
     */
    public void checkUpgrade(String sn, String packName, String versionCode, RequestCallback cb) {
        get("app/upgrade", map("sn", sn, "apppackname", packName, "versionCode", versionCode), cb);
    }

    public void uploadAppState(int state, RequestCallback cb) {
        // userId and sn come from UserBean at call time; state is sent as decimal text, so 2
        // becomes "2".
        post("app/state", map("userId", userId(), "sn", sn(), "state", String.valueOf(state)), cb);
    }

    // ---- account ----

    public void validatePhoneOrMail(String phone, String type, String account, RequestCallback cb) {
        post("user/verifyCode", map("phone", phone, "type", type, "account", account), cb);
    }

    public void compareVerifyCode(String phone, String code, RequestCallback cb) {
        post("user/compareVerifyCode", map("phone", phone, "verifyCode", code), cb);
    }

    public void regUser(HashMap<String, String> params, RequestCallback cb) {
        post("user/register", params, cb);
    }

    public void updPassword(HashMap<String, String> params, RequestCallback cb) {
        post("user/password", params, cb);
    }

    public void getUserInfo(HashMap<String, String> params, RequestCallback cb) {
        get("user/info", params, cb);
    }

    public void updateUserInfo(HashMap<String, String> params, RequestCallback cb) {
        post("user/update", params, cb);
    }

    public void sendFeedback(String content, RequestCallback cb) {
        post("user/feedback", map("userId", userId(), "content", content), cb);
    }

    /** Sends the file at localPath as multipart part "f"; the answer holds its address as "url". */
    public void upload(String type, String localPath, String userid, RequestCallback cb) {
        // The map carries the local path under "f" together with type and userId; the name passed
        // first is derived from localPath by RequestExecutor.getFileName.
        HashMap<String, String> params = map("f", localPath, "type", type, "userId", userid);
        RequestExecutor.makeUploadFileRequest(RequestExecutor.getFileName(localPath),
                getBaseUrl() + "upload", params, cb);
    }

    // ---- devices ----

    public void bindDevice(String userid, String mac, String nickname, String phone, RequestCallback cb) {
        // Every value comes from the arguments, not from UserBean, so this call does not depend on
        // UserBean's current state.
        post("device/bind", map("userId", userid, "mac", mac, "nickName", nickname, "phone", phone), cb);
    }

    public void unbindDevice(String sn, RequestCallback cb) {
        // sn comes from the argument but userId comes from UserBean, so the device named can
        // differ from the one sn() would return.
        post("device/unbind", map("userId", userId(), "sn", sn), cb);
    }

    public void uploadUnBindStatus(String userid, String sn, String msgSerialNumber, String remark,
                                   String code, RequestCallback cb) {
        post("device/unbindStatus", map("userId", userid, "sn", sn, "msgSerialNumber", msgSerialNumber,
                "remark", remark, "code", code), cb);
    }

    public void queryDeviceCategory(String category, RequestCallback cb) {
        get("device/category", map("category", category), cb);
    }

    public void saveConnectRecord(String userid, String sn, String begintime, String endtime,
                                  RequestCallback cb) {
        post("device/connectRecord", map("userId", userid, "sn", sn, "begintime", begintime,
                "endtime", endtime), cb);
    }

    /**
     * json is one prebuilt string sent under the key "json"; this method neither builds nor checks
     * it.
     */
    public void batchSaveConnectRecord(String json, RequestCallback cb) {
        post("device/connectRecords", map("json", json), cb);
    }

    public void getBluetoothSetting(RequestCallback cb) {
        get("device/btSetting", map(), cb);
    }

    public void queryAlertStatusList(String sn, RequestCallback cb) {
        get("device/alertStatus", map("sn", sn), cb);
    }

    public void batchUploadCrash(String userid, String sn, String json, RequestCallback cb) {
        post("device/crash", map("userId", userid, "sn", sn, "json", json), cb);
    }

    public void sendSettingMsg(RequestCallback cb) {
        post("device/settingMsg", map("userId", userId(), "sn", sn()), cb);
    }

    // ---- rescue ----

    public void queryResuceType(String sn, RequestCallback cb) {
        get("rescue/types", map("sn", sn), cb);
    }

    public void queryUserResuceService(String sn, RequestCallback cb) {
        get("rescue/services", map("sn", sn), cb);
    }

    public void sendResuce(String userid, String sn, String rescuetypeid, String phone, String lat,
                           String lon, String address, String calltime, String type, RequestCallback cb) {
        // Sends nine fields in one map. The keys here are lowercase userid and phoneno, unlike the
        // userId used by most other calls, and the server receives them exactly as written.
        post("rescue/send", map("userid", userid, "sn", sn, "rescuetypeid", rescuetypeid, "phoneno", phone,
                "lat", lat, "lon", lon, "address", address, "calltime", calltime, "type", type), cb);
    }

    /**
     * curPage and pageSize are turned into text; for example, page 2 with 10 per page sends
     * curPage=2 and pageSize=10.
     */
    public void queryOrderList(String userid, String ordertype, String flag, int curPage, int pageSize,
                               RequestCallback cb) {
        get("order/list", map("userid", userid, "ordertype", ordertype, "flag", flag,
                "curPage", String.valueOf(curPage), "pageSize", String.valueOf(pageSize)), cb);
    }

    // ---- cars, shops, insurance ----

    public void queryUserCarByUserId(String userid, RequestCallback cb) {
        get("car/user", map("userId", userid), cb);
    }

    public void getCarInfoList(RequestCallback cb) {
        get("car/brands", map(), cb);
    }

    public void getCarTypeList(String carFactory, RequestCallback cb) {
        get("car/types", map("carfactory", carFactory), cb);
    }

    public void getCarNameList(String carType, RequestCallback cb) {
        get("car/names", map("cartype", carType), cb);
    }

    public void queryNearby4s(String lat, String lon, RequestCallback cb) {
        get("shop/nearby4s", map("lat", lat, "lon", lon), cb);
    }

    /**
     * This overload adds partnername and goes to shop/nearby instead of shop/nearby4s; Java picks
     * it by the number of arguments.
     */
    public void queryNearby4s(String lat, String lon, String partnername, RequestCallback cb) {
        get("shop/nearby", map("lat", lat, "lon", lon, "partnername", partnername), cb);
    }

    public void addBehavior(String status, long id, RequestCallback cb) {
        // id is a long sent as decimal text, and userId comes from UserBean.
        post("shop/behavior", map("userId", userId(), "status", status, "id", String.valueOf(id)), cb);
    }

    public void queryAllCompanyInsuranceType(RequestCallback cb) {
        get("insurance/companies", map(), cb);
    }

    /**
     * Builds the six-entry map shared by saving and updating insurance. It returns a mutable
     * HashMap so that saveInsurance can add insuranceno to it afterwards.
     */
    private static HashMap<String, String> insurance(String compulsoryCompanyTypeId,
                                                     String commercialCompanyTypeId, String effectivedate,
                                                     String partnerid) {
        return map("userId", userId(), "sn", sn(),
                "compulsoryCompanyTypeId", compulsoryCompanyTypeId,
                "commercialCompanyTypeId", commercialCompanyTypeId, "effectivedate", effectivedate,
                "partnerid", partnerid);
    }

    public void saveInsurance(String compulsoryCompanyTypeId, String commercialCompanyTypeId,
                              String effectivedate, String partnerid, String insuranceno, RequestCallback cb) {
        HashMap<String, String> params = insurance(compulsoryCompanyTypeId, commercialCompanyTypeId,
                effectivedate, partnerid);
        // Adding insuranceno is the only difference from updateInsurace; both post to
        // insurance/save.
        params.put("insuranceno", insuranceno);
        post("insurance/save", params, cb);
    }

    public void updateInsurace(String compulsoryCompanyTypeId, String commercialCompanyTypeId,
                               String effectivedate, String partnerid, RequestCallback cb) {
        // Same path and shared map as saveInsurance, but without insuranceno.
        post("insurance/save", insurance(compulsoryCompanyTypeId, commercialCompanyTypeId, effectivedate,
                partnerid), cb);
    }

    public void queryMsgHelper(RequestCallback cb) {
        get("remind/list", map("userId", userId(), "sn", sn()), cb);
    }

    public void updateCarMaintain(String id, String maintainmileage, RequestCallback cb) {
        // maintainmileage is passed on as given; nothing here checks that it is numeric.
        post("remind/maintain", map("userId", userId(), "id", id, "maintainmileage", maintainmileage), cb);
    }

    // ---- emergency contacts ----

    public void queryEmergencyContactList(RequestCallback cb) {
        get("contact/list", map("userId", userId()), cb);
    }

    public void saveEmergencyContact(String name, String phone, String relationship, RequestCallback cb) {
        // relationship is sent as the string passed in, with no range check here.
        post("contact/save", map("userId", userId(), "name", name, "phone", phone,
                "relationship", relationship), cb);
    }

    public void updateEmergencyContact(String id, String name, String phone, String relationship,
                                       RequestCallback cb) {
        // Needs the contact's id, which saveEmergencyContact does not take.
        post("contact/update", map("userId", userId(), "id", id, "name", name, "phone", phone,
                "relationship", relationship), cb);
    }

    public void delEmergencyContact(String id, RequestCallback cb) {
        // Deletes by id, sent together with the userId from UserBean.
        post("contact/delete", map("userId", userId(), "id", id), cb);
    }
}
