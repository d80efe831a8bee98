/*
 * Owns one Bluetooth serial (RFCOMM) link at a time as a lazy singleton. connect starts a
 * ConnectThread that opens the socket; on success, connected hands the socket to a ConnectedThread
 * that reads in a loop and passes bytes to the data listener, while write sends through that same
 * thread's stream. Every state change happens under the instance lock, and a worker thread
 * rechecks under that lock that it is still the current thread before changing anything, so
 * cancelled threads end silently. A failed connect reports 0, a lost link reports 1, and both then
 * return to the listening state.
 */
package com.lanvofen.ym.bluetooth.center;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.lanvofen.android.ym.entity.BtDevice;
import com.lanvofen.ym.bluetooth.listener.OnBTConnectLinstener;
import com.lanvofen.ym.bluetooth.listener.OnBTDataLinstener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * @Title:BluetoothCenter
 * @Package com.lanvofen.ym.bluetooth.center
 * @Description:蓝牙串口(RFCOMM)连接, 读写数据
 */
@SuppressLint("MissingPermission")
public class BluetoothCenter {
	private static final String TAG = "BluetoothCenter";

	// 串口服务 SPP
	private static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * These are the values passed to onBtStatusChanage.
	 */
	public static final int STATE_NONE = 0; // 无
	public static final int STATE_LISTEN = 1; // 监听
	public static final int STATE_CONNECTING = 2; // 正在连接
	public static final int STATE_CONNECTED = 3; // 已连接

	private static BluetoothCenter instance = null;

	/**
	 * Null on a device without Bluetooth, which is why ConnectThread checks it before cancelling
	 * discovery.
	 */
	private final BluetoothAdapter mAdapter;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private BluetoothDevice mConnectedDevice;
	private int mState = STATE_NONE;
	/**
	 * True only after stop; start and connect reset it, and so does the automatic restart after a
	 * failure or loss.
	 */
	private boolean isStop = false;

	private OnBTDataLinstener mDataListener;
	private OnBTConnectLinstener mConnectListener;

	private BluetoothCenter() {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public static synchronized BluetoothCenter getInstance() {
		if (instance == null) {
			instance = new BluetoothCenter();
		}
		return instance;
	}

	public void setOnBTDataLinstener(OnBTDataLinstener listener) {
		mDataListener = listener;
	}

	public void setOnBTConnectLinstener(OnBTConnectLinstener listener) {
		mConnectListener = listener;
	}

	/**
	 * Listener callbacks run on the thread that changed the state, while it holds the instance
	 * lock.
	 */
	private synchronized void setState(int state) {
		mState = state;
		if (mConnectListener != null) {
			mConnectListener.onBtStatusChanage(state);
		}
	}

	public synchronized int getState() {
		return mState;
	}

	public synchronized boolean getIsStop() {
		return isStop;
	}

	public synchronized BluetoothDevice getConnectedDevice() {
		// Null in every state but connected, even while a connect is in progress.
		return mState == STATE_CONNECTED ? mConnectedDevice : null;
	}

	/**
	 * 启动: 取消正在进行的连接, 进入监听状态
	 */
	public synchronized void start() {
		// Cancelled threads are marked first, so they end without reporting a disconnect.
		cancelThreads();
		isStop = false;
		setState(STATE_LISTEN);
	}

	/**
	 * 连接设备
	 */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		// Any current link is dropped without an onDisConnect call, because its thread is
		// cancelled before it can report.
		cancelThreads();
		isStop = false;
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
		// State 2 is set after the thread starts, but it still comes before 3 or a failure report:
		// connected and the failure path both need the lock this method holds.
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(ConnectThread from, BluetoothSocket socket,
			BluetoothDevice device) {
		// A ConnectThread that was replaced or cancelled after its connect succeeded lands here,
		// and its socket is closed.
		if (from != mConnectThread) {// 连接已被取消
			closeSocket(socket);
			return;
		}
		mConnectThread = null;
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
		}
		mConnectedThread = new ConnectedThread(socket);
		mConnectedDevice = device;
		mConnectedThread.start();
		setState(STATE_CONNECTED);
		if (mConnectListener != null) {
			BtDevice btDevice = new BtDevice();
			btDevice.setNicname(device.getName());
			btDevice.setAndroidAddress(device.getAddress());
			mConnectListener.onConnected(btDevice);
		}
	}

	/**
	 * 停止所有线程
	 */
	public synchronized void stop() {
		// Captured before cancelThreads, which clears the threads and the device.
		boolean wasConnected = mState == STATE_CONNECTED;
		cancelThreads();
		isStop = true;
		setState(STATE_NONE);
		// a link the phone ends is reported as lost too; listeners tell it apart by
		// BluetoothManager.isUserDisconnect()
		if (wasConnected && mConnectListener != null) {
			mConnectListener.onDisConnect(1);
		}
	}

