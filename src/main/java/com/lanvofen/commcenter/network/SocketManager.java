/*
 * Keeps one shared TCP connection to the business server and moves bytes over it.
 * getInstance(client, param) creates the shared instance with a Decoder_808 bound to the given
 * OnLineManager, and connectBusServer opens the socket from the NetWorkParams address and port.
 * sendData then writes outgoing packets, while reciveData blocks in a loop and feeds each received
 * chunk to the decoder. mConnectState gates all I/O: sendData, getInputStream and reciveData touch
 * the socket only while it is C_STATE_BUSINESS, which connectBusServer sets on success and
 * disConnectBusServer clears. connectBusServer must therefore succeed before any send or receive,
 * and reciveData holds its calling thread until the connection ends or fails.
 */
package com.lanvofen.commcenter.network;

import android.util.Log;

import com.lanvofen.commcenter.decoder.Decoder;
import com.lanvofen.commcenter.decoder.Decoder_808;
import com.lanvofen.commcenter.entity.BaseDefine;
import com.lanvofen.commcenter.utils.CommCenterLog;
import com.lanvofen.commcenter.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * socket管理
 */
public class SocketManager {
    private static final String TAG = "SocketManager"; // 调试标签

    private static final int MAX_READBUF_LEN = 2048; // socket读取数据buf最大长度

    /**
     * Shared instance; stays null until getInstance(client, param) is first called with non-null
     * params.
     */
    private static SocketManager sSocketManager = null;

    private NetWorkParams mNetWorkParams = null;

    private Socket mBusSocket = null;


    /**
     * Single receive buffer reused by every read in reciveData; each read overwrites it, so the
     * decoder must take the first realLen bytes before the loop reads again.
     */
    private byte[] mReadData = new byte[MAX_READBUF_LEN];
    private Decoder mDecoder = null;

    private BaseDefine.ConnectState mConnectState;

    /**
     * 获得唯一实例
     *
     * @return
     */
    public static SocketManager getInstance() {
        // Returns null until the two-argument getInstance has created the instance.
        return sSocketManager;
    }

    /**
     * 获取唯一实例
     *
     * @param client
     * @param param
     * @return
     */
    public static SocketManager getInstance(OnLineManager client,
                                            NetWorkParams param) {
        // A null param yields null even when an instance already exists.
        if (param == null) {
            return null;
        }
        // 如果为首次启动，则创建SocketManager实例
        if (sSocketManager == null) {
            // Only the first successful call builds the instance; later calls return it and ignore
            // their client and param, so setNetWorkParams is the way to change the server.
            sSocketManager = new SocketManager(client, param);
        }
        return sSocketManager;
    }

    /**
     * 构造函数
     *
     * @param client
     * @param param
     */
    private SocketManager(OnLineManager client, NetWorkParams param) {
        mDecoder =new Decoder_808(client);
        mConnectState = BaseDefine.ConnectState.C_STATE_NONE;
        mNetWorkParams = param;
    }

    /**
     * 获取网络参数对象
     *
     * @return
     */
    public NetWorkParams getNetWorkParams() {
        return mNetWorkParams;
    }

    /**
     * 设置网络参数
     *
     * @param param
     * @return
     */
    public boolean setNetWorkParams(NetWorkParams param) {
        if (param == null) {
            return false;
        }
        mNetWorkParams = param;
        return true;
    }

    /**
     * 连接业务服务器
     *
     * @return
     */
    public boolean connectBusServer() {
        // The decoder is reset on every call, even when the socket already exists, so any partly
        // assembled frame is dropped.
        mDecoder.reset();
        // An existing socket counts as connected without reconnecting; disConnectBusServer must
        // clear it first to force a new connection.
        if (mBusSocket != null) {
            return true;
        }
        try {
            CommCenterLog.d(TAG ,  "ip:" + mNetWorkParams.getBusinessAddress() + ":" + mNetWorkParams.mBusinessPort);
            // The Socket constructor connects at once and blocks until done; a non-numeric port
            // throws NumberFormatException, which the catch turns into false with the state
            // unchanged.
            mBusSocket = new Socket(mNetWorkParams.getBusinessAddress(),
                    Integer.parseInt(mNetWorkParams.mBusinessPort));
        } catch (Exception e) {
            e.printStackTrace();
            CommCenterLog.e(TAG , "连接业务服务器失败");
            FileUtils.LogWriteByHour("commcenter" , "连接业务服务器失败");
            return false;
        }
        // The state becomes BUSINESS only after the socket exists, which is what enables sendData,
        // getInputStream and reciveData.
        mConnectState = BaseDefine.ConnectState.C_STATE_BUSINESS;
        CommCenterLog.d(TAG , "连接业务服务器成功");
        FileUtils.LogWriteByHour("commcenter" , "连接业务服务器成功");
        return true;
    }

