package com.lanvofen.android.ym.network;

import android.os.Handler;
import android.os.Looper;

/**
 * A server call that is sent again when it fails. The constructor sends it at once through
 * toServer(param); a failure callback calls resentToServer(), which sends it again after
 * RESEND_DELAY ms, at most MAX_RESEND times; a success callback calls resetCount().
 */
public abstract class RequestAndResend {
    public static final int MAX_RESEND = 3;
    public static final long RESEND_DELAY = 5000;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final Object mParam;
    private int mCount;

    public RequestAndResend(Object param) {
        mParam = param;
        toServer(param);
    }

    /** Sends the request; param is the object given to the constructor. */
    public abstract void toServer(Object param);

    public void resetCount() {
        mCount = 0;
    }

    /**
     * Schedules one more try unless MAX_RESEND tries were already scheduled since the last
     * resetCount().
     *
     * @return true when a resend was scheduled, false when the limit is reached
     */
    public boolean resentToServer() {
        if (mCount >= MAX_RESEND) {
            return false;
        }
        mCount++;
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toServer(mParam);
            }
        }, RESEND_DELAY);
        return true;
    }
}
