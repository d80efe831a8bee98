package com.lanvofen.android.ym.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lanvofen.android.ym.activity.PhotoPagerActivity;
import com.lanvofen.android.ym.entity.PhotoPickerImage;

import java.util.ArrayList;

/**
 * Lets the user pick pictures of the phone: opens PhotoPagerActivity in its choose mode over the
 * images of the media store, newest first. The picked paths come back to the caller's
 * onActivityResult as the String list "select_result".
 */
public class PhotoPicker {

	private boolean mShowCamera = false;
	private int mCount = 9;

	public static PhotoPicker create() {
		return new PhotoPicker();
	}

	public PhotoPicker showCamera(boolean show) {
		mShowCamera = show;
		return this;
	}

	/** One picture only. */
	public PhotoPicker single() {
		mCount = 1;
		return this;
	}

	public void start(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, PhotoPagerActivity.class);
		intent.putExtra(PhotoPagerActivity.EXTRA_FLAG, PhotoPagerActivity.FLAG_CHOOSE);
		intent.putExtra(PhotoPagerActivity.EXTRA_IMAGE_LIST, queryImages(activity));
		intent.putExtra(PhotoPagerActivity.EXTRA_DEFAULT_COUNT, mCount);
		activity.startActivityForResult(intent, requestCode);
	}

	private static ArrayList<PhotoPickerImage> queryImages(Activity activity) {
		ArrayList<PhotoPickerImage> images = new ArrayList<PhotoPickerImage>();
		String[] projection = {MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null) {
					images.add(new PhotoPickerImage(path, cursor.getString(1), cursor.getLong(2)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return images;
	}
}