    /**
     * 断开与业务服务器的连接
     */
    public void disConnectBusServer() {
        if (mBusSocket != null) {
            try {
                // Closing the socket makes a read blocked in reciveData on another thread end
                // through its exception or end-of-stream path.
                mBusSocket.shutdownInput();
                mBusSocket.shutdownOutput();
                mBusSocket.close();
                CommCenterLog.d(TAG , "断开与业务服务器的连接");
                FileUtils.LogWriteByHour("commcenter" , "断开与业务服务器的连接");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared even when a shutdown or close call threw, so the next connectBusServer opens
            // a fresh socket.
            mBusSocket = null;
            mConnectState = BaseDefine.ConnectState.C_STATE_NONE;
        }
    }


    /**
     * 发送数据
     *
     * @param data
     * @param postion
     * @param len
     * @return
     */
    public boolean sendData(byte[] data, int postion, int len) {
        // postion and len are not checked against the array; an out-of-range pair makes write
        // throw, and the catch below turns that into false.
        if (data == null || len <= 0) {
            return false;
        }
        boolean result = false;

        // 获取bus_socket
        Socket socket = null;
        // Nothing is written unless connected; before connectBusServer succeeds the state is
        // C_STATE_NONE and the call returns false.
        if (mConnectState == BaseDefine.ConnectState.C_STATE_BUSINESS) {
            socket = mBusSocket;
        }

        if (socket != null) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(data, postion, len);
                out.flush();
                result = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the connected socket's input stream, or null when not in BUSINESS state or when the
     * stream cannot be obtained.
     */
    public InputStream getInputStream(){
        Socket socket = null;

        if (mConnectState == BaseDefine.ConnectState.C_STATE_BUSINESS) {
            socket = mBusSocket;
        }

        if(socket != null){
            try {
                return socket.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 阻塞读取网络数据
     *
     * @return -1,异常;-2,服务器socket已经关闭;0,未连接;1,客户端socket已经异常
     */
    public int reciveData() {

        Socket socket = null;

        if (mConnectState == BaseDefine.ConnectState.C_STATE_BUSINESS) {
            socket = mBusSocket;
        }

        if (socket != null) {
            InputStream in;
            int realLen;
            try {
                in = socket.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
            CommCenterLog.d(TAG , "开始接收数据...");
            // Returns only when the stream ends or a read fails; while data keeps arriving it
            // keeps decoding.
            while (true) {
                try {
                    // Blocks until at least one byte arrives, so realLen is either -1 or between 1
                    // and 2048.
                    realLen = in.read(mReadData);
                    CommCenterLog.d(TAG , "网络数据长度 Len = " + realLen);
                    FileUtils.LogWriteByHour("commcenter" , "网络数据长度 Len = " + realLen);
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }

                if (realLen == -1) {
                    // 如果socket正常关闭
                    try {
                        // The short pause gives a close running on another thread time to register
                        // before isClosed is checked.
                        Thread.sleep(10);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return -1;
                    }
                    // Still open locally means the server ended the stream, giving -2; already
                    // closed locally, as after disConnectBusServer, gives 1.
                    if (!socket.isClosed()) {
                        CommCenterLog.e(TAG , "服务器socket已经关闭");
                        FileUtils.LogWriteByHour("commcenter" , "服务器socket已经关闭");
                        return -2;
                    } else {
                        CommCenterLog.d(TAG , "客户端socket已经异常");
                        FileUtils.LogWriteByHour("commcenter" , "客户端socket已经异常");
                        return 1;
                    }
                }

                if (mDecoder != null) {
                    Log.e(TAG,"realLen:"+realLen);
                    // TCP reads can split or join protocol frames at any point, so the decoder
                    // gets raw chunks and has to assemble frames across calls.
                    mDecoder.decode(mReadData, realLen);
                }
            }
        }
        // Reached only when there is no connected socket.
        return 0;
    }

    /**
     * 获取Socket连接状态
     *
     * @return
     */
    public BaseDefine.ConnectState getConnectState() {
        return mConnectState;
    }
}
