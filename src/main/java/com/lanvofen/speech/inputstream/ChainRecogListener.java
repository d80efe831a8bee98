/*
 * Fans each recognition callback out to every listener added, in the order they were added, with
 * the same arguments. Listeners can be added or removed at any time, even while an event is being
 * delivered.
 */
package com.lanvofen.speech.inputstream;

import com.lanvofen.speech.entity.SpeechResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把识别回调依次转给每个加入的监听
 */
public class ChainRecogListener implements RecognizeListener {

    /**
     * Copy-on-write lists iterate over a snapshot, so a listener that removes itself during a
     * callback (as the dialog does in onDestroy) raises no error and simply stops receiving from
     * the next event on. Adding the same listener twice makes it called twice, and one remove
     * takes out only one copy. An exception thrown by one listener stops delivery to those after
     * it.
     */
    private final List<RecognizeListener> listeners = new CopyOnWriteArrayList<RecognizeListener>();

    public void addListener(RecognizeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RecognizeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onAsrReady() {
        for (RecognizeListener l : listeners) {
            l.onAsrReady();
        }
    }

    @Override
    public void onAsrBegin() {
        for (RecognizeListener l : listeners) {
            l.onAsrBegin();
        }
    }

    @Override
    public void onAsrEnd() {
        for (RecognizeListener l : listeners) {
            l.onAsrEnd();
        }
    }

    @Override
    public void onAsrPartialResult(String[] results, RecogResult recogResult) {
        for (RecognizeListener l : listeners) {
            l.onAsrPartialResult(results, recogResult);
        }
    }

    @Override
    public void onAsrFinalResult(String[] results, RecogResult recogResult) {
        for (RecognizeListener l : listeners) {
            l.onAsrFinalResult(results, recogResult);
        }
    }

    @Override
    public void onAsrFinishError(int errorCode, int subErrorCode, String descMessage,
                                 String originalMessage, RecogResult recogResult) {
        for (RecognizeListener l : listeners) {
            l.onAsrFinishError(errorCode, subErrorCode, descMessage, originalMessage, recogResult);
        }
    }

    @Override
    public void onAsrOnlineNluResult(SpeechResult result) {
        for (RecognizeListener l : listeners) {
            l.onAsrOnlineNluResult(result);
        }
    }

    @Override
    public void onAsrExit() {
        for (RecognizeListener l : listeners) {
            l.onAsrExit();
        }
    }
}
