// Stand-in for the Baidu navigation SDK: the engine "initialises" when given a storage folder,
// a route plan needs two or more nodes with valid coordinates and posts the SDK's messages
// (1000 start, then 1002 success and 8000 to-navigation, or 1003 failed) to the caller's
// handler; the guidance view lists the planned route with its straight-line lengths. TTS only
// keeps its listeners (no voice).
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.standin.Places;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaiduNaviManagerFactory {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean inited;
    private static List<BNRoutePlanNode> plannedRoute;
    private static double plannedMetres;

    private static final IBaiduNaviManager NAVI = new IBaiduNaviManager() {
        @Override
        public void init(Context context, final String sdcardPath, final String appFolderName,
                         final INaviInitListener listener) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // Authorisation here only checks that the storage folder exists, and the
                    // context is never used, unlike the SDK, which authorises the app's key with
                    // Baidu's service.
                    boolean ok = sdcardPath != null && appFolderName != null
                            && new File(sdcardPath, appFolderName).isDirectory();
                    if (listener == null) {
                        inited = ok;
                        return;
                    }
                    listener.onAuthResult(ok ? 0 : 1, ok ? "" : "no storage folder");
                    listener.initStart();
                    inited = ok;
                    if (ok) {
                        listener.initSuccess();
                    } else {
                        listener.initFailed();
                    }
                }
            });
        }

        @Override
        public boolean isInited() {
            return inited;
        }
    };

    private static final IBNTTSManager TTS = new IBNTTSManager() {
        IOnTTSPlayStateChangedListener listener;
        Handler handler;

        @Override
        public boolean initTTS(Context context, String sdcardPath, String appFolderName, String appId) {
            return inited;
        }

        @Override
        public void setOnTTSStateChangedListener(IOnTTSPlayStateChangedListener l) {
            listener = l;
        }

        @Override
        public void setOnTTSStateChangedHandler(Handler h) {
            handler = h;
        }
    };

    private static final IBNRoutePlanManager ROUTE = new IBNRoutePlanManager() {
        @Override
        public boolean routeplanToNavi(final List<BNRoutePlanNode> nodes, int preference, Bundle options,
                                       final Handler handler) {
            // The preference and options are never read, and no node's coordinate type is used,
            // unlike the SDK, where the preference chooses the route strategy.
            if (!inited || handler == null) {
                return false;
            }
            handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_START);
            boolean ok = nodes != null && nodes.size() >= 2;
            double metres = 0;
            if (ok) {
                for (BNRoutePlanNode n : nodes) {
                    if (n == null || Math.abs(n.getLatitude()) > 90 || Math.abs(n.getLongitude()) > 180
                            || (n.getLatitude() == 0 && n.getLongitude() == 0)) {
                        ok = false;
                        break;
                    }
                }
            }
            if (ok) {
                for (int i = 1; i < nodes.size(); i++) {
                    metres += Places.distance(nodes.get(i - 1).getLatitude(), nodes.get(i - 1).getLongitude(),
                            nodes.get(i).getLatitude(), nodes.get(i).getLongitude());
                }
            }
            if (!ok) {
                handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_FAILED);
                return true;
            }
            plannedRoute = new ArrayList<BNRoutePlanNode>(nodes);
            plannedMetres = metres;
            handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_SUCCESS);
            handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_TO_NAVI);
            return true;
        }
    };

    private static final IBNRouteGuideManager GUIDE = new IBNRouteGuideManager() {
        @Override
        public View onCreate(Activity activity, OnNavigationListener listener) {
            TextView tv = new TextView(activity);
            StringBuilder sb = new StringBuilder();
            if (plannedRoute != null) {
                for (int i = 0; i < plannedRoute.size(); i++) {
                    BNRoutePlanNode n = plannedRoute.get(i);
                    sb.append(i == 0 ? "起点：" : (i == plannedRoute.size() - 1 ? "终点：" : "途经："))
                            .append(n.getName()).append('\n');
                }
                sb.append(String.format("全程约%.1f公里", plannedMetres / 1000));
            }
            tv.setText(sb.toString());
            return tv;
        }

        @Override
        public void onDestroy(boolean stop) {
        }
    };

    public static IBaiduNaviManager getBaiduNaviManager() {
        return NAVI;
    }

    public static IBNTTSManager getTTSManager() {
        return TTS;
    }

    public static IBNRoutePlanManager getRoutePlanManager() {
        return ROUTE;
    }

    public static IBNRouteGuideManager getRouteGuideManager() {
        return GUIDE;
    }
}
