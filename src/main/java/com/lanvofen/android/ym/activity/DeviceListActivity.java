package com.lanvofen.android.ym.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.quavator.BaseActivity;
import com.lanvofen.tool.XLog;

/**
 * Lists the devices detected in the area after discovery. When a device is
 * chosen by the user, its MAC address is either sent back to the parent
 * Activity in the result Intent or used to start a connection from MainActivity.
 */
@SuppressLint("NewApi")
public class DeviceListActivity extends BaseActivity {

    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    /**
     * Only devices whose advertised name starts with this prefix are listed; unnamed devices are
     * dropped too (see the receiver).
     */
    private final String prefix = "UMS Android";
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    private static final String TAG = "DeviceListActivity";
    /**
     * True only while this screen is between onResume and onPause.
     */
    public static boolean isShow = false;
    private TextView tvLoading;
    /**
     * Whether the next discovery-finished event should update the loading text
     */
    private boolean isAuto = false;
    /**
     * Defaults to true when the extra is absent. True returns the picked address as the result;
     * false opens MainActivity and broadcasts a connect request.
     */
    private boolean isHomePageToNav;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_device_list);
        initTitleBar(R.string.bind_device);
        //来自主页面引导用户配对界面
        isHomePageToNav = getIntent().getBooleanExtra("IsHomePageToNav", true);
        
        // what 0 is the 60 s scan timeout. what 1 drives the dot animation and reschedules itself
        // every second until removed.
        mHandler =  new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what) {
                    case 0:
                        if (mBtAdapter != null) {
                            // Set before cancelling so the ACTION_DISCOVERY_FINISHED that follows
                            // updates the loading text.
                            isAuto = true;
                            // Stop discovery once the scan timeout has elapsed
                            mBtAdapter.cancelDiscovery();
                        }
                        break;
                    case 1:
                        StringBuffer sb = new StringBuffer();

                        // arg1 counts dots. The first message has arg1 0, so the text cycles "",
                        // ".", "..", "...", then at arg1 4 it shows "" and restarts at 1.
                        if (msg.arg1 > 3) {
                            sb.append("");
                            Message m =new Message();
                            m.what = 1;
                            m.arg1 = 1;
                            mHandler.sendMessageDelayed(m,1000);
                        } else {
                            for (int i=0;i <msg.arg1;i++) {
                                sb.append(".");
                            }
                            Message m =new Message();
                            m.what = 1;
                            m.arg1 = msg.arg1+1;
                            mHandler.sendMessageDelayed(m,1000);
                        }
                        // tvLoading is assigned in doDiscovery before the first what 1 message is
                        // queued.
                        tvLoading.setText(getResources().getString(R.string.title_other_devices_2,sb.toString()));
                        break;
                    default:
                        break;
                }
            }
        };

        // Initialize the button to perform device discovery
        Button scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (checkBle()) {
                    doDiscovery();
                }
            }
        });

        Button skipBtn = (Button) findViewById(R.id.menu_btn);
        // The jump button is created but kept invisible on this screen.
        skipBtn.setVisibility(View.INVISIBLE);
        skipBtn.setText(R.string.jump);
        skipBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext,MainActivity.class);
                startActivity(intent);

            }});
        // Initialize array adapters. One for already paired devices and
        // one for newly discovered devices
        ArrayAdapter<String> pairedDevicesArrayAdapter =
                new ArrayAdapter<String>(this, R.layout.device_name);
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

        // Find and set up the ListView for paired devices
        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedDevicesArrayAdapter);
        // mDeviceClickListener , for connect bt
        pairedListView.setOnItemClickListener(mDeviceClickListener);

        // Find and set up the ListView for newly discovered devices
        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        // mDeviceClickListener , for connect bt
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered under two filters; the single unregisterReceiver in
        // onDestroy removes both.
        this.registerReceiver(mReceiver, filter);

        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(mReceiver, filter);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        doDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
        // Stops the self-rescheduling dot loop so it does not keep running after destroy.
        mHandler.removeMessages(1);
        // Unregister broadcast listeners
        this.unregisterReceiver(mReceiver);
    }

    /**
     * Start device discover with the BluetoothAdapter
     */
    private void doDiscovery() {
        XLog.d(TAG, "doDiscovery()");
        // The gate checks the inherited mBluetoothAdapter, while discovery itself runs on
        // mBtAdapter.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            // Indicate scanning
            tvLoading = (TextView)findViewById(R.id.title_new_devices);
            tvLoading.setVisibility(View.VISIBLE);
            // Cleared when a running scan is cancelled, so its finished event does not end the dots
            // (that event only re-arms the flag); with none running, the next one ends the scan.
            isAuto = !mBtAdapter.isDiscovering();

            // If we're already discovering, stop it
            if (mBtAdapter.isDiscovering()) {
                mBtAdapter.cancelDiscovery();
            }
            // A rescan restarts the 60 s timeout and the dot animation from zero.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0 , 1000*60); // 60 sec
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1 ,1000);
            // Old results are dropped so the duplicate check in the receiver starts from an empty
            // list.
            if(mNewDevicesArrayAdapter!=null && mNewDevicesArrayAdapter.getCount()>=1){
                mNewDevicesArrayAdapter.clear();
                mNewDevicesArrayAdapter.notifyDataSetChanged();
            }
            // Request discover from BluetoothAdapter
            mBtAdapter.startDiscovery();
        }
    }

    /**
     * The on-click listener for all devices in the ListViews
     */
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            // Cancel discovery because it's costly and we're about to connect
            mBtAdapter.cancelDiscovery();

            try {
                // Get the device MAC address, which is the last 17 chars in the View
                String info = ((TextView) v).getText().toString();
                // Rows are "name\naddress", and a MAC in XX:XX:XX:XX:XX:XX form is 6*2 + 5 = 17
                // chars. Shorter text throws, the exception is caught below, and the screen stays
                // open.
                final String address = info.substring(info.length() - 17);
                if (isHomePageToNav){
                    // Create the result Intent and include the MAC address
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
                    setResult(Activity.RESULT_OK, intent);
                }else{ // 主页面直接绑定，并跳转到主显示页面
                    startActivity(new Intent(mContext,MainActivity.class));
                    // Broadcast the connect request after a short delay
                    new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            Intent intent = new Intent("com.lanvofen.ym.bt.startconnect");
                            // Despite the key name, the value is the MAC address.
                            intent.putExtra("BtDeviceName", address);
                            sendBroadcast(intent);
                        }
                    }.sendEmptyMessageDelayed(0, 1500);
                }

                // Reached in both branches; skipped only when an exception is thrown above.
                finish();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };

    /**
     * The BroadcastReceiver that listens for discovered devices and
     * changes the loading text when discovery is finished
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (null == device) {
                	return;
                }
                if (TextUtils.isEmpty(device.getName()) || !device.getName().startsWith(prefix)) {
                	return;
                }
                // Duplicate check: a device is skipped if any existing row already contains its
                // address.
                int count = mNewDevicesArrayAdapter.getCount();
                for (int i=0; i<count; i++) {
                	String row = mNewDevicesArrayAdapter.getItem(i);
                	if (row.contains(device.getAddress()))
                		return;
                }

                // Hides the "none found" text as soon as one matching device is listed.
                findViewById(R.id.tv_none_found).setVisibility(View.GONE);
                if (TextUtils.isEmpty(device.getName())) {
                    mNewDevicesArrayAdapter.add("\n" + device.getAddress());
                } else {
                    mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                }

                // When discovery is finished, change the loading text
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // The finished event of a scan doDiscovery cancelled only sets isAuto. Only a later
                // one, or the timeout, stops the dots and shows the final text.
                if(isAuto){
                    mHandler.removeMessages(1);
                    tvLoading.setText(R.string.title_other_devices);
                    // "None found" is shown only when the scan ended with no matching device.
                    if (mNewDevicesArrayAdapter.getCount() == 0) {
                        findViewById(R.id.tv_none_found).setVisibility(View.VISIBLE);
                    }
                }
                isAuto =true;
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        isShow = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShow = false;
    }
}
