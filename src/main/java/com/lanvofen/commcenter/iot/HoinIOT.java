/*
 * Client-side entry point to CommCenterService. getInstance builds one shared instance whose
 * constructor fills the static broadcast action names, each prefixed with the app's package name.
 * initialize starts and binds the service. The connection callback stores the service reference,
 * broadcasts ACTION_CHECKIN and tells the listener. The public methods then forward to that
 * reference. Before the binding completes, the login, logout, checkin and update methods log and
 * return RETCODE_FAIL, isConnect returns false and sendSocketData does nothing.
 * registerDataChangeListener and unRegisterDataChangeListener need the binding to have completed
 * first.
 */
package com.lanvofen.commcenter.iot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanvofen.commcenter.crossprocess.INetResult;
import com.lanvofen.commcenter.service.CommCenterService;
import com.lanvofen.commcenter.service.ResultListener;
import com.lanvofen.commcenter.utils.CommCenterLog;
import com.lanvofen.commcenter.utils.Utils;

import java.util.HashMap;

public class HoinIOT {

	/**
     * 登陆类型－qq
     */
    public static final String QQ_LOGIN = "QQ";
    /**
     * 登陆类型－微信
     */
    public static final String WECHAT_LOGIN = "WECHAT";
    /**
     * 登陆类型－微博
     */
    public static final String WEIBO_LOGIN = "WEIBO";
    
    /**
     * 开启心跳广播
     */
    public static String ACTION_CHECKIN;
    /**
     * 重连开启心跳广播
     */
    public static String ACTION_ACCESS;
    /**
     * 登陆成功广播
     */
    public static String ACTION_LOGIN_SUCC;
    /**
     * 登陆失败广播
     */
    public static String ACTION_LOGIN_FAIL;
    /**
     * 登出广播
     */
    public static String ACTION_LOGOUT;

    /**
     * IOT_SERVICE（启动服务）
     */
    public static String SERVICE_NAME;
    
    /**
     * 请求检查更新信息
     */ 
    public static String ACTION_CHECK_UPGRADE;
	

	/**
     * 业务成功
     */
    public static final int RETCODE_SUCCESS = 0;
    /**
     * 业务失败
     */
    public static final int RETCODE_FAIL = -1;
    /**
     * Set to true in onServiceConnected and to false in onServiceDisconnected.
     */
    private boolean isInitialize = false;
    /**
     * Created by the first getInstance call; the Context passed to any later call is ignored.
     */
    private static HoinIOT instance;

    /**
     * 上下文
     */
    static Context mContext;
    /**
     * 初始化回调
     */
    private InitializeListener mListener;
    /**
     * 为了拼接广播字符串
     */
    private static String BASE_ACTION;
    /**
     * HoinIOT service
     */
    private CommCenterService mService;
    /**
     * Service连接
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            isInitialize = false;
            if (mListener != null) {
                mListener.onInitializeFailure();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only when the binder is CommCenterService's own ServiceBinder object,
            // as it is when the service runs in the caller's process; a binder from another
            // process arrives as a proxy and the cast would fail.
            CommCenterService.ServiceBinder binder = (CommCenterService.ServiceBinder) service;
            mService = binder.getService();
            isInitialize = true;
            // 网络IOT初始化完成：接收者可登录并注册消息回调
            mContext.sendBroadcast(new Intent(ACTION_CHECKIN));
            if (mListener != null) {
                mListener.onInitializeSuccess();
            }
        }
    };

    /**
     * 单例
     * 
     * @param context
     *            上下文
     * @return HoinIOT单例
     */
    public static synchronized HoinIOT getInstance(Context context) {

        // Synchronized so that concurrent first calls cannot build two instances, which would each
        // overwrite the static action names.
        if (instance == null) {
            instance = new HoinIOT(context);
        }
        return instance;
    }

