/*
 * Plays a chat voice message when its bubble is clicked, animating the voice icon and sending the
 * audio to the earpiece while it plays. onClick first stops whatever listener the static
 * currentPlayListener holds. It then plays the local file for direction 1, and for other messages
 * only when their status is 1. Status 2 starts a download that saves the local path and sets
 * status 1, and status 3 only shows a wait toast. playVoice switches to in-call audio, starts the
 * player and the animation, and marks received messages as acked and listened; completion or
 * stopPlayVoice restores the audio mode and clears the shared isPlaying flag.
 */
package com.lanvofen.android.ym.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.mltcode.ymjjx.R;
import com.lanvofen.android.ym.entity.Chat;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.commcenter.utils.downloadutil.DownladManager;

import java.io.File;

/**
 * 播放录音
 *
 */
public class VoicePlayClickListener implements View.OnClickListener {
    /**
     * Its direction picks the icons and read handling (2 is handled as received), and its status
     * picks what a click does.
     */
    Chat message;
    ImageView voiceIconView;

    /**
     * Assigned only by showAnimation, so stopPlayVoice needs a playVoice call that got as far as
     * showAnimation.
     */
    private AnimationDrawable voiceAnimation = null;
    MediaPlayer mediaPlayer = null;
    ImageView iv_read_status;
    Activity activity;
    private int chatType;

    private BaseAdapter adapter;

    AudioManager mAudioManager;

    private static final String TAG = "VoicePlayClickListener";

    private boolean SysSpeakerphone;

    /**
     * Static, so this flag is shared by every listener: a click on any bubble sees playback
     * started from another one.
     */
    public static boolean isPlaying = false;
    /**
     * The listener whose stopPlayVoice is called when another click arrives while isPlaying is
     * true.
     */
    public static VoicePlayClickListener currentPlayListener = null;

    /**
     * Read once in the constructor; the download callback updates the message's local URL, not
     * this field.
     */
    String voiceUrl;

    public VoicePlayClickListener(Chat message, ImageView voiceIconView,
                                  ImageView iv_read_status, BaseAdapter adapter, Activity activity) {
        this.message = message;
        voiceUrl = message.getLocalUrl();
        this.iv_read_status = iv_read_status;
        this.adapter = adapter;
        this.voiceIconView = voiceIconView;

        this.activity = activity;
        chatType = message.getChatType();
        mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int mode = mAudioManager.getMode();
        // The mode seen at construction is kept so resetAudioMode can restore it later.
        SysSpeakerphone = (mode == AudioManager.MODE_NORMAL);
    }

