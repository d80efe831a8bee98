package com.lanvofen.android.ym.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvofen.android.ym.entity.UserBean;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.StandIns;
import testsupport.HostedApp;
import standin.backend.BackendServer;

/**
 * Every NetWorkManager method reaches a handler of the backend stand-in and gets a 200 answer
 * with the retCode the parsers look for (an address or a parameter name that does not match
 * would end in onFail or a non-zero retCode).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApp.class)
public class NetWorkManagerTest {

    private final List<String> failures = new ArrayList<>();
    private int pending;

    private RequestCallback expect(final String name, final int retCode) {
        pending++;
        return new RequestCallback() {
            @Override
            public void onSuccess(Object object) {
                pending--;
                try {
                    int got = new JSONObject((String) object).getInt("retCode");
                    if (got != retCode) {
                        failures.add(name + " retCode " + got + ": " + object);
                    }
                } catch (Exception e) {
                    failures.add(name + " not JSON: " + object);
                }
            }

            @Override
            public void onFail(ServerError error) {
                pending--;
                failures.add(name + " failed: " + error);
            }
        };
    }

    private void awaitAll() throws InterruptedException {
        for (int i = 0; i < 400 && pending > 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("answers missing", 0, pending);
        assertTrue(failures.toString(), failures.isEmpty());
    }

    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void everyMethodReachesTheBackend() throws Exception {
        StandIns.start();
        BackendServer backend = StandIns.backend();
        BackendServer.User user = backend.addUser("13600000001", "pass01");
        String uid = String.valueOf(user.id);
        UserBean.getInstance().userid = uid;
        NetWorkManager n = NetWorkManager.getInstance();

        // account: verify code, register, password, profile
        n.validatePhoneOrMail("13600000002", "2", "nwmtest", expect("validatePhoneOrMail", 0));
        awaitAll();
        String code = backend.getVerifyCode("13600000002");
        n.compareVerifyCode("13600000002", code, expect("compareVerifyCode", 0));
        awaitAll();
        n.regUser(map("phone", "13600000002", "verifyCode", code, "password", "pass02", "company", "jjx",
                "appPackName", "p"), expect("regUser", 0));
        n.updPassword(map("userId", uid, "oldPassword", "pass01", "newPassword", "pass03"), expect("updPassword", 0));
        n.getUserInfo(map("curSn", user.sn, "appPackName", "p"), expect("getUserInfo", 0));
        n.updateUserInfo(map("userId", uid, "carNum", "粤B00001", "carId", "1003", "appPackName", "p"),
                expect("updateUserInfo", 0));
        n.bindDevice(uid, "0a0b0c0d0e0f", "卫士", "13600000001", expect("bindDevice", 0));
        awaitAll();
        assertEquals("pass03", user.password);
        String sn = user.devices.get(0).get("sn").getAsString();

        // start-up data and catalogues
        n.getMarketActivity("p", expect("getMarketActivity", 0));
        n.queryCompanyActivity("p", expect("queryCompanyActivity", 0));
        n.queryList(expect("queryList", 0));
        n.checkPhoneModel(expect("checkPhoneModel", 0));
        n.getAdvertList(map("apppackname", "p"), expect("getAdvertList", 0));
        n.checkUpgrade(user.sn, "p", "213", expect("checkUpgrade", 0));
        n.uploadAppState(1, expect("uploadAppState", 0));
        n.queryResuceType(sn, expect("queryResuceType", 0));
        n.queryAlertStatusList(sn, expect("queryAlertStatusList", 0));
        n.queryUserResuceService(sn, expect("queryUserResuceService", 0));
        n.getBluetoothSetting(expect("getBluetoothSetting", 0));
        n.queryDeviceCategory("HEALTHLINK", expect("queryDeviceCategory", 0));
        n.getCarInfoList(expect("getCarInfoList", 0));
        n.getCarTypeList("华晨宝马", expect("getCarTypeList", 0));
        n.getCarNameList("宝马3系", expect("getCarNameList", 0));
        n.queryUserCarByUserId(uid, expect("queryUserCarByUserId", 0));
        n.queryNearby4s("22.54", "113.95", expect("queryNearby4s", 0));
        n.queryNearby4s("22.54", "113.95", "快修", expect("queryNearby4s+name", 0));
        n.addBehavior("1", 304L, expect("addBehavior", 0));
        n.queryAllCompanyInsuranceType(expect("queryAllCompanyInsuranceType", 0));

        // device reports, rescue, orders
        n.saveConnectRecord(uid, sn, "2026-01-01 08:00:00", "2026-01-01 09:00:00", expect("saveConnectRecord", 0));
        n.batchSaveConnectRecord("[{\"begintime\":\"a\",\"endtime\":\"b\",\"sn\":\"" + sn + "\",\"type\":1,\"userid\":1}]",
                expect("batchSaveConnectRecord", 0));
        n.batchUploadCrash(uid, sn, "[{\"ci\":\"80\",\"cnt\":\"1\",\"cs\":\"1\",\"eventid\":\"9\",\"createtime\":\"t\",\"status\":\"1\"}]",
                expect("batchUploadCrash", 0));
        n.sendSettingMsg(expect("sendSettingMsg", 0));
        n.sendResuce(uid, sn, "1", "13600000001", "22.5", "113.9", "深圳", "2026-01-01 10:00:00", "05",
                expect("sendResuce", 0));
        n.queryOrderList(uid, "ecall", "1", 0, 0, expect("queryOrderList", 0));
        n.saveInsurance("11", "21", "2026-01-01", "-1", "NO1", expect("saveInsurance", 0));
        n.updateInsurace("12", "22", "2026-02-01", "302", expect("updateInsurace", 0));
        n.saveEmergencyContact("王五", "13700000000", "1", expect("saveEmergencyContact", 0));
        awaitAll();
        int mine = 0;
        for (com.google.gson.JsonObject o : backend.orders) {
            mine += uid.equals(o.get("userid").getAsString()) ? 1 : 0;
        }
        assertEquals("the rescue order is kept", 1, mine);
        String contactId = user.contacts.get(0).get("id").getAsString();
        String maintainId = String.valueOf(user.id);

        n.queryMsgHelper(expect("queryMsgHelper", 0));
        n.updateCarMaintain(maintainId, "7500", expect("updateCarMaintain", 0));
        n.queryEmergencyContactList(expect("queryEmergencyContactList", 0));
        n.updateEmergencyContact(contactId, "王五", "13700000001", "2", expect("updateEmergencyContact", 0));
        awaitAll();
        n.delEmergencyContact(contactId, expect("delEmergencyContact", 0));
        n.uploadUnBindStatus(uid, sn, "7", "", "1", expect("uploadUnBindStatus", 0));
        n.unbindDevice(sn, expect("unbindDevice", 0));
        awaitAll();
        assertTrue(user.devices.isEmpty() && user.contacts.isEmpty());
        assertEquals("7500", user.carmaintain.get("maintainmileage").getAsString());
    }
}
