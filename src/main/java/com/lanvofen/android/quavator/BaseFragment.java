/*
 * Base fragment that keeps the host activity's screen-on setting in step with the Bluetooth
 * connection. It checks the state on create and again on every hide or show. Between those checks,
 * a receiver for the connected, disconnect and connect-none broadcasts updates the setting. The
 * receiver is registered on the host activity in onCreate and unregistered from it in onDestroy,
 * both through getActivity(), so both steps need the fragment attached.
 */
package com.lanvofen.android.quavator;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.lanvofen.android.ym.utils.Global;
import com.lanvofen.ym.bluetooth.center.BluetoothCenter;
import com.lanvofen.ym.bluetooth.center.BluetoothManager;

public class BaseFragment extends Fragment {
    protected boolean isHidden;
    /**
     * Set in onAttach; the rest of this class reads getActivity() instead.
     */
    protected android.app.Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // By onCreate the fragment is attached, so getActivity() is non-null here.
        registerRec();
        if (BluetoothManager.getInstance().getState() == BluetoothCenter.STATE_CONNECTED) {
            Log.e("testtest", "keepscreenLonglight true");
            Global.keepScreenLongLight(getActivity(), true);
        } else {
            Global.keepScreenLongLight(getActivity(), false);
            Log.e("testtest", "keepscreenLonglight false");
        }
    }

    private void registerRec() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanvofen.ym.bt.connected");
        filter.addAction("com.lanvofen.ym.bt.disconnect");
        filter.addAction("com.lanvofen.ym.bt.connectnone");

        App.registerOwnReceiver(getActivity(), mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must unregister from the same activity that registerRec used, or the platform throws
        // IllegalArgumentException.
        getActivity().unregisterReceiver(mReceiver);
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.lanvofen.ym.bt.connected".equals(action)) {
                Global.keepScreenLongLight(getActivity(), true);
            }
            if ("com.lanvofen.ym.bt.connectnone".equals(action) || "com.lanvofen.ym.bt.disconnect".equals(action)) {
                Global.keepScreenLongLight(getActivity(), false);
            }
        }
    };

    /**
     * Empty hook that subclasses override to refresh their views.
     */
    public void frushUI() {
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stores the latest visibility for subclasses. The connection state is re-read on both
        // hide and show.
        isHidden = hidden;
        if (BluetoothManager.getInstance().getState() == BluetoothCenter.STATE_CONNECTED) {
            Log.e("testtest", "keepscreenLonglight true");
            Global.keepScreenLongLight(getActivity(), true);
        } else {
            Global.keepScreenLongLight(getActivity(), false);
            Log.e("testtest", "keepscreenLonglight false");
        }
    }

}
