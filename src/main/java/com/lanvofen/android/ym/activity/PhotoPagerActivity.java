/*
 * Full-screen image pager with two modes chosen by the launching intent. Browse mode takes plain
 * path strings; choose mode takes a serialized PhotoPickerImage list and adds a selection checkbox
 * and done button. resultList holds the selected paths: it is seeded from EXTRA_SELECT_LIST and
 * capped at mDefaultCount, and updateDoneStatus keeps the checkbox and button label matched to the
 * current page. Done returns the list as "select_result" with RESULT_OK. In browse mode with
 * EXTRA_IMAGE_SAVE, the button becomes save and downloads the shown image. The download callbacks
 * post to MyHandler, created on the main thread, which adds the file to the media store and asks
 * for a media scan.
 */
package com.lanvofen.android.ym.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;
import com.bumptech.glide.Glide;
import com.lanvofen.android.ym.adapter.PhotoPagerAdapter;
import com.lanvofen.android.ym.entity.PhotoPickerImage;
import com.lanvofen.android.ym.utils.ToastUtils;
import com.lanvofen.android.ym.view.HackyViewPager;
import com.lanvofen.android.quavator.BaseActivity;
import com.lanvofen.commcenter.utils.downloadutil.DownladManager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片查看界面
 */
public class PhotoPagerActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		PhotoPagerAdapter.onPagerItemClickListener,
		CompoundButton.OnCheckedChangeListener {

	public static final String EXTRA_FLAG = "_flag";
	public static final String EXTRA_IMAGE_LIST = "image_list";
	public static final String EXTRA_SELECT_LIST = "select_list";
	public static final String EXTRA_CURRENT_ITEM = "current_item";
	public static final String EXTRA_DEFAULT_COUNT = "default_count";
	// 保存状态
	public static final String EXTRA_IMAGE_SAVE = "extra_image_save";

	public static final int FLAG_BROWSE = 0;
	public static final int FLAG_CHOOSE = 1;

	private static final String TAG = "PhotoPagerActivity";

	private List<PhotoPickerImage> mImages;

	/**
	 * Selection cap, overridden by EXTRA_DEFAULT_COUNT with the same default of 9.
	 */
	private int mDefaultCount = 9;

	private HackyViewPager mViewPager;

	private View titleLayout;
	private View selectLayout;

	private PhotoPagerAdapter mAdapter;

	private int mFlag = FLAG_BROWSE;

	private Button btnCommit;
	private CheckBox cboxSelect;

	private TextView tvSerialNumber;

	private ArrayList<String> resultList = new ArrayList<String>();

	/**
	 * Enables the save button, but only in browse mode.
	 */
	private boolean isSvaePhoto = false;
	/**
	 * Index of the page on screen; the save button downloads the image at this index.
	 */
	private int CurrentImagePostion = 0;
	/**
	 * Created last in onCreate on the main thread, so download results posted to it are handled on
	 * that thread.
	 */
	private MyHandler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.acitivyt_photo_pager);
		mFlag = getIntent().getIntExtra(EXTRA_FLAG, FLAG_BROWSE);
		isSvaePhoto = getIntent().getBooleanExtra(EXTRA_IMAGE_SAVE, false);
		if (mFlag == FLAG_CHOOSE) {
			mImages = (List<PhotoPickerImage>) getIntent().getSerializableExtra(
					EXTRA_IMAGE_LIST);
		} else {
			List<String> list = getIntent()
					.getStringArrayListExtra(EXTRA_IMAGE_LIST);
			if (list != null) {
				List<PhotoPickerImage> images = new ArrayList<PhotoPickerImage>();
				for (String string : list) {
					// Browse entries reuse the path for both string fields and use 0 as the long
					// value.
					PhotoPickerImage image = new PhotoPickerImage(string,
							string, 0L);
					images.add(image);
				}
				mImages = images;
			}
		}

		final int currentItem = getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0);
		mDefaultCount = getIntent().getIntExtra(EXTRA_DEFAULT_COUNT, 9);
		ArrayList<String> selectList = getIntent().getStringArrayListExtra(
				EXTRA_SELECT_LIST);
		if (selectList != null && selectList.size() > 0) {
			resultList.addAll(selectList);
		}

		titleLayout = findViewById(R.id.title_layout);
		selectLayout = findViewById(R.id.selected_layout);

		titleLayout.setOnClickListener(this);
		selectLayout.setOnClickListener(this);

		findViewById(R.id.back_iv).setOnClickListener(this);

		tvSerialNumber = (TextView) findViewById(R.id.serial_number_tv);

		if (mImages != null) {
			// The counter is 1-based: starting at item 2 of 5 shows "3/5".
			tvSerialNumber.setText((currentItem + 1) + "/" + mImages.size());
		}

		btnCommit = (Button) findViewById(R.id.commit_btn);
		btnCommit.setOnClickListener(this);

		cboxSelect = (CheckBox) findViewById(R.id.selected_cbox);
		cboxSelect.setOnCheckedChangeListener(this);

		if (mFlag == FLAG_BROWSE) {
			btnCommit.setVisibility(View.GONE);
			selectLayout.setVisibility(View.GONE);
		} else if (mFlag == FLAG_CHOOSE) {
			btnCommit.setVisibility(View.VISIBLE);
			selectLayout.setVisibility(View.VISIBLE);
		}

		mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
		mAdapter = new PhotoPagerAdapter(Glide.with(this), mImages);
		mAdapter.setListener(this);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(currentItem);
		// The shown image is the one saved, before any swipe too.
		CurrentImagePostion = currentItem;
		mViewPager.addOnPageChangeListener(this);
		// mImages must be non-null and currentItem within its range here, because updateDoneStatus
		// indexes the list.
		updateDoneStatus(currentItem);
		mHandler = new MyHandler();
	}

	/**
	 * With a non-empty selection, the checkbox shows whether this page's path is selected and the
	 * button reads done with count and cap, e.g. 2 of 9. With no selection, the button shows plain
	 * done and the box is unchecked. The browse-mode save label is applied last, so it overrides
	 * both.
	 */
	private void updateDoneStatus(int position) {
		String path = mImages.get(position).path;
		if (resultList != null && resultList.size() > 0) {
			cboxSelect.setChecked(resultList.contains(path));
			int size = resultList.size();
			btnCommit.setText(getString(R.string.mis_action_button_string,
					getString(R.string.mis_action_done), size, mDefaultCount));
		} else {
			btnCommit.setText(R.string.mis_action_done);
			cboxSelect.setChecked(false);
		}

		if (isSvaePhoto && mFlag == FLAG_BROWSE) {
			btnCommit.setVisibility(View.VISIBLE);
			btnCommit.setText(R.string.save);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		if (mImages != null) {
			tvSerialNumber.setText((position + 1) + "/" + mImages.size());
			CurrentImagePostion = position;
		}
		updateDoneStatus(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.commit_btn:
			// The action is chosen by the button's label: the save string downloads the current
			// image, anything else returns the selection.
			String text = ((Button) v).getText().toString();
			if (!TextUtils.isEmpty(text)
					&& text.equals(getString(R.string.save))) {
				downloadImagePhoto(mImages.get(CurrentImagePostion).path);
			} else {
				Intent data = new Intent();
				data.putStringArrayListExtra("select_result",
						resultList);
				setResult(RESULT_OK, data);
				finish();
			}

			break;
		}
	}

	@Override
	public void onItemClick(ViewGroup container, View view, int position) {
		// Tapping an image toggles the bars; the selection bar returns only in choose mode.
		if (titleLayout.getVisibility() == View.VISIBLE) {
			titleLayout.setVisibility(View.GONE);
			selectLayout.setVisibility(View.GONE);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
			if (mFlag == FLAG_CHOOSE) {
				selectLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reads the page from the pager rather than CurrentImagePostion; both are set on each page
		// change.
		int position = mViewPager.getCurrentItem();
		String path = mImages.get(position).path;
		if (isChecked) {
			if (!resultList.contains(path)) {
				if (resultList.size() < mDefaultCount) {
					resultList.add(path);
					updateDoneStatus(position);
				} else {
					// At the cap the box is unchecked again. This re-enters the listener with
					// false, and since the path is not in the list, nothing is removed.
					cboxSelect.setChecked(false);
				}
			}

		} else {
			if (resultList.contains(path)) {
				resultList.remove(path);
				updateDoneStatus(position);
			}
		}
	}

	private void downloadImagePhoto(String url) {
		DownladManager.getInstance(mContext).downloadFile(url,
				new DownladManager.FileCacheManagerDownLoadListener() {

					@Override
					public void onDownLoadSucceed(String filePath) {
						if (mHandler != null) {
							Message msg = new Message();
							// arg1 0 marks success, with the file path in obj; arg1 1 marks
							// failure.
							msg.arg1 = 0;
							msg.obj = filePath;
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void onDownLoadFailure() {
						if (mHandler != null) {
							Message msg = new Message();
							msg.arg1 = 1;
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void onDonwLoading(int progress) {
					}
				});
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				ToastUtils.showShort(mContext, R.string.download_success);
				String filePath = (String) msg.obj;
				try {
					// A missing file is only printed, and the scan broadcast below is still sent.
					MediaStore.Images.Media.insertImage(
							getContentResolver(), filePath, null, null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.parse("file://" + filePath)));
			} else {
				ToastUtils.showShort(mContext, R.string.download_fail);
			}
		}
	}

}
