/*
 * Presenter that turns the home model's state into calls on the home view. Whether a device is
 * bound comes from UserBean, and the link state comes from the shared HomeManagerImp instance.
 * Connect requests pass straight to the model, and disclaimer agreement records consent before
 * showing the call dialog.
 */
package com.lanvofen.android.ym.mvp.parsenter;

import com.lanvofen.android.ym.entity.BtDevice;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.mvp.manager.HomeManager;
import com.lanvofen.android.ym.mvp.manager.HomeManagerImp;
import com.lanvofen.android.ym.mvp.view.HomeView;

public class HomeParsenterImp implements HomeParsenter {
    private HomeView mHomeView;
    private HomeManager mHomeManager;


    public HomeParsenterImp(HomeView mHomeView) {
        this.mHomeView = mHomeView;
        mHomeManager= HomeManagerImp.getInstance();
    }

    @Override
    public BtDevice getBindDecive() {
        // Returns the stored device only when one is bound but not connected, for the caller to
        // reconnect; unbound or connected both return null.
        BtDevice mBtDevice=null;
        BtDevice uBtDevice = UserBean.getInstance().getBindDeviceNotBt();
        if (uBtDevice==null){
            if (mHomeView!=null){
                mHomeView.showUnbind();
            }
        }else {
            String deviceName=uBtDevice.getNicname();
            if (mHomeManager.isConnected()){
                if (mHomeView!=null){
                    mHomeView.onConnected(deviceName);
                }
            }else {
                if (mHomeView!=null){
                    mHomeView.onConnectNone(deviceName);
                }
                mBtDevice=mHomeManager.getBindDevice();
            }
        }

        return mBtDevice;
    }

    @Override
    public boolean connectDevice(String address,boolean secure) {
        return mHomeManager.connDevice(address,secure);
    }

    @Override
    public void agreeDisclaime(String key) {
        mHomeManager.agreeDisclaime(key);
        // Unlike the other view calls here, this one does not check for a null view.
        mHomeView.showCallphoneDialog(key, mHomeManager.getPhoneNo(key));
    }

    @Override
    public void callAidPhone(String key) {
        if(mHomeView!=null)
        mHomeView.showCallphoneDialog(key, mHomeManager.getPhoneNo(key));
    }
}
