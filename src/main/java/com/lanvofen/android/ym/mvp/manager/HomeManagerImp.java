/*
 * Single shared implementation of the home model that keeps the bound device and disclaimer
 * consent in SharedPreferences through SPUtils, and delegates connection work to the
 * BluetoothManager singleton. Binding saves the device's name and converted address, then sends
 * one packet over the Bluetooth link. Reading the binding rebuilds a BtDevice from those stored
 * strings. Connection state is read fresh from BluetoothManager on each call rather than cached
 * here.
 */
package com.lanvofen.android.ym.mvp.manager;

import com.lanvofen.android.ym.entity.BtDevice;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.utils.SPUtils;
import com.lanvofen.android.quavator.App;
import com.lanvofen.ym.bluetooth.center.BluetoothCenter;
import com.lanvofen.ym.bluetooth.center.BluetoothManager;
import com.lanvofen.ym.bluetooth.dataoperate.PacketManager;

public class HomeManagerImp implements HomeManager {

    private static HomeManagerImp instance=null;

    private HomeManagerImp (){

    }

    /**
     * Lazily creates the instance on first call with no locking, so it is meant to be reached from
     * one thread.
     */
    public static HomeManagerImp getInstance(){
        if (instance==null){
            instance=new HomeManagerImp();
        }
        return instance;
    }

    @Override
    public BtDevice getBindDevice() {
        // A new object is built on every call; if nothing was ever saved, its fields hold whatever
        // SPUtils returns for missing keys.
        BtDevice mDevice=new BtDevice();

        mDevice.setAndroidAddress(SPUtils.getStringValue(App.self(), "BindDeviceMac"));
        mDevice.setNicname(SPUtils.getStringValue(App.self(), "BindDeviceName"));
        return mDevice;
    }

    @Override
    public boolean connDevice(String address,boolean secure) {
        // The caller's address is converted through UserBean before connecting, while the saved
        // address was converted with getCompAdress, so the two forms are not interchangeable.
        String connAddresss = UserBean.getInstance().getConnAddress(address);
        BluetoothManager.getInstance().connectDevice(connAddresss,secure);
        // Always true: the attempt is only started here, and success or failure surfaces through
        // BluetoothManager's state.
        return true;
    }

    private void saveDeviceInfo(BtDevice mDevice){
        if (mDevice==null){
            SPUtils.put(App.self(), "BindDeviceMac", "");
            SPUtils.put(App.self(), "BindDeviceName", "");
        }else {
            SPUtils.put(App.self(),"BindDeviceMac", UserBean.getInstance().getCompAdress(mDevice.getAndroidAddress()));
            SPUtils.put(App.self(), "BindDeviceName", mDevice.getNicname());
        }
    }

    @Override
    public void saveBindDevice(BtDevice mDevice) {
        if (mDevice!=null){
            saveDeviceInfo(mDevice);
            // Built with fixed arguments and sent right after saving, so the stored binding is
            // written even if the send does not reach the device.
            byte[] sendMes = PacketManager.getInstance().mqttConnect((byte)0x48,(byte)0x02,"012345AB",0x7fffffff,12345678L);
            BluetoothManager.getInstance().sendMessage(sendMes);
        }
    }

    // state 3: connected
    @Override
    public boolean isConnected() {
        return BluetoothManager.getInstance().getState()==BluetoothCenter.STATE_CONNECTED;
    }

    // state 0: none
    public boolean isBtNone(){
        return BluetoothManager.getInstance().getState()==BluetoothCenter.STATE_NONE;
    }

    @Override
    public String getPhoneNo(String key) {
        return App.self().getResucePhone(key);
    }

    @Override
    public void agreeDisclaime(String key) {
        // Consent is scoped per key and per user; key "sos" with userid "42" writes
        // "AgreeDisclaime_sos_42" = true.
        SPUtils.put(App.self(),"AgreeDisclaime_"+key+"_"+ UserBean.getInstance().userid,true);
    }

    @Override
    public boolean getDiscalimeState(String key) {
        // Same key layout as agreeDisclaime; defaults to false when this user has never agreed for
        // this key.
        return SPUtils.getBooleanValue(App.self(), "AgreeDisclaime_"+key+"_"+ UserBean.getInstance().userid,false);
    }
}
