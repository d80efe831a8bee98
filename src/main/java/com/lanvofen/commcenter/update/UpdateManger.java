/*
 * Runs the in-app update flow as a singleton: show() opens a confirm dialog, whose upgrade button
 * starts a download through DownladManager with this object as listener and opens a progress
 * dialog. Download callbacks never touch views; they post to mHandler on the main looper, which
 * sets the progress text or closes both dialogs. mStatus goes NORMAL, then SHOWING, then
 * DOWNLOADING, and back to NORMAL on success, failure or cancel, and show() starts only from
 * NORMAL. After a failure a countdown replays show() with the saved force flag and URL.
 */
package com.lanvofen.commcenter.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvofen.commcenter.utils.ContextUtil;
import com.lanvofen.commcenter.utils.downloadutil.DownladManager;

import java.io.File;

public class UpdateManger implements DownladManager.FileCacheManagerDownLoadListener {
	private enum UpdateStatus {SHOWING, DOWNLOADING, NORMAL};
	private static UpdateManger instance;
	private UpdateStatus mStatus = UpdateStatus.NORMAL;
	private Context mContext;
	private AlertDialog mDownloadDialog;
	private AlertDialog mCheckUpdateDialog;
    private static final long DEFUALT_APPCLOSE_DELAYMILLIS = 1 * 1000;
    private static final int MSG_TYPE_CLOSE = 2;
    private static final int MSG_TYPE_UPDATEPROGRESS = 0x01;
    private Handler mHandler;
    
    private boolean mForceUpdate = false;
    private String  mUrl;
    /**
     * Progress text inside the download dialog; it stays null until showDownloadDialog runs, which
     * is why the handler checks it.
     */
    TextView mProgressTV = null;
    /**
     * Ticks left in the retry countdown; reset to 5 each time the countdown finishes.
     */
    private int count = 5;
    
    private UpdateManger(Context context) {
        mContext = context;
    }
    
