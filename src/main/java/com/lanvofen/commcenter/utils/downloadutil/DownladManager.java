/*
 * Runs file downloads through one shared instance and keeps a map from url to the task currently
 * running for it. downloadFile returns the existing file path when a file for the url is already
 * present. It ignores a url whose task is still in the map, and otherwise builds a DownLoadTask
 * with an HTTP client and hands it to the file executor. The task's callbacks remove the url from
 * the map and then forward progress, success or failure to the caller's listener.
 */
package com.lanvofen.commcenter.utils.downloadutil;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 文件缓存管理器
 * 
 */
public class DownladManager {

    // 日志TAG
    private static final String TAG = "FileCacheManager";

    // 上下文
    private Context mContext;

    // 单利模式的类实例
    private static DownladManager mFileCacheManager;

    // 文件下载的任务列表
    private Map<String, DownLoadTask> mFileDownLoadList = new HashMap<String, DownLoadTask>();

    /**
     * 自定义监听事件
     */
    public interface FileCacheManagerDownLoadListener {
        public void onDonwLoading(int progress);

        public void onDownLoadSucceed(String filePath);

        public void onDownLoadFailure();
    }

    /**
     * 构造方法
     * 
     * @param context
     */
    private DownladManager(Context context) {
        this.mContext = context;
    }

    /**
     * getInstance方法：单利模式实现方法
     */
    public static synchronized DownladManager getInstance(Context context) {
        // The first caller's context is kept. Contexts passed on later calls are ignored.
        if (mFileCacheManager == null) {
            mFileCacheManager = new DownladManager(context);
        }
        return mFileCacheManager;
    }

    /**
     * 下载文件时，必须调用该方法
     * 
     * @param url 文件下载路径
     * @param listener 回调监听器
     */
    public void downloadFile(final String url, final FileCacheManagerDownLoadListener listener) {

        // 验证传递参数的正确性
        if ((url == null || url.equals("")) && listener != null) {
            // An empty or null url fails right away, but only when a listener was given.
            listener.onDownLoadFailure();
            return;
        }

        // 检测SDcard中是否已经下载了相同的文件，若有则不用下载
        if (loadFileFromSdcard(url)) {
            Log.d(TAG, "File has download!!!!");
            if (listener != null) {
                listener.onDownLoadSucceed(MediaUitl.getNetworkDownloadPath(mContext, url));
                return;
            }
        }

        // 检测当前的url是否正在下载
        DownLoadTask item = mFileDownLoadList.get(url);
        // While a task for this url is in the map, the request returns without any callback to
        // this caller's listener.
        if (item != null) {
            Log.d(TAG, "File:" + url + " is downloading!!!");
            return;
        }

        // 文件没有正在下载，则开始下载
        item = new DownLoadTask(new DownLoadTask.FileLoadListener() {

            @Override
            public void onDownLoadSucceed() {
                // The url is removed before the listener runs, so a new request for the same url
                // can start a fresh download.
                mFileDownLoadList.remove(url);
                Log.d(TAG, "File download complete!!!");
                if (listener != null) {
                    listener.onDownLoadSucceed(MediaUitl.getNetworkDownloadPath(mContext, url));
                }
            }

            @Override
            public void onDownLoadFailure() {
                Log.d(TAG, "File download failure!!!");
                mFileDownLoadList.remove(url);
                if (listener != null) {
                    listener.onDownLoadFailure();
                }
            }

            @Override
            public void onDownLoading(int progress) {
                if (listener != null) {
                    listener.onDonwLoading(progress);
                }
            }
        }, url, mContext);


        // 添加文件下载任务
        HttpParams httpParams = new BasicHttpParams();
        // 设置连接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        // Both the connection timeout and the socket read timeout are 10000 milliseconds.
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        item.httpClient = new DefaultHttpClient(httpParams);

        // The task is registered before it is submitted. If this order were reversed, a task that
        // finished very quickly could run its remove before the put, leaving a stale entry that
        // would block every later download of this url.
        mFileDownLoadList.put(url, item);

        // 开启下载任务
        startDownloadFile(item);
    }

    /**
     * 开始下载文件
     * 
     * @param item
     */
    private void startDownloadFile(DownLoadTask item) {
        // Runs the task on the shared file-download executor from ThreadPoolExecutorManger, so its
        // callbacks arrive on that executor's threads rather than the caller's.
        ThreadPoolExecutorManger.getInstance().getFileExecutor().execute(item);
    }

    /**
     * loadFileFromSdcard 检测SDcard中是否已存在下载的文件
     * 
     * @param url
     * @return: boolean
     */
    private boolean loadFileFromSdcard(String url) {
        String targetPath = MediaUitl.getNetworkDownloadPath(mContext, url);
        File f = new File(targetPath);

        // Only existence is checked, so a file left at the target path, even a partial one, counts
        // as already downloaded.
        if (f.exists()) {
            return true;
        }
        return false;
    }
}
