// Stand-in for the Baidu speech recognition engine (no microphone, no server): on "asr.start" it
// "hears" the phrase of the setting ymjjx.speech.phrase (a system property), answers with the
// SDK's events (asr.ready, asr.begin, asr.partial final_result, asr.end, with "nlu" on an
// asr.partial nlu_result whose data is the understanding in the merged_res/semantic_form form,
// asr.finish, asr.exit), all posted to the main thread. No phrase gives asr.finish with error 7
// (no match). The understanding knows a few sentence forms: navigation ("导航到X", "去X",
// "到X怎么走", or "导航" with no destination), place search ("附近的X", "搜索X", "查找X", "找X"), calls ("打电话给X", "拨打X")
// and music ("播放X", "我想听X"); anything else has no result.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {
    public static final String PHRASE_SETTING = "ymjjx.speech.phrase";

    public static EventManager create(Context context, String name) {
        // Only the recogniser "asr" exists in this stub: any other name throws
        // IllegalArgumentException here, including the Baidu SDK's wake-up manager "wp", which the
        // SDK itself serves.
        if (!"asr".equals(name)) {
            throw new IllegalArgumentException("unknown event manager " + name);
        }
        return new Asr();
    }

    private static final class Asr implements EventManager {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
        private int session;

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            if ("asr.start".equals(name)) {
                final int id = ++session;
                boolean nlu = false;
                try {
                    nlu = params != null && params.length() > 0 && new JSONObject(params).optBoolean("nlu", false);
                } catch (Exception e) {
                    // bad params: plain recognition
                }
                final String phrase = System.getProperty(PHRASE_SETTING, "").trim();
                post(id, "asr.ready", "{}", null);
                if (phrase.length() == 0) {
                    post(id, "asr.finish", "{\"error\":7,\"sub_error\":7001,\"desc\":\"No recognition result match\"}", null);
                    post(id, "asr.exit", "{}", null);
                    return;
                }
                post(id, "asr.begin", "{}", null);
                post(id, "asr.partial", resultJson("partial_result", phrase), null);
                post(id, "asr.end", "{}", null);
                post(id, "asr.partial", resultJson("final_result", phrase), null);
                if (nlu) {
                    post(id, "asr.partial", "{\"result_type\":\"nlu_result\"}", understand(phrase).getBytes());
                }
                post(id, "asr.finish", "{\"error\":0,\"sub_error\":0,\"desc\":\"Speech Recognize success.\"}", null);
                post(id, "asr.exit", "{}", null);
            } else if ("asr.stop".equals(name) || "asr.cancel".equals(name)) {
                // In this stub asr.stop does what asr.cancel does: moving session on makes post's
                // id check skip every event still queued for the running session. The Baidu SDK
                // instead stops listening on asr.stop and still delivers the result of what it
                // heard.
                session++;
            }
        }

        private void post(final int id, final String name, final String params, final byte[] data) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (id != session) {
                        return;
                    }
                    for (EventListener l : listeners) {
                        l.onEvent(name, params, data, 0, data == null ? 0 : data.length);
                    }
                }
            });
        }
    }

    private static String resultJson(String type, String phrase) {
        try {
            JSONObject o = new JSONObject();
            o.put("result_type", type);
            o.put("best_result", phrase);
            o.put("results_recognition", new JSONArray().put(phrase));
            return o.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String after(String phrase, String... prefixes) {
        for (String p : prefixes) {
            if (phrase.startsWith(p) && phrase.length() > p.length()) {
                return phrase.substring(p.length());
            }
        }
        return null;
    }

    /** The understanding of the phrase, in the form the SDK gives for nlu_result. */
    static String understand(String phrase) {
        try {
            String text = phrase.replaceAll("[。！？!?，,]+$", "");
            JSONArray results = new JSONArray();
            String x;
            if (text.endsWith("怎么走") && text.startsWith("到") && text.length() > 4) {
                x = text.substring(1, text.length() - 3);
                results.put(item("map", "route", new JSONObject().put("arrival", x).put("_arrival", x)));
            } else if ((x = after(text, "导航到", "导航去", "带我去", "我要去", "去")) != null) {
                results.put(item("map", "route", new JSONObject().put("arrival", x).put("_arrival", x)));
            } else if (text.equals("导航") || text.equals("我要导航") || text.equals("开始导航")) {
                // a route without a destination
                results.put(item("map", "route", new JSONObject()));
            } else if ((x = after(text, "附近的", "搜索", "查找", "找")) != null) {
                results.put(item("map", "poi", new JSONObject().put("centre", x)));
            } else if ((x = after(text, "打电话给", "拨打", "呼叫")) != null) {
                JSONObject o = new JSONObject();
                o.put(x.matches("[0-9\\-]+") ? "number" : "name", x);
                results.put(item("telephone", "call", o));
            } else if ((x = after(text, "我想听", "播放")) != null) {
                results.put(item("music", "play", new JSONObject().put("name", x).put("_name", x)));
            }
            JSONObject semantic = new JSONObject();
            semantic.put("appid", 15361);
            semantic.put("err_no", 0);
            semantic.put("raw_text", text);
            semantic.put("results", results);
            JSONObject merged = new JSONObject();
            merged.put("semantic_form", semantic);
            JSONObject nlu = new JSONObject();
            nlu.put("merged_res", merged);
            return nlu.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject item(String domain, String intent, JSONObject object) throws Exception {
        JSONObject o = new JSONObject();
        o.put("domain", domain);
        o.put("intent", intent);
        o.put("score", 100);
        o.put("object", object);
        return o;
    }
}