    /**
     * 初始化
     * 
     * @param _listener
     *            初始化监听器
     */
    public void initialize(InitializeListener _listener) {
        // The listener is stored before binding, because the connection callbacks that use it
        // arrive later.
        mListener = _listener;

        Intent _intent = new Intent(mContext, CommCenterService.class);
        // Starting the service as well as binding it keeps it running after the client unbinds.
        mContext.startService(_intent);
        mContext.bindService(_intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Each action name is the package name, a dot and a fixed suffix. For package com.example.app,
     * ACTION_LOGOUT becomes com.example.app.com.android.hoin.action.logout, so any receiver must
     * build the same string.
     */
    private HoinIOT(Context context) {
        mContext = context;
        BASE_ACTION = Utils.getAppPackName(mContext) + ".";
        ACTION_CHECKIN = BASE_ACTION + "com.android.hoin.action.checkin";
        ACTION_ACCESS = BASE_ACTION + "com.android.hoin.action.access";
        ACTION_LOGIN_SUCC = BASE_ACTION + "com.hoin.commcenter.action.loginSuccess";
        ACTION_LOGIN_FAIL = BASE_ACTION + "com.hoin.commcenter.action.loginFail";
        ACTION_LOGOUT = BASE_ACTION + "com.android.hoin.action.logout";
        SERVICE_NAME = BASE_ACTION + "com.lanvofen.commcenter.service.REMOTE_SERVICE";
        ACTION_CHECK_UPGRADE = BASE_ACTION + "com.lanvofen.action.check_upgrade";
    }

    /**
     * 注册消息回道
     * @param listener ResultListener
     */
    public void registerDataChangeListener(ResultListener listener) {
    	// Uses mService without a null check; call it only after onInitializeSuccess.
    	mService.registerDataChangeListener(listener);
    }
    /**
     * 解除消息回道
     */
    public void unRegisterDataChangeListener() {
    	mService.unRegisterDataChangeListener();
    }

    /**
     * 发送数据
     * @param data byte[]
     * @param callback callback
     */
    public void sendSocketData(byte[] data,INetResult callback) {
    	// When the service is not yet bound, the data is not sent and callback is never invoked.
    	if(null!=mService) {
    		mService.sendSocketData(data,callback);
    	}
    }
    
    /**
     * 自动登录
     * @return 0 succ,-1 fail
     */
    public int autoLogin() {
    	// RETCODE_SUCCESS means only that the request reached the bound service; it says nothing
    	// about how the login turned out. The other login methods below follow the same pattern.
    	if (mService==null) {
    		CommCenterLog.e("未初始化");
			return RETCODE_FAIL;
		}
    	mService.autoLogin();
		return RETCODE_SUCCESS;
    }
    
	/**
	 * 通过uid 登录 
     * @param  uid 用戶UID
	 * @return   0 succ,-1 fail
	 */
    public int loginByUid(String uid) {
    	if (mService==null) {
    		CommCenterLog.e("未初始化");
			return RETCODE_FAIL;
		}
    	mService.loginByUid(uid);
		return RETCODE_SUCCESS;
	}
    
	/**
	 * 通过uid和密碼 登录
	 * @param  account 
	 * @param  pwd
	 * @return   0 succ,-1 fail
	 */
    public int loginByUid(String account,String pwd) {
    	if (mService==null) {
    		CommCenterLog.e("未初始化");
			return RETCODE_FAIL;
		}
    	mService.loginByUid(account,pwd);
		return RETCODE_SUCCESS;
	}
    
	/**
	 * 通过第三方账號 登录
	 * @param  params
	 * @return   0 succ,-1 fail
	 */
    public int loginByThirdParty(HashMap<String,String> params) {
    	if (mService==null) {
    		CommCenterLog.e("未初始化");
			return RETCODE_FAIL;
		}
    	mService.loginByThirdParty(params);
		return RETCODE_SUCCESS;
	}
    
    /**
	 * 通过 iccid 登录
	 * @return   0 succ,-1 fail
	 */
    public int loginByICCID() {
    	if (mService==null) {
    		CommCenterLog.e("未初始化");
			return RETCODE_FAIL;
		}
    	mService.loginByICCID();
		return RETCODE_SUCCESS;
	}
    
    /**
	 * 通过 imsi 登录
	 * @return   0 succ,-1 fail
	 */
    public int loginByIMSI() {
    	if (mService==null) {
    		CommCenterLog.e("未初始化");
			return RETCODE_FAIL;
		}
    	mService.loginByIMSI();
		return RETCODE_SUCCESS;
	}
    
    /**
	 * 通过设备Id登录
	 * @return   0 succ,-1 fail
	 */
    public int loginByDeviceId() {
    	if (mService==null) {
    		CommCenterLog.e("未初始化");
			return RETCODE_FAIL;
		}
    	mService.loginByDeviceId();
		return RETCODE_SUCCESS;
	}
    
    /**
     * 登出
     * @return 0 success，-1 fail
     */
    public int logout() {
    	if (mService==null) {
    		CommCenterLog.e("未初始化");
			return RETCODE_FAIL;
		}
    	mService.logout();
		return RETCODE_SUCCESS;
    }
    
    /**
     * 是否已连接
     * @return 已连接返回true
     */
    public boolean isConnect() {
    	// Returns false both when unbound and when disconnected, so callers cannot tell the two
    	// apart.
    	if (mService!=null) {
    		return mService.isConnect();
		}
    	return false;
    }
    /**
     * 心跳<br>
     * 未连接时发起一次心跳
     * @return 0 success，-1 fail
     */
    public int checkin() {
    	if (mService==null) {
    		CommCenterLog.e("未初始化");
			return RETCODE_FAIL;
		}
    	// A check-in is requested only while not connected; when already connected this does
    	// nothing and still returns RETCODE_SUCCESS.
    	if(!isConnect())
    	mService.checkin(true);
		return RETCODE_SUCCESS;
    }
    
    public int update(){
    	if (mService==null) {
    		CommCenterLog.e("未初始化");
			return RETCODE_FAIL;
		}
    	
    	mService.update();
    	return RETCODE_SUCCESS;
    }
  
}
