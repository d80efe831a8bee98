// Stand-in for the Baidu navigation SDK's route guidance interface: gives the guidance view of
// the last planned route.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.View;

public interface IBNRouteGuideManager {
    interface OnNavigationListener {
        void onNaviGuideEnd();
    }

    View onCreate(Activity activity, OnNavigationListener listener);

    void onDestroy(boolean stop);
}