	/**
	 * 发送数据
	 */
	public void write(byte[] out) {
		// The thread is read under the lock but written to outside it, so a slow write does not
		// block connect, stop or state queries. Data sent while not connected is dropped without
		// any notice.
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED || mConnectedThread == null) {
				return;
			}
			r = mConnectedThread;
		}
		r.write(out);
	}

	/**
	 * Callers must hold the instance lock; every caller shown is synchronized or inside a
	 * synchronized block.
	 */
	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		mConnectedDevice = null;
	}

	// 连接失败 0, 连接丢失 1; 之后回到监听状态
	private void connectionEnded(int errorCode) {
		// Called only with the lock held; start re-enters it, clears isStop and sets state 1.
		if (mConnectListener != null) {
			mConnectListener.onDisConnect(errorCode);
		}
		start();
	}

	/**
	 * Accepts null, because a connect can fail or be cancelled before any socket exists.
	 */
	private static void closeSocket(BluetoothSocket socket) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "close() of socket failed", e);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		private final boolean mmSecure;
		/**
		 * Volatile because cancel reads it from another thread to close a socket that is blocked
		 * in connect.
		 */
		private volatile BluetoothSocket mmSocket;
		private volatile boolean canceled = false;

		ConnectThread(BluetoothDevice device, boolean secure) {
			super("BtConnectThread");
			mmDevice = device;
			mmSecure = secure;
		}

		@Override
		public void run() {
			try {
				// Secure and insecure differ only in the socket factory; both use the same service
				// UUID.
				mmSocket = mmSecure ? mmDevice
						.createRfcommSocketToServiceRecord(SPP_UUID) : mmDevice
						.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
				if (mAdapter != null) {
					// Discovery is stopped before connecting because a running scan slows the
					// connection down.
					mAdapter.cancelDiscovery();
				}
				mmSocket.connect();
			} catch (Exception e) {
				Log.e(TAG, "connect failed", e);
				// Closing first frees the socket even when the thread turns out to be stale.
				closeSocket(mmSocket);
				synchronized (BluetoothCenter.this) {
					// A thread cancelled while connect was blocking sees the exception caused by
					// its closed socket and returns without reporting.
					if (canceled || mConnectThread != this) {
						return;
					}
					mConnectThread = null;
					connectionEnded(0);
				}
				return;
			}
			// Called outside the block because connected takes the lock itself and checks whether
			// this thread is still current.
			connected(this, mmSocket, mmDevice);
		}

		void cancel() {
			canceled = true;
			closeSocket(mmSocket);
		}
	}

	/**
	 * Reads until cancelled or until the stream fails. A failure that was not caused by cancel
	 * reports a lost link (1) and restarts listening.
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private InputStream mmInStream;
		private OutputStream mmOutStream;
		private volatile boolean canceled = false;

		ConnectedThread(BluetoothSocket socket) {
			super("BtConnectedThread");
			mmSocket = socket;
			try {
				mmInStream = socket.getInputStream();
				mmOutStream = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "socket streams not created", e);
			}
		}

		@Override
		public void run() {
			// One buffer is reused for every read, so a listener must use or copy the first len
			// bytes before returning; the next read overwrites them.
			byte[] buffer = new byte[1024];
			try {
				while (!canceled) {
					int bytes = mmInStream.read(buffer);
					// End of stream means the remote side closed, so it is handled like any read
					// error. If the streams could not be obtained in the constructor, the first
					// read fails the same way.
					if (bytes < 0) {
						throw new IOException("stream closed");
					}
					// Checked again after the blocking read so that bytes arriving just as the
					// link is cancelled are not delivered.
					if (!canceled && mDataListener != null) {
						mDataListener.onBtRead(bytes, buffer);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "disconnected", e);
				closeSocket(mmSocket);
				synchronized (BluetoothCenter.this) {
					if (canceled || mConnectedThread != this) {
						return;
					}
					mConnectedThread = null;
					connectionEnded(1);
				}
			}
		}

		/**
		 * Runs on the caller's thread. Errors are only logged, not reported as a disconnect, and
		 * onBtWrite follows only a successful flush.
		 */
		void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
				mmOutStream.flush();
				if (mDataListener != null) {
					mDataListener.onBtWrite(buffer);
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception during write", e);
			}
		}

		void cancel() {
			// The flag is set before closing so that the read failure which follows is recognized
			// as a cancel.
			canceled = true;
			closeSocket(mmSocket);
		}
	}
}
