/*
 * Wraps one speech engine event manager and turns its named events into RecognizeListener calls.
 * The constructor registers a single event listener; start, stop and cancel send JSON commands to
 * the engine; release cancels and unregisters. After release, every command is ignored, so a
 * released instance cannot be restarted. Events arrive on whatever thread the engine uses, and the
 * listener is called on that same thread.
 */
package com.lanvofen.speech.control;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.lanvofen.speech.inputstream.RecogResult;
import com.lanvofen.speech.inputstream.RecognizeListener;

import org.json.JSONObject;

import java.util.Map;

/**
 * 识别引擎的封装: 把引擎事件转成 RecognizeListener 回调
 */
public class MyRecognizer {

    private final EventManager asr;
    private final EventListener eventListener;
    private boolean released;

    public MyRecognizer(Context context, final RecognizeListener listener) {
        // The engine is created for "asr" events; every event then arrives in onEvent below.
        asr = EventManagerFactory.create(context, "asr");
        eventListener = new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                if ("asr.ready".equals(name)) {
                    listener.onAsrReady();
                } else if ("asr.begin".equals(name)) {
                    listener.onAsrBegin();
                } else if ("asr.end".equals(name)) {
                    listener.onAsrEnd();
                } else if ("asr.partial".equals(name)) {
                    // Partial events carry one of three result types in params: nlu, final or
                    // partial text.
                    RecogResult result = RecogResult.parseJson(params);
                    if (result.isNluResult()) {
                        // The nlu text travels in the data bytes, not in params, and is decoded
                        // with the platform default charset; with no data it stays null. The texts
                        // argument is null here, so a receiver must read the nlu text from the
                        // RecogResult.
                        result.setNluResult(data == null ? null : new String(data, offset, length));
                        listener.onAsrPartialResult(null, result);
                    } else if (result.isFinalResult()) {
                        listener.onAsrFinalResult(result.getResultsRecognition(), result);
                    } else {
                        listener.onAsrPartialResult(result.getResultsRecognition(), result);
                    }
                } else if ("asr.finish".equals(name)) {
                    RecogResult result = RecogResult.parseJson(params);
                    // A finish event without an error is dropped; only failures reach the
                    // listener.
                    if (result.hasError()) {
                        listener.onAsrFinishError(result.getError(), result.getSubError(), result.getDesc(), params, result);
                    }
                } else if ("asr.exit".equals(name)) {
                    listener.onAsrExit();
                }
            }
        };
        asr.registerListener(eventListener);
    }

    public void start(Map<String, Object> params) {
        // Once released, the listener is unregistered, so a start would produce no callbacks.
        if (released) {
            return;
        }
        // With null params the engine gets "{}"; otherwise the map becomes a JSON object, for
        // example {"pid":1537} from a one-entry map.
        String json = params == null ? "{}" : new JSONObject(params).toString();
        asr.send("asr.start", json, null, 0, 0);
    }

    public void stop() {
        if (!released) {
            asr.send("asr.stop", "{}", null, 0, 0);
        }
    }

    public void cancel() {
        if (!released) {
            asr.send("asr.cancel", "{}", null, 0, 0);
        }
    }

    public void release() {
        // Guarded so a second release is a no-op; cancel runs before unregistering so the engine
        // stops before its events go unheard.
        if (!released) {
            cancel();
            asr.unregisterListener(eventListener);
            released = true;
        }
    }
}
