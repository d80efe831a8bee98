package com.lanvofen.commcenter.utils.downloadutil;

import android.content.Context;

import com.lanvofen.commcenter.utils.Utils;

public class MediaUitl {

	/** Where a download of url is saved: always the same path for the same url. */
	public static String getNetworkDownloadPath(Context context, String url) {
		return Utils.getFilePath(url);
	}
}