    /**
     * Stops the animation and puts back the static icon for the message direction. It then restores
     * the audio mode, frees the player, clears the shared playing flag and refreshes the list.
     */
    public void stopPlayVoice() {
        voiceAnimation.stop();
        if (message.getDirect() == 2)
            voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
        else
            voiceIconView.setImageResource(R.drawable.chatto_voice_playing);

        resetAudioMode();
        // After natural completion the listener has already released and nulled the player, so
        // this branch is skipped then.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        isPlaying = false;
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing if the file is missing. The player is created before setInCallBySdk, because
     * that method returns early without a player and needs one to set the voice-call stream before
     * setDataSource.
     */
    public void playVoice(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {

            mediaPlayer = new MediaPlayer();
            setInCallBySdk();

            try {
                mediaPlayer.setDataSource(filePath);
                // prepare runs synchronously and throws on unreadable data, which lands in the
                // catch below and undoes the audio mode.
                mediaPlayer.prepare();
                mediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Releasing and nulling first makes stopPlayVoice skip its own
                                // stop and release.
                                mediaPlayer.release();
                                mediaPlayer = null;
                                stopPlayVoice(); // stop animation
                            }

                        });
                // Recorded before start, so a later click anywhere can stop this playback.
                isPlaying = true;
                currentPlayListener = this;
                mediaPlayer.start();
                showAnimation();

                // 如果是接收的消息
                if (message.getDirect() == 2) {
                    try {
                        // On an exception the ack flag is set back to false.
                        if (!message.isAcked()) {
                            message.setAcked(true);
                        }
                    } catch (Exception e) {
                        message.setAcked(false);
                    }
                    // The unread dot is hidden only when it is visible and the message is not yet
                    // listened. save runs either way and persists the ack flag.
                    if (!message.isListened() && iv_read_status != null
                            && iv_read_status.getVisibility() == View.VISIBLE) {
                        iv_read_status.setVisibility(View.INVISIBLE);
                        message.setListened(true);
                    }
                    message.save();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Puts the audio mode back and frees the player so the next click starts from a
                // clean state.
                resetAudioMode();
                mediaPlayer.release();
                mediaPlayer = null;
                isPlaying = false;
            }
        }

    }

    // 显示语音图标按钮动画
    private void showAnimation() {
        // 播放动画
        if (message.getDirect() == 2) {
            voiceIconView.setImageResource(R.drawable.voice_from_icon);
        } else {
            voiceIconView.setImageResource(R.drawable.voice_to_icon);
        }
        // The cast requires the drawable resource to be an AnimationDrawable; otherwise a
        // ClassCastException is thrown here.
        voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
        voiceAnimation.start();
    }

    @Override
    public void onClick(View v) {
        // Loaded up front because both the status 3 and status 2 branches show it.
        String waitMsg = activity.getResources().getString(
                R.string.is_download_voice_click_later);
        // This may stop this same listener, so clicking a playing bubble restarts it from the
        // beginning.
        if (isPlaying) {
            currentPlayListener.stopPlayVoice();
        }

        // Direction 1 ignores the status; playVoice's own exists check is the only guard.
        if (message.getDirect() == 1) {
            this.playVoice(this.voiceUrl);
        } else if (message.getStatus() == 1) {
            File file = new File(this.voiceUrl);
            if (file.exists() && file.isFile()) {
                this.playVoice(this.voiceUrl);
            } else {
                Log.e(TAG, "file not exist");
            }
        } else if (message.getStatus() == 3) {
            ToastUtils.showShort(activity, waitMsg);
        } else if (message.getStatus() == 2) {
            ToastUtils.showShort(activity, waitMsg);
            //下载语音
            DownladManager.getInstance(activity).downloadFile(message.getContent(), new DownladManager.FileCacheManagerDownLoadListener() {
                @Override
                public void onDownLoadSucceed(String filePath) {
                    // The path is set inside the callback; the status change, save and list
                    // refresh are posted to the UI thread because notifyDataSetChanged touches
                    // views.
                    message.setLocalUrl(filePath);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            message.setStatus(1);
                            message.save();
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onDonwLoading(int percent) {
                }

                @Override
                public void onDownLoadFailure() {
                }
            });
        }
    }

    /**
     * 设置听筒模式播放
     */
    private void setInCallBySdk() {
        // Without a player the mode is left unchanged, which is why resetAudioMode's earpiece
        // branch has no effect after the player is nulled.
        if (mAudioManager == null || mediaPlayer == null) return;
        // API 21 and later use MODE_IN_COMMUNICATION; older versions use MODE_IN_CALL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        try {
            // Speaker off plus the voice-call stream sends playback to the earpiece.
            mAudioManager.setSpeakerphoneOn(false);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置扬声器模式播放
     */
    private void setModeNormal() {
        // Switches to the speaker and, with a player, plays through the ring stream.
        if (mAudioManager == null) return;
        try {
            mAudioManager.setSpeakerphoneOn(true);
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            if (mediaPlayer != null) mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 恢复当前模式，听筒 或者 扬声器
     */
    public void resetAudioMode() {
        // Re-applies the mode recorded at construction. setInCallBySdk does nothing while
        // mediaPlayer is null; setModeNormal still puts the audio mode back.
        Log.d(TAG, "2SysSpeakerphone--------------->" + SysSpeakerphone);
        // The flag is true when the mode read at construction was MODE_NORMAL.
        if (SysSpeakerphone) {
            setModeNormal();
        } else {
            setInCallBySdk();
        }
    }


}
