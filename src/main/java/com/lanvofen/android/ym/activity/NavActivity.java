/*
 * Hosts Baidu's route guidance view. It finishes at once if the intent has no BNRoutePlanNode
 * under PoiSearchActivity.ROUTE_PLAN_NODE, or if the guide manager returns no view. Otherwise it
 * shows that view and finishes when guidance ends.
 */
package com.lanvofen.android.ym.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNRouteGuideManager;

/**
 * 导航页面: 显示从传入起点开始的路线引导
 */
public class NavActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BNRoutePlanNode startNode = (BNRoutePlanNode) getIntent().getSerializableExtra(PoiSearchActivity.ROUTE_PLAN_NODE);
        if (startNode == null) {
            finish();
            return;
        }
        View view = BaiduNaviManagerFactory.getRouteGuideManager().onCreate(this,
                new IBNRouteGuideManager.OnNavigationListener() {
                    @Override
                    public void onNaviGuideEnd() {
                        finish();
                    }
                });
        if (view == null) {
            finish();
            return;
        }
        setContentView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guide manager is released on every destroy, including the early-finish paths where
        // no view was set.
        BaiduNaviManagerFactory.getRouteGuideManager().onDestroy(false);
    }
}
