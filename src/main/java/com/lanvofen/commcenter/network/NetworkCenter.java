/*
 * Runs one TCP client session for the service process: a singleton owns a main-thread Handler that
 * takes messages from the send and receive threads and from OnLineManager, and posts outgoing
 * packets to the send thread's handler. Each outgoing request with a callback is parsed into a
 * RequestItem and queued under mNetQueueMutex before it is posted, so a reply decoded in message
 * 257 can be matched by serial number in handlerResponse. A login from validate waits in
 * mPendingLogin until both thread handlers exist, then is reissued through 4097. Errors
 * disconnect, reset the state to 1 and notify cross-process listeners and the IErrorRespone.
 * initNetwork must run before sending, because it builds the handler the threads report to.
 */
package com.lanvofen.commcenter.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;

import com.lanvofen.commcenter.crossprocess.IErrorRespone;
import com.lanvofen.commcenter.crossprocess.INetResult;
import com.lanvofen.commcenter.crossprocess.IOnNetworkStateChangeListener;
import com.lanvofen.commcenter.dataOperator.RecPacketOper;
import com.lanvofen.commcenter.databuffer.NetDataDecode;
import com.lanvofen.commcenter.protocol.Protocol;
import com.lanvofen.commcenter.utils.ByteUtils;
import com.lanvofen.commcenter.utils.CommCenterLog;
import com.lanvofen.commcenter.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 1. 涉及到的接口调用的外部入口，在该类中定义
 * 2. 对TCP 进行基本的TCP
 *
 *
 */
class NetworkCenter {

	private static final String TAG = "NetworkCenter";//TAG点
	private IErrorRespone monError = null;//错误信息
	private DataReceiveThread mReceiveThread = null;//接收消息
	public DataSendThread mSendThread = null;//发送消息
	private Handler mMainHandler = null;//主线程
	private Handler mSendHandler = null; //发送消息
	private Handler mReceiveHandler = null;//接受消息
	private Handler mHttpHandler = null;//Http
	private OnLineManager mOnLineClient = null;
	/**
	 * Stays null until the first validate, so addNetCallBack queues nothing before a login;
	 * validate, errors and cleanNetWorkConnection replace it with a new list, dropping every
	 * waiting callback without calling it.
	 */
	private List<RequestItem> mNetWaitResponseQueue = null; //此队列存放等待服务器应答的数据，当收到数据时，会从该队列中寻找相应的回调接口
	private Object mNetQueueMutex = new Object();//封装队列锁对象
	private Object mHttpQueueMutex = new Object();//http请求队列锁对象
	private static NetworkCenter sNetworkCenter = null;//对象
	/**
	 * Static running total of the arg1 values of messages 261 and 262; setNetworkFlow overwrites
	 * it.
	 */
	private static int sNetworkFlow = 0;//流
	/**
	 * Starts at 1, the same value errorHandler restores after a disconnect.
	 */
	private int mNetworkState = 1;
	private HeartBeatTask mHeartBeatTimer = new HeartBeatTask();
	private INetResult mLoginResult = null;
	/**
	 * Login bytes parked while a thread handler is missing; message 4097 takes and clears them.
	 */
	private byte[] mPendingLogin = null;
	private RemoteCallbackList<IOnNetworkStateChangeListener> networkStateListeners = new RemoteCallbackList<IOnNetworkStateChangeListener>();

	public Context mContext;
	private int callingId = 0;
	/**
	 * Keyed by a received head's serial number, looked up when that head needs subpackets.
	 */
	private Map<Integer, NetPacket> cachePacket = new HashMap<Integer, NetPacket>();
	/**
	 * Marks callbacks already told within one broadcast so none is told twice; emptied after each
	 * broadcast.
	 */
	private List<IOnNetworkStateChangeListener> listeners = new ArrayList<IOnNetworkStateChangeListener>();
	private ExecutorService executorService = Executors.newFixedThreadPool(HTTP_THREAD_CAPACITY);//线程池
	private ProtocolAdapter mAdapter;

	// 用于表示从服务器收到数据的处理结果
	private static final byte RESPONSE_SUCC = 0;
	private static final byte RESPONSE_FAIL = 1;
	private static final byte RESPONSE_ERROR = 2;
	private static final byte RESPONSE_UKNOW = 3;
	private static final int HTTP_THREAD_CAPACITY = 5;

	private NetworkCenter(Context context, String socketAddr, String nport,
			IErrorRespone onError, ProtocolAdapter adapter) {
		mContext = context;
		mOnLineClient = new OnLineManager(this, new NetWorkParams(socketAddr,
				nport));
		monError = onError;
		mAdapter = adapter;
	}

