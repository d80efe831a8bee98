/*
 * Buffers ProtocolModel entries and uploads them in batches on a timed schedule. upload only
 * appends to a synchronized list, and init must run first to create the timer task and a
 * background HandlerThread. setTimer arms a one-shot wake-up alarm that fires a broadcast. The
 * receiver notifies the listener, re-arms the alarm for three minutes and posts mRun to the
 * background thread, which drains the list, builds sub-packets with FeraceProtocol and sends each
 * through HoinIOT. destroy cancels the alarm and ends the thread.
 */
package com.lanvofen.android.ferace.protocol.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lanvofen.android.ferace.protocol.FeraceProtocol;
import com.lanvofen.commcenter.crossprocess.INetResult;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * 数据上传接口
 * 
 */
public class DataUploader {
	private static final String TAG = "DataUploader";
	private static DataUploader instance;
	/** 队列多线程安全 */
	private List<ProtocolModel> cacheDatas = Collections.synchronizedList(new ArrayList<ProtocolModel>());
	private HandlerThread mThread;
	private Handler mHandler;
	private Context mContext;
	private DataUploderTask mDataUploderTask;
	private DataUploadListener mListener;
	//3min
	public static final long DEFULAT_UPLOAD_TIMESTAMP_INTERVAL = 3*60*1000;

	/**
	 * The context from the first call is kept; later calls return the same instance whatever
	 * context they pass.
	 */
	public static DataUploader getInstance(Context context) {
		synchronized (DataUploader.class) {
			if(instance == null){
				instance = new DataUploader(context);
			}
		}
		return instance;
	}

	public DataUploader(Context context) {
		mContext = context;
	}
	
	/**
	 * Must run before setTimer, timerAliveable or any alarm, since they use the task and handler
	 * created here.
	 */
	public void init(DataUploadListener listener) {
		mListener = listener;
		mDataUploderTask = new DataUploderTask();

		mThread = new HandlerThread("data_manager_thread");
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
	}

	/**
	 * 设置定时器
	 */
	public void setTimer(long timerDelayer) {
		// Cancels any earlier alarm and unregisters the receiver first, so re-arming never leaves
		// two registrations.
		stopTimer();
		mDataUploderTask.setTimer(timerDelayer);
	}

	/**
	 * 定时器是否有效
	 */
	public boolean timerAliveable() {
		return mDataUploderTask.isStart;
	}

	public void stopTimer() {
		if(mDataUploderTask != null){
			mDataUploderTask.stopTimer();
		}
	}

	/**
	 * 停止上传线程
	 */
	public void destroy() {
		stopTimer();
		if(mHandler != null){
			mHandler.removeCallbacks(mRun);
			mHandler = null;
		}
		if(mThread != null){
			mThread.quit();
			mThread = null;
		}
	}
	
	public void upload(ProtocolModel model) {
		cacheDatas.add(model);
	}
	
	
	
	/**
	 * 
	 * 服务器数据上传定时任务
	 * 
	 */
	private class DataUploderTask {
		private AlarmManager mAlarmManager;
		private PendingIntent mSender;
		private final static String ACTION_UPLOAD = "com.android.lanvofen.action.upload";
		private AlarmReceiver mAlarmReceiver = new AlarmReceiver();
		private boolean isStart = false;

		public DataUploderTask() {
		}

		public void setTimer(long timerDelayer) {
			mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

			// 创建定时器广播
			Intent intent = new Intent(ACTION_UPLOAD);
			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same action, so only
			// the latest alarm can fire.
			mSender = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			// 设置定时任务
			mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timerDelayer, mSender);
			
			if (!isStart) {// the receiver stays registered while the alarm is re-armed
				registerReceivers();
			}
			isStart = true;
		}

		private void registerReceivers() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_UPLOAD);
			mContext.registerReceiver(mAlarmReceiver, filter);
		}
		
		public void stopTimer() {
			if(mAlarmManager != null && mSender != null){
				mAlarmManager.cancel(mSender);
			}
			// The receiver is unregistered only while registered, since Android throws for a
			// receiver that is not registered.
			if(isStart){
				mContext.unregisterReceiver(mAlarmReceiver);
			}
			isStart = false;
		}
		
		public class AlarmReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(ACTION_UPLOAD.equals(intent.getAction())){
					if(mListener != null){
						mListener.onDataUpload();
					}
					// Each firing re-arms with the three-minute interval, whatever delay the first
					// setTimer used; isStart is already true, so the receiver is not registered
					// again.
					setTimer(DataUploader.DEFULAT_UPLOAD_TIMESTAMP_INTERVAL);
					// Dropping any queued run first keeps at most one pending upload on the
					// handler thread.
					mHandler.removeCallbacks(mRun);
					mHandler.post(mRun);
				}
			}
		}
		
	}
	
	private Runnable mRun = new Runnable() {
		@Override
		public void run() {
			Log.e(TAG,"start upload，cacheDatas size："+cacheDatas.size());
			// Only mRun clears the list, and it runs on the single handler thread, so a non-empty
			// list stays non-empty and makeDataPacket does not return null here.
			if(!cacheDatas.isEmpty()){
				List<ProtocolModel> tmpCacheDatas = new ArrayList<ProtocolModel>();
				// Copy and clear happen under the list's own lock, so an entry added by upload
				// between them is not lost.
				synchronized (cacheDatas) {
					tmpCacheDatas.addAll(cacheDatas);
					cacheDatas.clear();
				}
				
				FeraceProtocol protocol = new FeraceProtocol(mContext);
				List<byte[]> created = protocol.makeDataPacket(tmpCacheDatas);
				// Send results are only logged; a failed part is not re-queued.
				for(byte[] data : created){
					Log.e(TAG, "start uploader，data len："+data.length);
					HoinIOT.getInstance(mContext).sendSocketData(data, new INetResult() {
						@Override
						public IBinder asBinder() {
							return null;
						}

						@Override
						public void onNetResult(int serial, int result, byte[] data) throws RemoteException {
							StringBuffer sbf = new StringBuffer();
							sbf.append("arg0:").append(serial).append("   arg1:").append(result);
							Log.e(TAG, "upload，Result:"+sbf.toString());
						}
					});
				}

			}
		}
	};

	/**
	 * 
	 * 回调
	 *
	 */
	public interface DataUploadListener{
		void onDataUpload();
	}
	
}