    /**
     * Created lazily under the class lock; the context from the first call is kept, and contexts
     * passed later are ignored.
     */
    public static synchronized UpdateManger getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManger(context);
        }
        return instance;
    }
     
    /**
     * Returns 0 when the flow starts, and -1 when the URL is empty or a flow is already showing or
     * downloading; the URL and flag are saved so a retry can replay them.
     */
    public int show(final boolean forceUpdate, final String url) {
        if (mStatus == UpdateStatus.NORMAL) {
        	if (TextUtils.isEmpty(url)) {
        		Toast.makeText(mContext, "下载链接不能为空", Toast.LENGTH_SHORT).show();
        		return -1;
        	}
            mForceUpdate = forceUpdate;
            mUrl = url;
            
            mStatus = UpdateStatus.SHOWING;
            showUpdateDialog(forceUpdate, url);

            // Callbacks post through this handler, and a download starts only from the dialog's
            // upgrade button, after the handler has been assigned here.
            mHandler = new Handler(mContext.getMainLooper()) {
            	@Override
            	public void handleMessage(Message msg) {
            		super.handleMessage(msg);
                    switch (msg.what) {
                    case MSG_TYPE_CLOSE:
                        closeDownloadDialog();
                        closeUpdateDialog();
                        break;
                    case MSG_TYPE_UPDATEPROGRESS:
                    	if (mProgressTV != null) {
							mProgressTV.setText((String)msg.obj);
						}
                    	break;
                    }
            	}
            };
        } else {
            return -1;
        }
        return 0;
    }
     
    private void showUpdateDialog(final boolean forceUpdate, final String url) {
        // Built on the application context and given the system-alert window type so it can show
        // without an activity; back and outside touches cannot dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getApplicationContext());
        builder.setTitle("提示");
        builder.setMessage(forceUpdate ? "发现新版本，是否升级?" : "发现新版本，请升级!");
        builder.setNegativeButton("升级", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mStatus = UpdateStatus.DOWNLOADING;
				// Status moves to DOWNLOADING before the request, so a call to show() during the
				// download is rejected.
				DownladManager.getInstance(mContext).downloadFile(url, UpdateManger.this);
                
                showDownloadDialog();
            }
        });
        // The cancel button exists only when forceUpdate is true; otherwise the dialog has only
        // the upgrade button and stays open until it is pressed.
        if (forceUpdate) {
	        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                mStatus = UpdateStatus.NORMAL;
	            }
	        });
        }
        builder.setCancelable(false);
        mCheckUpdateDialog = builder.create();
        mCheckUpdateDialog.setCanceledOnTouchOutside(false);
        mCheckUpdateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mCheckUpdateDialog.show();
    }
    
    private void closeUpdateDialog() {
    	if (mCheckUpdateDialog != null) {
            mCheckUpdateDialog.cancel();
    	}
    }
     
    // Counts down after a failed download and shows the update dialog again when it reaches zero.
    private Runnable mRetryCountdown = new Runnable() {
        @Override  
        public void run() {  
            // The first run comes right after a failure, then one run per second: count falls 5,
            // 4, 3, 2, 1, 0 over five reposts, so the sixth run, about five seconds on, resets
            // count, closes both dialogs and replays show(). That works because onDownLoadFailure
            // already set NORMAL.
            if (count <= 0) { 
            	count = 5;
            	closeUpdateDialog();
            	closeDownloadDialog();
            		show(mForceUpdate, mUrl);
            } else {  
                StringBuffer bf = new StringBuffer();
                bf.append("APP更新异常,");
                bf.append(count);
                bf.append("秒后请重试");  
                count--;
                mHandler.postDelayed(this, 1000);  
            }  
        }  

    };
    /**
     * Replaces mProgressTV each time, so progress messages update the text of the newest download
     * dialog.
     */
    public void  showDownloadDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getApplicationContext());
        builder.setTitle("提示");
        mProgressTV = new TextView(mContext);
        mProgressTV.setText("当前进度:0%");
        mProgressTV.setGravity(Gravity.CENTER);
        builder.setCancelable(false);
        mDownloadDialog = builder.create();
        mDownloadDialog.setView(mProgressTV);
        mDownloadDialog.setCanceledOnTouchOutside(false);
        mDownloadDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mDownloadDialog.show();
    }  
    
    private void closeDownloadDialog() {
    	if (mDownloadDialog != null) {
    		mDownloadDialog.cancel();
		}
    	
    }
    
    /**
     * A ClipDrawable shows the part of its width set by its level, 0 to 10000, so this single
     * green layer draws a horizontal progress fill.
     */
    public static LayerDrawable getProgressBarLayerDrawable() {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setCornerRadius(0);
		gradientDrawable.setColor(Color.rgb(0x53, 0xbd, 0x4c));
		ClipDrawable clipDrawable = new ClipDrawable(gradientDrawable, 2, ClipDrawable.HORIZONTAL);
		Drawable[] layers = {clipDrawable};
		return new LayerDrawable(layers);
	}

	@Override
	public void onDownLoadSucceed(String path) {
		// The 100% text is queued before the close message on the same handler, so it is set
		// before the dialogs close; status and the install request run at once, without waiting
		// for the handler.
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_TYPE_UPDATEPROGRESS;
		StringBuffer bf = new StringBuffer();
		bf.append("当前进度:");
		bf.append(100);
		bf.append("%");
		msg.obj = bf.toString();
		mHandler.sendMessage(msg);
    	mStatus = UpdateStatus.NORMAL;
    	File file = new File(path);
        mHandler.sendEmptyMessage(MSG_TYPE_CLOSE);
        ContextUtil.installPackage(mContext, file);
	}
	@Override
	public void onDonwLoading(int progress) {
		// The percent is shown as received, with no range check; the text itself is set later by
		// the main-looper handler.
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_TYPE_UPDATEPROGRESS;
		StringBuffer bf = new StringBuffer();
		bf.append("当前进度:");
		bf.append(progress);
		bf.append("%");
		msg.obj = bf.toString();
		mHandler.sendMessage(msg);
		
	}
	@Override
	public void onDownLoadFailure() {
		// Status returns to NORMAL at once while the dialogs stay up; the runnable is posted, not
		// run, so every tick happens on the main looper.
		mStatus = UpdateStatus.NORMAL;
		mHandler.post(mRetryCountdown);
	}

}
