package com.lanvofen.android.quavator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.fragment.HomeFragment;
import com.lanvofen.android.ym.fragment.MineFragment;
import com.lanvofen.android.ym.fragment.MomentsFragment;
import com.lanvofen.android.ym.utils.ActivityCollector;
import com.lanvofen.android.ym.view.MainTabView;
import com.umeng.analytics.MobclickAgent;

/**
 * Base for the screen of the main tabs. The tab fragments live in the layout's main_content
 * container; switchContent hides the shown one, shows (adding it the first time) the next, and
 * highlights its tab. Like BaseActivity it is tracked in ActivityCollector and finishes on the
 * finish-all broadcast.
 */
public class BaseFragmentActivity extends FragmentActivity {
    protected String TAG = getClass().getSimpleName();
    /** The fragment shown now; null until the first switchContent. */
    public Fragment mContent;
    protected MainTabView tabView;
    /** True between onResume and onPause, as in BaseActivity. */
    public boolean isForegroud = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        App.registerOwnReceiver(this, receiver, new IntentFilter("ferace_action_finish_all_activity"));
    }

    public void switchContent(Fragment from, Fragment to) {
        if (to == null) {
            return;
        }
        if (mContent != to || !to.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (from != null && from != to && from.isAdded()) {
                transaction.hide(from);
            }
            if (!to.isAdded()) {
                transaction.add(R.id.main_content, to);
            } else {
                transaction.show(to);
            }
            transaction.commitAllowingStateLoss();
            mContent = to;
        }
        if (tabView != null) {
            if (to instanceof MomentsFragment) {
                tabView.setCurType(MainTabView.MainTabType.MOMENTS);
            } else if (to instanceof HomeFragment) {
                tabView.setCurType(MainTabView.MainTabType.HOME);
            } else if (to instanceof MineFragment) {
                tabView.setCurType(MainTabView.MainTabType.MINE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        isForegroud = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        isForegroud = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        unregisterReceiver(receiver);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
