// Stand-in for the Baidu navigation SDK's voice (TTS) manager interface.
package com.baidu.navisdk.adapter;

import android.content.Context;
import android.os.Handler;

public interface IBNTTSManager {
    interface IOnTTSPlayStateChangedListener {
        void onPlayStart();

        void onPlayEnd(String speechId);

        void onPlayError(int code, String message);
    }

    interface IBNOuterTTSPlayerCallback {
        int getTTSState();

        int playTTSText(String text, String speechId, int type, String extra);

        void stopTTS();
    }

    boolean initTTS(Context context, String sdcardPath, String appFolderName, String appId);

    void setOnTTSStateChangedListener(IOnTTSPlayStateChangedListener listener);

    void setOnTTSStateChangedHandler(Handler handler);
}
