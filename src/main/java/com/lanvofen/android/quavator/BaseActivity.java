/*
 * Base activity that the app's screens extend. On create it drops a duplicate launcher start when
 * the task already has a root, adds itself to ActivityCollector and registers a receiver for app
 * broadcasts. It then checks the Bluetooth adapter and asks the user to turn Bluetooth on if it is
 * off. Whether the screen stays lit follows the Bluetooth connection state: it is read on each
 * resume and updated by the connect and disconnect broadcasts. isForegroud is set true on create
 * and resume, and false on pause, stop and destroy.
 */
package com.lanvofen.android.quavator;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.activity.LoginActivity;
import com.lanvofen.android.ym.entity.UserBean;
import com.lanvofen.android.ym.utils.ActivityCollector;
import com.lanvofen.android.ym.utils.DialogUtil;
import com.lanvofen.android.ym.utils.Global;
import com.lanvofen.android.ym.utils.SPUtils;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.tool.XLog;
import com.lanvofen.ym.bluetooth.center.BluetoothCenter;
import com.lanvofen.ym.bluetooth.center.BluetoothManager;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends android.app.Activity {
    protected Context mContext;
    /**
     * Taken from the runtime subclass, so each screen reports its own page name to MobclickAgent
     * and logs under its own tag.
     */
    protected String TAG = getClass().getSimpleName();
    protected final int REQUEST_LONGIN = 1;
    protected final int REQUEST_REG_FORGET = 2;
    /**
     * Only REQUEST_ENABLE_BT is acted on in onActivityResult here; the other codes are left for
     * subclasses.
     */
    protected final int REQUEST_ENABLE_BT = 3;
    protected BluetoothAdapter mBluetoothAdapter;
    /**
     * Public so other code can ask whether this screen is in front.
     */
    public boolean isForegroud = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relaunched from the launcher while a task already exists: do not start a second instance
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(android.content.Intent.ACTION_MAIN)) {
                // Finishing here happens before ActivityCollector and register() run, which is why
                // onDestroy has to tolerate an unregistered receiver.
                finish();
                return;
            }
        }
        ActivityCollector.addActivity(this);
        mContext = this;
        // Registered before the adapter check, so even when the activity finishes for lack of
        // Bluetooth, onDestroy finds the receiver registered.
        register();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth; the screen then shows a
        // toast and closes, and isForegroud stays false.
        if (mBluetoothAdapter == null) {
            ToastUtils.showShort(this, R.string.bt_not_enabled_leaving);
            finish();
        } else {
            // When Bluetooth is off, this launches the system enable prompt, whose answer returns
            // through onActivityResult.
            checkBle();
            isForegroud = true;
        }

    }

    protected void initTitleBar(int titleResId) {
        initTitleBar(getString(titleResId));
    }

    protected void initTitleBar(String title) {
        initTitleBar(title, null);
    }

    protected void initTitleBar(int titleResId, View.OnClickListener listener) {
        initTitleBar(getString(titleResId), listener);
    }

    /**
     * Needs a layout with title_tv and back_btn already set via setContentView; otherwise
     * findViewById returns null and the calls below throw.
     */
    protected void initTitleBar(String title, final View.OnClickListener listener) {
        final TextView tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText(title);
        if (listener != null)
            findViewById(R.id.back_btn).setOnClickListener(listener);
        else
            findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                    finish();
                }
            });
    }

    /**
     * Empty hook for subclasses; it runs just before finish(), and only when no custom listener
     * was given to initTitleBar.
     */
    protected void back() {
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        isForegroud = true;
        // Reading the current state on every resume keeps the screen-on setting matched to the
        // connection each time this screen comes to the front.
        if (BluetoothManager.getInstance().getState() == BluetoothCenter.STATE_CONNECTED) {
            Global.keepScreenLongLight(this, true);
        } else {
            Global.keepScreenLongLight(this, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        isForegroud = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForegroud = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // receiver was never registered (onCreate returned early)
        }
        // Closes the shared progress dialog so it is not left attached to a destroyed window.
        DialogUtil.closeProgress();
        isForegroud = false;
    }

    /**
     * Clears the saved auto-login flag and the user singleton before opening LoginActivity, so the
     * login screen starts with no session. It then finishes the tracked activities and also
     * broadcasts the finish-all action.
     */
    protected void logout() {
        // 清空自动登录标识
        SPUtils.setBooleanValue(mContext, "auto_login", false);
        // 清空用户信息
        UserBean.getInstance().destory();
        // 注销JJX
        if (App.mHoinIOT != null) {
            App.mHoinIOT.logout();
        }
        startActivity(new Intent(mContext, LoginActivity.class));
        ActivityCollector.finishAll();
        ActivityCollector.removeAll();
        // Each BaseActivity's receiver answers this action with finish(), which reaches live
        // screens through the receiver rather than through ActivityCollector.
        this.sendBroadcast(new Intent("ferace_action_finish_all_activity"));
        finish();
    }

    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ferace_action_finish_all_activity");
        filter.addAction("com.lanvofen.ym.action.btnotenabled");
        filter.addAction("com.lanvofen.ym.action.btnoton");

        filter.addAction("com.lanvofen.ym.bt.connected");
        filter.addAction("com.lanvofen.ym.bt.disconnect");
        filter.addAction("com.lanvofen.ym.bt.connectnone");
        // The single receiver covers both the finish-all action and the Bluetooth state actions.
        App.registerOwnReceiver(this, receiver, filter);
    }

    /**
     * Created as a field initializer, so it already exists when onCreate calls register().
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ferace_action_finish_all_activity".equals(action)) {
                finish();
            }
            // The checks are separate ifs; any one action matches at most one of them.
            if ("com.lanvofen.ym.bt.connected".equals(action)) {
                Global.keepScreenLongLight(BaseActivity.this, true);
            }
            if ("com.lanvofen.ym.bt.connectnone".equals(action) || "com.lanvofen.ym.bt.disconnect".equals(action)) {
                Global.keepScreenLongLight(BaseActivity.this, false);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    // init(null) runs before start() only after the user approves the enable
                    // request.
                    BluetoothManager.getInstance().init(null);
                    BluetoothManager.getInstance().start();
                } else {
                    XLog.d(TAG, "BT not enabled");
                }
                break;
        }
    }

    /**
     * Returns true when Bluetooth is already on. Returns false after launching the enable request,
     * whose result arrives later as REQUEST_ENABLE_BT. Requires mBluetoothAdapter to be non-null;
     * onCreate only calls it after that check.
     */
    public boolean checkBle() {
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            return false;
        }
        return true;
    }
}
