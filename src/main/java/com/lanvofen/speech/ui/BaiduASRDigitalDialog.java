/*
 * Activity that runs one recognition and shows its progress. onCreate takes the shared
 * DigitalDialogInput from App, attaches its own listener to that input's chain and starts the
 * recognizer; callbacks then update the status and result text. The exit event closes the
 * activity, returning RESULT_OK with the "results" list when a final result was kept and no error
 * followed, and RESULT_CANCELED otherwise. The cancel button and a missing input also end it as
 * canceled.
 */
package com.lanvofen.speech.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.quavator.App;
import com.lanvofen.speech.entity.SpeechResult;
import com.lanvofen.speech.inputstream.RecogResult;
import com.lanvofen.speech.inputstream.RecognizeListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 语音识别对话框: 用 App 里的 DigitalDialogInput 开始识别, 显示识别状态与文字,
 * 结束时以 RESULT_OK 和 "results" 返回识别结果
 */
public class BaiduASRDigitalDialog extends Activity {

    private DigitalDialogInput input;
    private TextView statusTv;
    private TextView resultTv;
    /**
     * Stays null until a final result arrives; an error clears it again, and onAsrExit reads it to
     * pick the result code.
     */
    private ArrayList<String> results;

    /**
     * Its methods touch views directly, so they assume the recognizer calls back on the main
     * thread.
     */
    private final RecognizeListener dialogListener = new RecognizeListener() {
        @Override
        public void onAsrReady() {
            statusTv.setText(R.string.speech_ready);
        }

        @Override
        public void onAsrBegin() {
            statusTv.setText(R.string.speech_listening);
        }

        @Override
        public void onAsrEnd() {
            statusTv.setText(R.string.speech_recognizing);
        }

        @Override
        public void onAsrPartialResult(String[] texts, RecogResult recogResult) {
            // Only the first candidate is shown while speaking; an empty or null array leaves the
            // text unchanged.
            if (texts != null && texts.length > 0) {
                resultTv.setText(texts[0]);
            }
        }

        @Override
        public void onAsrFinalResult(String[] texts, RecogResult recogResult) {
            if (texts != null && texts.length > 0) {
                // All candidates are kept for the caller, with the first one shown; for ["turn
                // on", "turn one"] the result list holds both in that order.
                results = new ArrayList<String>(Arrays.asList(texts));
                resultTv.setText(texts[0]);
            }
        }

        @Override
        public void onAsrFinishError(int errorCode, int subErrorCode, String descMessage,
                                     String originalMessage, RecogResult recogResult) {
            // Cleared so an error after a final result still makes exit report canceled.
            results = null;
            statusTv.setText(R.string.speech_no_match);
            Toast.makeText(BaiduASRDigitalDialog.this, R.string.speech_no_match, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAsrOnlineNluResult(SpeechResult result) {
        }

        @Override
        public void onAsrExit() {
            // Exit is the only recognizer event that closes the dialog, so an error alone leaves
            // it open until exit arrives.
            if (results != null) {
                Intent data = new Intent();
                data.putStringArrayListExtra("results", results);
                setResult(RESULT_OK, data);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdspeech_digital_dialog);
        statusTv = (TextView) findViewById(R.id.speech_status_tv);
        resultTv = (TextView) findViewById(R.id.speech_result_tv);
        findViewById(R.id.speech_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input may still be null here, because the button is wired up before input is
                // read.
                if (input != null) {
                    input.getMyRecognizer().cancel();
                }
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // The App must have stored an input before this activity starts; otherwise it closes at
        // once as canceled.
        input = App.self().getDigitalDialogInput();
        if (input == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The listener is attached before start so that the first ready and begin events are not
        // missed.
        input.getListener().addListener(dialogListener);
        input.getMyRecognizer().start(input.getStartParams());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here stops later engine events from reaching a finished activity.
        if (input != null) {
            input.getListener().removeListener(dialogListener);
        }
    }
}
