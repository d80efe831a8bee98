/*
 * Shows the user's bound devices from the shared UserBean deviceList and marks the row whose
 * address matches the currently connected device. Each onResume asks the server for the bindings
 * and then redraws, switching between the list and an empty-state layout. The top-right button
 * either opens DeviceListActivity to add a device or, in skip mode, broadcasts a continue action
 * and closes. A receiver registered in onCreate and removed in onDestroy redraws rows on connect
 * and disconnect broadcasts.
 */
package com.lanvofen.android.ym.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.adapter.CommonAdapter;
import com.lanvofen.android.ym.adapter.ViewHolder;
import com.lanvofen.android.ym.entity.BtDevice;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.mvp.manager.HomeManagerImp;
import com.lanvofen.android.ym.network.OnNetDataCallback;
import com.lanvofen.android.ym.view.swipelistview.SwipeMenuListView;
import com.lanvofen.android.quavator.App;
import com.lanvofen.android.quavator.BaseActivity;

import java.util.List;

/**
 * 设备管理
 */
public class DeviceManagementActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Read from EXTRA_FLAG with a default of 0; only FLAG_SKIP switches the top-right button into
     * skip mode.
     */
    private int mFlag;
    public static final int FLAG_SKIP = 111;
    public static final String EXTRA_FLAG = "extra_flag";

    private CommonAdapter<BtDevice> mAdapter;
    private SwipeMenuListView mSwipeListView;
    private LinearLayout unbindLayout;
    private Button btnAddDevice;
    public static final String EXTRA_FROM = "extra_from";
    private FromAction action;
    /**
     * Received through EXTRA_FROM and passed on unchanged in the skip broadcast.
     */
    public enum FromAction{ACCIDENT_ASSISTANT,INFO_REMIND_ASSISTANT,MAINTENANCE,FOUND,ECALL,FAMILY_RESCUE,MINE_REMIND_ASSISTANT}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_management);
        initTitleBar(R.string.my_device);
        initView();
        initAdapter();
        registerRec();
    }

    private void initView() {
        // Stays null when the caller gave no EXTRA_FROM, and the skip broadcast then carries null.
        action = (FromAction) getIntent().getSerializableExtra(EXTRA_FROM);
        unbindLayout = (LinearLayout)findViewById(R.id.ll_unbind_layout);
        mSwipeListView = (SwipeMenuListView) findViewById(R.id.device_management_listview);
        mSwipeListView.setOnItemClickListener(this);
        findViewById(R.id.btn_unbind_s).setOnClickListener(this);
        findViewById(R.id.tv_unbind_s).setOnClickListener(this);

        mFlag =  getIntent().getIntExtra(EXTRA_FLAG, 0);
        btnAddDevice = (Button) findViewById(R.id.menu_btn);
        updateRightBtnView();
    }

    /**
     * 更新右功能按钮
     */
    private void updateRightBtnView(){
        // In add mode the button becomes a square icon, with the ic_button_size dimension used for
        // both width and height.
        if(mFlag != FLAG_SKIP){
            btnAddDevice.setVisibility(View.VISIBLE);
            btnAddDevice.setBackgroundResource(R.drawable.ic_add_bg);
            int size = getResources().getDimensionPixelSize(R.dimen.ic_button_size);
            btnAddDevice.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            btnAddDevice.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Launch the DeviceListActivity to see devices and do scan
                    Intent intent = new Intent(DeviceManagementActivity.this, DeviceListActivity.class);
                    // With false, DeviceListActivity opens MainActivity and broadcasts the connect
                    // request instead of returning a result.
                    intent.putExtra("IsHomePageToNav",false);//false标识来自adddevice 否则来自搜索页面的连接引导
                    startActivity(intent);
                }
            });
        }else{//引导过来的跳过功能
            // Skip mode sets only the text and listener. Because mFlag never changes after
            // initView, later calls from the receiver keep the same mode.
            btnAddDevice.setVisibility(View.VISIBLE);
            btnAddDevice.setText(R.string.jump);
            btnAddDevice.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("com.lanvofen.android.ym.ACTION_CONTINUE_CLICK");
                    intent.putExtra(EXTRA_FROM,action);
                    // Sent before finish, so whoever handles the continue action learns which
                    // FromAction led here.
                    sendBroadcast(intent);
                    finish();
                }
            });
        }
    }

    private void registerRec() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanvofen.ym.bt.connected");
        filter.addAction("com.lanvofen.ym.bt.disconnect");
        registerReceiver(mReceiver, filter);
    }

    private void getUserDeviceList(){
        // Looks up the bindings for the current user's sn. The rows come from UserBean's
        // deviceList, not from the returned list.
        App.self().queryDeviceBind(UserBean.getInstance().sn, new OnNetDataCallback(){

            @Override
            public void onResult(Object obj) {
                @SuppressWarnings("unchecked")
                List<BtDevice> list = (List<BtDevice>) obj;
                // On a null result nothing is redrawn, and the visibility chosen earlier stays in
                // place.
                if(list != null){
                    mAdapter.notifyDataSetChanged();
                    isShowUnbindLayout();
                }
            }
        });
    }

    /**
     * A null or empty deviceList shows the unbind layout and hides the list. One or more entries
     * do the reverse.
     */
    private void isShowUnbindLayout() {
        if(UserBean.getInstance().deviceList != null && UserBean.getInstance().deviceList.size()>0){
            unbindLayout.setVisibility(View.GONE);
            mSwipeListView.setVisibility(View.VISIBLE);
        }else{
            unbindLayout.setVisibility(View.VISIBLE);
            mSwipeListView.setVisibility(View.GONE);
        }
    }

    private void initAdapter() {
        // Runs before the adapter exists, so the correct empty state shows before the first server
        // reply.
        isShowUnbindLayout();
        // The adapter is handed the same deviceList reference, so notifyDataSetChanged shows
        // whatever that list holds at that moment.
        mAdapter = new CommonAdapter<BtDevice>(mContext,
                UserBean.getInstance().deviceList, R.layout.item_device_list) {

            @Override
            public void convert(ViewHolder holder, BtDevice item,int position) {
                // Connection state is checked again each time a row is drawn, which is why a plain
                // notifyDataSetChanged is enough to update it.
                boolean isConn = HomeManagerImp.getInstance().isConnected();
                if(isConn){
                    String address = HomeManagerImp.getInstance().getBindDevice().getAndroidAddress();
                    Log.d("bttest","bindAddress" + address);
                    Log.d("bttest","androidAddress" + item.getAndroidAddress());
                    Log.d("bttest","iosAddress" + item.getIosAddress());
                    // A row counts as connected when the bound device's address matches, ignoring
                    // case, either the item's Android or iOS address, in its raw form or after
                    // getCompAdress.
                    if(address.equalsIgnoreCase(item.getAndroidAddress()) || UserBean.getInstance().getCompAdress(address).equalsIgnoreCase(item.getAndroidAddress()) ||
                            address.equalsIgnoreCase(item.getIosAddress()) || UserBean.getInstance().getCompAdress(address).equalsIgnoreCase(item.getIosAddress()) ){
                        holder.setTextView(R.id.device_name, item.getNicname());
                        holder.setTextView(R.id.device_conn_state, R.string.connected,getResources().getColor(R.color.line_txt));
                    }else{
                        holder.setTextView(R.id.device_name, item.getNicname());
                        holder.setTextView(R.id.device_conn_state, R.string.title_not_connected,getResources().getColor(R.color.gray_normal));

                    }

                }else{
                    holder.setTextView(R.id.device_name, item.getNicname());
                    holder.setTextView(R.id.device_conn_state, R.string.title_not_connected,getResources().getColor(R.color.gray_normal));
                }

                holder.setTextView(R.id.device_max, "MAX:"+item.getMax());

            }
        };
        mSwipeListView.setAdapter(mAdapter);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume lets a binding made in DeviceListActivity appear on return.
        getUserDeviceList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in registerRec, which ran once in onCreate.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position indexes straight into deviceList, and this only works because the adapter
        // shows that same list in the same order.
        BtDevice bean = UserBean.getInstance().deviceList.get(position);
        Intent intent = new Intent(mContext, DeviceInformationActivity.class);
        intent.putExtra(DeviceInformationActivity.EXTRA_DEVICE, bean);
        startActivity(intent);
    }


    /**
     * Launch the DeviceListActivity to see devices and do scan
     */
    @Override
    public void onClick(View v) {
        // Both empty-state views open the scanner in add-device mode, the same as the add button.
        switch(v.getId()){
            case R.id.btn_unbind_s:
            case R.id.tv_unbind_s:
                Intent serverIntent = new Intent(mContext, DeviceListActivity.class);
                serverIntent.putExtra("IsHomePageToNav",false);
                startActivity(serverIntent);
                break;
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions have the same effect: rows are redrawn with their new connection state,
            // and the right button is set up again.
            if("com.lanvofen.ym.bt.connected".equals(action) || "com.lanvofen.ym.bt.disconnect".equals(action)){
                mAdapter.notifyDataSetChanged();
                updateRightBtnView();
            }
        }
    };
}
