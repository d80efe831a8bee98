/*
 * Fetches the url with httpClient and streams the body to a sibling file with a .tmp suffix,
 * reporting percent progress as it goes. Only after the stream is closed and renamed does it
 * report success. Any exception on the way, including a non-200 status, deletes the temp file and
 * reports failure.
 */
package com.lanvofen.commcenter.utils.downloadutil;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Downloads one url to MediaUitl.getNetworkDownloadPath, reporting progress in percent. The
 * file is written under a temporary name and renamed when complete.
 */
public class DownLoadTask implements Runnable {

	public interface FileLoadListener {
		void onDownLoadSucceed();

		void onDownLoadFailure();

		void onDownLoading(int progress);
	}

	/**
	 * Must be set before run; a null client fails inside the try and is reported as a download
	 * failure.
	 */
	public HttpClient httpClient;
	private final FileLoadListener mListener;
	private final String mUrl;
	private final Context mContext;

	public DownLoadTask(FileLoadListener listener, String url, Context context) {
		mListener = listener;
		mUrl = url;
		mContext = context;
	}

	@Override
	public void run() {
		File target = new File(MediaUitl.getNetworkDownloadPath(mContext, mUrl));
		File temp = new File(target.getPath() + ".tmp");
		InputStream in = null;
		FileOutputStream out = null;
		try {
			HttpResponse response = httpClient.execute(new HttpGet(mUrl));
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new Exception("http " + response.getStatusLine().getStatusCode());
			}
			HttpEntity entity = response.getEntity();
			// Content length is negative when unknown, and then no progress is reported.
			long total = entity.getContentLength();
			File dir = target.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			in = entity.getContent();
			out = new FileOutputStream(temp);
			byte[] buf = new byte[8192];
			long done = 0;
			int lastProgress = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				if (total > 0) {
					// For example, 4096 of 10000 bytes gives 40.
					int progress = (int) (done * 100 / total);
					// Reports only when the percent changes, so there are at most 101 progress
					// calls.
					if (progress != lastProgress) {
						lastProgress = progress;
						mListener.onDownLoading(progress);
					}
				}
			}
			out.close();
			// Nulled so finally does not close the stream twice.
			out = null;
			// The rename happens only after close, so the target name is given only to a fully
			// written file.
			if (!temp.renameTo(target)) {
				throw new Exception("rename failed");
			}
			mListener.onDownLoadSucceed();
		} catch (Exception e) {
			e.printStackTrace();
			temp.delete();
			mListener.onDownLoadFailure();
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