	private synchronized int getCallingId() {
		return callingId++;
	}

	/**
	 * 注册网络监听 registerNetworkListener
	 * @param listener
	 */
	public void registerNetworkListener(IOnNetworkStateChangeListener listener) {
		networkStateListeners.register(listener);
	}

	/**
	 * 注销网络监听
	 * @param listener
	 */
	public void unregisterNetworkListener(IOnNetworkStateChangeListener listener) {
		networkStateListeners.unregister(listener);
	}
	/**
	 * 记录网络状态并通知所有监听者
	 * @param networkState
	 */
	public synchronized void networkStateChanged(int networkState) {
		mNetworkState = networkState;
		try {
			int N = networkStateListeners.beginBroadcast();
			for (int i = 0; i < N; i++) {
				IOnNetworkStateChangeListener lis = networkStateListeners
						.getBroadcastItem(i);
				if (lis != null) {
					try {
						if (!listeners.contains(lis)) {
							lis.onNetworkStateChange(networkState);
							listeners.add(lis);
						}
					} catch (RemoteException e) {
						// A RemoteException means the listener's process is unreachable, so it is
						// unregistered and the same state is broadcast again.
						e.printStackTrace();
						networkStateListeners.unregister(lis);
						networkStateChanged(networkState);
					} catch (RuntimeException e) {
						e.printStackTrace();// a failing listener must not leave the broadcast unfinished
					}
				}
			}
			listeners.clear();
			networkStateListeners.finishBroadcast();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 1.用户登陆验证 validate
	 * @param netData
	 * @param result
	 * @return
	 */
	public int validate(byte[] netData, INetResult result) {
		synchronized (mNetQueueMutex) {
			// A fresh queue keeps callbacks from an earlier session from matching replies to the
			// new login.
			mNetWaitResponseQueue = new LinkedList<RequestItem>();
		}
		int bRet = 0;
		if (result == null) {

			bRet = -1;
		} else {

			// Message 263 hands the login reply to this callback, and 4097 reuses it when
			// reissuing a parked login.
			this.mLoginResult = result;

			// 513 hands the read to the receive thread, so both threads must be ready
			bRet = mReceiveHandler == null ? -1 : postSendThreadMessage(netData, 513,
					result);

			if (bRet == -1) {
				if (mSendHandler == null || mReceiveHandler == null) {
					mPendingLogin = netData;// 线程未就绪，4097或256时再发
				}
			} else {
				// Listeners learn state 5 only when the login was actually posted.
				networkStateChanged(5);
			}
		}

		return bRet;
	}

	/**
	 * 
	 * @return
	 */
	public Handler getMainHandler() {
		return mMainHandler;
	}

	// 有错误产生会调用这个方法
	private void errorHandler(int errorDeal) {

		try {
			mOnLineClient.disConnectBusinessService();
			if (mNetworkState != 3) {
				networkStateChanged(1);
			} else {
				mNetworkState = 1;
			}

			monError.onErrorRespone(errorDeal);
		} catch (Exception e) {
		}

	}

	/*
	 * 单例模式 getInstance
	 */
	public static NetworkCenter getInstance() {

		// Null until the five-argument overload has built the singleton; postMainThreadMessage
		// goes through this overload.
		return sNetworkCenter;
	}

	/**
	 * 1.用户登陆验证 入口 static NetWorkProxy getInstance
	 * @param context
	 * @param socketAddr
	 * @param nport
	 * @param onError
	 * @param adapter
	 * @return
	 */

	public static NetworkCenter getInstance(Context context, String socketAddr,
			String nport, IErrorRespone onError, ProtocolAdapter adapter) {

		// The first call builds the center; later calls swap in the new error handler, adapter and
		// socket endpoint but keep the first context and OnLineManager.
		if (sNetworkCenter == null) {

			sNetworkCenter = new NetworkCenter(context, socketAddr, nport,
					onError, adapter);
		} else {
			// a later proxy (the service made again) brings its own endpoint and callbacks
			sNetworkCenter.monError = onError;
			sNetworkCenter.mAdapter = adapter;
			SocketManager.getInstance().setNetWorkParams(new NetWorkParams(socketAddr, nport));
		}
		return sNetworkCenter;
	}

	/**
	 * 将接收到数据结果回调接口放入队列中
	 * 
	 * @param netData
	 * @param onNetResult
	 * @return
	 */
	private int addNetCallBack(byte[] netData, INetResult onNetResult) {
		// Returns the item's serial number, or -1 when onNetResult is null or validate has not yet
		// created the queue.
		short serialNumber = -1;

		synchronized (mNetQueueMutex) {
			// b)将回调接口带入队
			if (onNetResult != null && mNetWaitResponseQueue != null) {

				RequestItem item = new RequestItem(netData, onNetResult);
				mNetWaitResponseQueue.add(item);
				CommCenterLog.d(TAG, " seq = " + item.serialNumber);
				serialNumber = item.serialNumber;

			}

			return serialNumber;
		}
	}

	/**
	 * 往主线程中发消息
	 * 
	 * @param whatID
	 * @param obj
	 */
	public static boolean postMainThreadMessage(int whatID, Object obj) {
		// Returns false when initNetwork has not built the main handler; otherwise obj is
		// delivered to handleMessage on the main looper.
		if (getInstance().mMainHandler == null) {
			return false;
		}

		Message msg = getInstance().mMainHandler.obtainMessage(whatID);
		msg.obj = obj;
		msg.sendToTarget();
		return true;
	}

	/**
	 * 将网络数据发送到Handle中
	 * 
	 * @param netData
	 * @param msgWhat
	 * @param onNetResult
	 * @return
	 */
	private int postSendThreadMessage(byte[] netData, int msgWhat,
			INetResult onNetResult) {

		// Re-read on every call, so after uninitNetwork or before the thread creates its handler
		// this returns -1 and nothing is sent.
		mSendHandler = mSendThread == null ? null : mSendThread.mHandler;// null after uninitNetwork
		if (mSendHandler == null) {
			return -1;
		}
		int nRet = addNetCallBack(netData, onNetResult);// 先加入回调队列再发送，避免应答先于入队到达

		// The packet goes out even when no callback was queued, so a send with a null callback
		// returns -1 yet is still transmitted.
		Message reMessage = mSendHandler.obtainMessage(msgWhat);
		reMessage.obj = netData;
		reMessage.sendToTarget();
		return nRet;
	}

	/**
	 * 初始化hander
	 * 
	 */
	private void initHandler() {
		// Runs on the main looper, so server replies, thread-readiness notices, errors and every
		// INetResult callback from handlerResponse run on the main thread.
		mMainHandler = new Handler(mContext.getMainLooper()) {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 256: {// 接收线程的Handler已就绪
					mReceiveHandler = (Handler) msg.obj;
					sendEmptyMessage(4097);// 发出等待接收线程的登录
					break;
				}
				case 257: {// 收到服务器数据

					if (msg.obj != null) {
						byte[] data = (byte[]) msg.obj;
						NetDataDecode decoder = new NetDataDecode();
						Protocol.HeadInfo head = new Protocol.HeadInfo();
						// getRealData fills head from the packet and returns the payload; a null
						// payload reaches handlerResponse, which answers with RESPONSE_ERROR.
						byte[] realData = decoder.getRealData(data,
								data.length, head);

						short cmdid = head.cid;// 获取服务类型

						// 当遇到分包的协议时会进入到该代码中 同时返回的是null
						if (head.needSub()) {
							NetPacket packet = cachePacket
									.get((int) head.serialNumber);
							if (packet == null) {
								packet = new NetPacket();
							}

						}

						short serialNumber = head.serialNumber;
						// Every decoded packet is passed on as RESPONSE_SUCC; only a null payload
						// is treated as a failure.
						handlerResponse(cmdid, RESPONSE_SUCC, serialNumber,
								realData);
					}
					break;

				}
				case 258: {// 接收数据出错
					errorHandler(254);
					break;
				}

				case 259:
				case 264: {
					synchronized (mNetQueueMutex) {
						mNetWaitResponseQueue = new LinkedList<RequestItem>();
					}

					// arg1 251 is reported unchanged; any other value, including the 0 that
					// OnLineManager sends with 259, becomes error 255.
					if (msg.arg1 == 251) {
						errorHandler(251);
					} else {

						CommCenterLog.e("CommCenterService", msg.what + "+++++++++++++++++++++");
						errorHandler(255);
					}

					break;
				}

				case 261:
				case 262: {// 累加网络流量
					sNetworkFlow = sNetworkFlow + msg.arg1;
					break;
				}
				case 4096: {// 心跳定时到：发送心跳
					// A null callback means no RequestItem is queued for the heartbeat.
					sendSocketData(mAdapter.getProtocol().makeHeartbeatPacket(), null);
					break;
				}
				case 4097: {// 发送(或接收)线程已就绪：发出在此之前请求的登录
					// mPendingLogin is cleared before validate runs; if a handler is still
					// missing, validate parks the bytes again and a later 4097 retries.
					if (mPendingLogin != null) {
						byte[] data = mPendingLogin;
						mPendingLogin = null;
						validate(data, mLoginResult);
					}
					break;
				}
				case 263: {
					try {
						// Passes RESPONSE_SUCC in the slot where handlerResponse passes the serial
						// number, with arg1 as the result code.
						mLoginResult.onNetResult(RESPONSE_SUCC, msg.arg1,
								(byte[]) msg.obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
					synchronized (mNetQueueMutex) {
						// Clears every waiting callback after the login reply, which needs
						// validate to have created the queue.
						mNetWaitResponseQueue.clear();
					}
					break;
				}
				default:
					break;
				}
			}

		};

	}

	/**
	 * 2.入口 initNetWork
	 * 
	 * @return
	 */
	public boolean initNetwork() {
		// The handler must exist first, since both threads are given mMainHandler when they are
		// fetched.
		initHandler();
		startSendThread();
		startReceiveThread();
		return true;
	}

	/**
	 * 3.入口 uninitNetWork
	 * 
	 */
	public void uninitNetwork() {
		mOnLineClient.disConnectBusinessService();
		mHeartBeatTimer.stopTimer();
		closeSendThread();
		closeReceiveThread();
	}

	/* 以下为发送线程的操作 */
	private void startSendThread() {
		mSendThread = DataSendThread.getInstance(this.mMainHandler,
				this.mOnLineClient);
		// A Thread can be started only once, so a thread that getInstance returns already running
		// is left as it is.
		if (mSendThread.getState() == Thread.State.NEW) {// 已启动的线程不再启动
			mSendThread.start();
		}
	}

	private boolean closeSendThread() {
		DataSendThread.release();
		if (mSendThread == null || mSendThread.mHandler == null) {
			return false;
		}
		CommCenterLog.i(TAG, "closeSendThread");
		Message msg = mSendThread.mHandler
				.obtainMessage(1);
		msg.sendToTarget();
		mSendThread = null;
		return true;
	}

	/* 以下为接收线程的操作 */
	private void startReceiveThread() {
		mReceiveThread = DataReceiveThread.getInstance(this.mMainHandler,
				this.mOnLineClient);
		if (mReceiveThread.getState() == Thread.State.NEW) {
			mReceiveThread.start();
		}
	}

	private boolean closeReceiveThread() {
		DataReceiveThread.release();
		// mReceiveHandler comes from message 256; if it never arrived, this returns false and
		// mReceiveThread is kept.
		if (mReceiveThread == null || mReceiveHandler == null) {
			return false;
		}
		CommCenterLog.i(TAG, "关闭接收线程");
		Message msg = mReceiveHandler
				.obtainMessage(1);
		msg.sendToTarget();
		mReceiveThread = null;
		mReceiveHandler = null;
		return true;
	}

	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking with 0xFF stops negative bytes from sign-extending, and single digits get a
			// leading 0: {0x0A, (byte)0xFF} gives "0aff". Null or empty input returns null.
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * 注销
	 * @param netData 发送的数据
	 * @param onNetResult 结果
	 * @return
	 */
	public int loginOut(byte[] netData, INetResult onNetResult) {
		return postSendThreadMessage(netData, 514,
				onNetResult);
	}

	/**
	 * 发送socket信息
	 * @param netData 数据
	 * @param onNetResult 结果
	 * @return
	 */
	public int sendSocketData(byte[] netData, INetResult onNetResult) {
		return postSendThreadMessage(netData, 512,
				onNetResult);
	}

	/**
	 * 清理网络连接 cleanNetWorkConnection
	 * @param errorReport
	 */
	public void cleanNetWorkConnection(int errorReport) {
		synchronized (mNetQueueMutex) {
			// Waiting callbacks are dropped before the error is reported; OnLineManager calls this
			// with 255 when a connect fails.
			mNetWaitResponseQueue = new LinkedList<RequestItem>();
		}
		errorHandler(errorReport);
	}

	/** getNetworkFlow 得到网络流量
	 * @return */
	public int getNetworkFlow() {
		return sNetworkFlow;
	}

	//得到网络状态
	public int getNetworkState() {
		return mNetworkState;
	}

	public void setNetworkFlow(int nByte) {
		sNetworkFlow = nByte;
	}

	/**
	 * 清除序列队列
	 * clearSeqList
	 */
	public void clearSeqList() {

	}

	/**
	 * 单次的返回函数
	 * handlerResponse
	 * @param cmdId
	 * @param nret
	 * @param serialNumber
	 * @param realData
	 * @return
	 */
	private boolean handlerResponse(short cmdId, int nret, short serialNumber,
			byte[] realData) {
		// Replies are routed by cid: a null payload is answered with RESPONSE_ERROR and returns
		// false; P2P data is acknowledged, decoded and given to the adapter; a response cid is
		// matched to a queued callback; any other cid is answered with RESPONSE_UKNOW and still
		// returns true.
		boolean bFind = false;
		if (realData == null) {
			CommCenterLog.d(TAG, "数据为空 ,cmdId:"+String.valueOf(cmdId));
			FileUtils.LogWriteByHour("commcenter", "cmdId:"+String.valueOf(cmdId));
			byte[] data = mAdapter.getProtocol().makeResponsePacket(serialNumber,cmdId,RESPONSE_ERROR);
			sendSocketData(data,null);
			bFind = false;

		} else {
			if (cmdId == Protocol.CID_DATA_SERVER_TO_CLIENT) {//此处判断是P2P
				byte[] data = mAdapter.getProtocol().makeResponsePacket(serialNumber,cmdId,RESPONSE_SUCC);
				sendSocketData(data,null);
				FileUtils.LogWriteByHour("commcenter", "收到消息应答服务器：");
				CommCenterLog.d(TAG, "发送P2P应答服务器协议!");
				mAdapter.onReciveData(nret,mAdapter.getProtocol().decodeRecivePacket(realData));
				bFind = true;

			} else if (cmdId == Protocol.CID_RESPONE_SERVER_TO_CLIENT) {// 此处为等待应答队列中的消息
				// 处理命令字
				RequestItem item = null;

				synchronized (mNetQueueMutex) {
					int j = mNetWaitResponseQueue.size();
					int i = 0;
					for (; i < j; ++i) {
						// Only the first item with a matching serial number is removed, so
						// duplicates remain for later replies.
						if (mNetWaitResponseQueue.get(i).serialNumber == serialNumber) {
							item = mNetWaitResponseQueue.remove(i);
							CommCenterLog.d(TAG, "find call back!");
							break;
						}
					}

					// No queued request has this serial number, for example a reply to a heartbeat
					// sent with a null callback.
					if (item == null) {
						return false;
					}

					try {
						// The callback runs while mNetQueueMutex is held; Java monitors are
						// reentrant, so it may queue new requests on this thread, while other
						// threads wait until it returns.
						item.mICallBack.onNetResult(serialNumber, nret,
								realData);
						bFind = true;

					} catch (RemoteException e) {
						e.printStackTrace();
						bFind = false;
					}
				}
			} else {// 此处就是不支持的指令
				// send response msg to service center
				CommCenterLog.d(TAG, "消息不支持");
				byte[] data = mAdapter.getProtocol().makeResponsePacket(serialNumber,cmdId,RESPONSE_UKNOW);
				sendSocketData(data,null);
				bFind = true;
			}
		}
		return bFind;
	}

	/**
	 * Collects subpacket byte arrays; put returns whether the count has reached packetSize. With
	 * the default packetSize of 0, the first put already reports full.
	 */
	class NetPacket {

		int length;

		int packetSize;

		List<byte[]> datas = new ArrayList<byte[]>();

		public boolean isFull() {
			return this.datas.size() >= packetSize;
		}

		public boolean put(byte[] data) {
			this.datas.add(data);
			return isFull();
		}
	}

	/**
	 * Takes the cid and serial number from the raw packet when built, and stamps the time with
	 * elapsedRealtime.
	 */
	class RequestItem {

		public short serialNumber;
		public short cid;
		public long mTickCount;
		public Object mNetData;
		public INetResult mICallBack;

		public RequestItem(byte[] data, INetResult iICallBack) {

			this.serialNumber = 0;
			this.cid = 0;
			this.mTickCount = SystemClock.elapsedRealtime();
			this.mNetData = null;
			this.mICallBack = null;

			mNetData = data;
			mICallBack = iICallBack;

			init(data);

		}

		private void init(byte[] data) {
			// descape works on a copy, so mNetData keeps the bytes exactly as posted to the send
			// thread.
			byte[] _data = new byte[data.length];
			System.arraycopy(data, 0, _data, 0, data.length);
			// 去除掉转意字符
			byte[] newData = ByteUtils.descape(_data);

			RecPacketOper _oper = new RecPacketOper(newData, newData.length);
			_oper.readByte();
			cid = _oper.readShort();
			_oper.readShort();
			byte[] buffer = new byte[10];
			_oper.readPacket(buffer, buffer.length);
			// The serial number follows one byte, the cid, another short and a ten-byte block in
			// the descaped packet.
			serialNumber = _oper.readShort();
		}
	}
}
