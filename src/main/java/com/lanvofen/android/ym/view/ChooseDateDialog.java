/*
 * Shows a year, month and day picker dialog that starts on today's date and reports the chosen
 * date as a string with month and day padded to two digits. The constructor builds a Calendar for
 * the default locale, then initView sets up the year, month and day pickers in that order, because
 * sizing the day range reads the year and month held in currentYearPostion and
 * currentMonthPosition. Each picker changes by scrolling or by touching its up and down areas.
 * When a year or month change settles, the day picker's maximum is recomputed. The confirm and
 * cancel areas route through onClick to the two callback interfaces the caller registers.
 */
package com.lanvofen.android.ym.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mltcode.ymjjx.R;

import java.util.Calendar;
import java.util.Locale;

public class ChooseDateDialog extends Dialog implements
		android.view.View.OnClickListener {
	/**
	 * Fixed bounds of the year picker, applied by updateYearControl.
	 */
	private static final int DEFAULT_START_YEAR = 1900;
	private static final int DEFAULT_END_YEAR = 2100;
	private LinearLayout year_increment_Space = null;
	private LinearLayout year_decrement_Space = null;
	private LinearLayout month_increment_Space = null;
	private LinearLayout month_decrement_Space = null;
	private LinearLayout day_increment_Space = null;
	private LinearLayout day_decrement_Space = null;
	private LinearLayout true_but = null;
	private LinearLayout cancel_but = null;
	private TextView dialog_title_textView = null;
	private TextView left_Click_Space_TextView = null;
	private TextView right_Click_Space_TextView = null;
	/**
	 * Created by setCurrentLocale; it only supplies the starting year, month and day.
	 */
	private Calendar mTempCalendar;
	private Locale mCurrentLocale;
	/**
	 * Read once from the calendar to place the pickers on today's date; after that they are only
	 * logged.
	 */
	private int initYearPosition = 0;
	private int initMonthPosition = 0;
	private int initDayPosition = 0;
	/**
	 * Hold the year and month last shown by the pickers. getDayCountFromCurrentMonth reads these
	 * fields rather than the pickers, so they must be refreshed before any day-range update.
	 */
	private int currentYearPostion = 0;
	private int currentMonthPosition = 0;
	private int currentDayPosition = 0; // 日可以不用实时记录，因为maxValue的值改变后，当前值不会改变
	/**
	 * Callbacks used by onClick; either may stay null, in which case the matching click does
	 * nothing.
	 */
	OnClickGetDateListener mOnclickGetDateListener;
	OnclickCancelDateListener mOnclickCancelDateListener;
	private NumberPicker mYearSpinner;
	private NumberPicker mMonthSpinner;
	private NumberPicker mDaySpinner;
	Context mContext;
	/**
	 * When true, initDay hides the day row; it stays false with the two-argument constructor.
	 */
	private boolean isGoneDay;

	/**
	 * setCurrentLocale must run before initView, because the init methods read mTempCalendar,
	 * which it creates.
	 */
	public ChooseDateDialog(Context context, int theme) {
		super(context, theme);

		mContext = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.checkcar_date_layout);
		this.setCurrentLocale(Locale.getDefault());

		initView();
	}
	public ChooseDateDialog(Context context, int theme,boolean isGoneDay) {
		super(context, theme);

		mContext = context;
		this.isGoneDay=isGoneDay;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.checkcar_date_layout);
		this.setCurrentLocale(Locale.getDefault());

		initView();
	}

	/**
	 * Order matters: initDay sizes the day range from the year and month fields that initYear and
	 * initMonth fill in.
	 */
	private void initView() {
		initYear();
		initMonth();
		initDay();

		dialog_title_textView = (TextView) this
				.findViewById(R.id.date_dialog_title);

		left_Click_Space_TextView = (TextView) this
				.findViewById(R.id.left_click_space_text);
		right_Click_Space_TextView = (TextView) this
				.findViewById(R.id.right_click_space_text);
		true_but = (LinearLayout) this.findViewById(R.id.true_but);
		cancel_but = (LinearLayout) this.findViewById(R.id.cancel_but);
		true_but.setOnClickListener(this);
		cancel_but.setOnClickListener(this);
	}

	// 初始化显示年份
	private void initYear() {
		mYearSpinner = (NumberPicker) findViewById(R.id.year_picker);
		initYearPosition = mTempCalendar.get(Calendar.YEAR);
		currentYearPostion = initYearPosition;
		setCurrentYear(initYearPosition);

		year_increment_Space = (LinearLayout) this
				.findViewById(R.id.year_increment);
		year_decrement_Space = (LinearLayout) this
				.findViewById(R.id.year_decrement);

		// 为年份滚动控件设置一个事件监听
		mYearSpinner.setOnScrollListener(new NumberPicker.OnScrollListener() {

			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				// 0: 滚动停止
				if (scrollState == 0) {

					// The year field is refreshed before the day range is recomputed, so February
					// gets 29 or 28 days for the newly chosen year.
					currentYearPostion = mYearSpinner.getValue();

					Log.e("flag", currentYearPostion + "--"
							+ initYearPosition);
					Log.e("month", currentMonthPosition + "--"
							+ initMonthPosition);

					// 根据年份月份更新天数控件
					updateDayControl(getDayCountFromCurrentMonth());
				}
			}
		});

		// 为年份上升键设置点击事件监听，
		year_increment_Space.setOnTouchListener(new View.OnTouchListener() {

			// Steps the picker on ACTION_DOWN and reads the settled value on ACTION_UP. Returning
			// true consumes the gesture, which is what keeps the later ACTION_UP events coming to
			// this listener.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mYearSpinner.increment_Click();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					currentYearPostion = mYearSpinner.getValue();
					Log.e("flag", currentYearPostion + "--"
							+ initYearPosition);
					Log.e("month", currentMonthPosition + "--"
							+ initMonthPosition);
					// 根据年份月份更新天数控件
					updateDayControl(getDayCountFromCurrentMonth());
				}
				return true;
			}

		});

		// 为年份的下降键设置点击事件
		year_decrement_Space.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mYearSpinner.decrement_Click();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					currentYearPostion = mYearSpinner.getValue();
					Log.e("flag", currentYearPostion + "--"
							+ initYearPosition);
					Log.e("month", currentMonthPosition + "--"
							+ initMonthPosition);
					// 根据年份月份更新天数控件
					updateDayControl(getDayCountFromCurrentMonth());
				}
				return true;
			}
		});

	}

	private void initMonth() {
		mMonthSpinner = (NumberPicker) findViewById(R.id.month_picker);
		// Calendar的月份从0开始
		initMonthPosition = mTempCalendar.get(Calendar.MONTH) + 1;
		currentMonthPosition = initMonthPosition;
		setCurrentMonth(initMonthPosition);
		month_increment_Space = (LinearLayout) this
				.findViewById(R.id.month_increment);
		month_decrement_Space = (LinearLayout) this
				.findViewById(R.id.month_decrement);

		// 为月份控件设置一个事件监听器
		mMonthSpinner.setOnScrollListener(new NumberPicker.OnScrollListener() {

			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				// 0: 滚动停止
				if (scrollState == 0) {

					// Example: moving from month 1 to month 2 in a non-leap year shrinks the day
					// maximum from 31 to 28.
					currentMonthPosition = mMonthSpinner.getValue();
					Log.e("flag", currentYearPostion + "--"
							+ initYearPosition);
					Log.e("month", currentMonthPosition + "--"
							+ initMonthPosition);

					// 更新天数控件
					updateDayControl(getDayCountFromCurrentMonth());
				}
			}
		});

		// 为月份上升键设置点击事件
		month_increment_Space.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMonthSpinner.increment_Click();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					currentMonthPosition = mMonthSpinner.getValue();
					Log.e("flag", currentYearPostion + "--"
							+ initYearPosition);
					Log.e("month", currentMonthPosition + "--"
							+ initMonthPosition);
					// 根据年月更新天数控件
					updateDayControl(getDayCountFromCurrentMonth());
				}
				return true;
			}
		});

		// 为月份下降键设置点击事件
		month_decrement_Space.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mMonthSpinner.decrement_Click();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					currentMonthPosition = mMonthSpinner.getValue();
					Log.e("flag", currentYearPostion + "--"
							+ initYearPosition);
					Log.e("month", currentMonthPosition + "--"
							+ initMonthPosition);
					// 根据年月更新天数控件
					updateDayControl(getDayCountFromCurrentMonth());
				}
				return true;
			}
		});

	}

	// 设置天数选择
	private void initDay() {
		// Only the container is hidden; the day picker is still set up below, and getTime still
		// appends its value.
		if(isGoneDay){
			LinearLayout day_ll=(LinearLayout) this.findViewById(R.id.day_ll);
			day_ll.setVisibility(View.GONE);
		}
		mDaySpinner = (NumberPicker) findViewById(R.id.day_picker);
		initDayPosition = mTempCalendar.get(Calendar.DAY_OF_MONTH);
		currentDayPosition = initDayPosition;
		// Sizes the day range from the year and month set by initYear and initMonth before placing
		// today's day.
		setCurrentDay(initDayPosition);

		day_increment_Space = (LinearLayout) this
				.findViewById(R.id.day_increment);
		day_decrement_Space = (LinearLayout) this
				.findViewById(R.id.day_decrement);

		// 为天数控件设置一个滚动监听器
		mDaySpinner.setOnScrollListener(new NumberPicker.OnScrollListener() {

			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				// 0: 滚动停止
				if (scrollState == 0) {
					// Day changes never alter the range, so this only records the value.
					currentDayPosition = mDaySpinner.getValue();
				}

			}
		});

		// 天数上升键手势触发制定数据变化
		day_increment_Space.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mDaySpinner.increment_Click();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					currentDayPosition = mDaySpinner.getValue();

				}
				return true;
			}
		});

		// 天数下降键手势触发制定数据变化
		day_decrement_Space.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mDaySpinner.decrement_Click();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					currentDayPosition = mDaySpinner.getValue();
				}
				return true;
			}
		});

	}

	// 设置对话框标题，主要是用来显示其提示性
	public void setTitle(String text) {
		dialog_title_textView.setText(text);
	}

	// 设置当前Picker滚轮显示的数据
	public void setCurrentYear(Integer currentYear) {
		updateYearControl();
		mYearSpinner.setValue(currentYear);
		// The day range is sized from this year, so it is kept as the current one.
		currentYearPostion = currentYear;
	}

	public void setCurrentMonth(Integer currentMonth) {
		updateMonthControl();
		mMonthSpinner.setValue(currentMonth);
		// The day range is sized from this month, so it is kept as the current one.
		currentMonthPosition = currentMonth;
	}

	/**
	 * Recomputes the day range from the stored year and month before setting the value;
	 * currentDayPosition is left as it was.
	 */
	public void setCurrentDay(Integer currentDay) {

		updateDayControl(getDayCountFromCurrentMonth());
		mDaySpinner.setValue(currentDay);
	}

	private void updateYearControl() {
		mYearSpinner.setMinValue(DEFAULT_START_YEAR);
		mYearSpinner.setMaxValue(DEFAULT_END_YEAR);
	}

	private void updateMonthControl() {
		mMonthSpinner.setMinValue(1);
		mMonthSpinner.setMaxValue(12);
		// Shows months as two digits, for example 3 as 03.
		mMonthSpinner.setFormatter(NumberPicker.sTwoDigitFormatter);
	}

	/**
	 * The minimum is always 1, and maxValue comes from getDayCountFromCurrentMonth, so the range
	 * ends at 28, 29, 30 or 31.
	 */
	private void updateDayControl(int maxValue) {
		Log.e("maxValue", maxValue + "");
		mDaySpinner.setMinValue(1);
		mDaySpinner.setMaxValue(maxValue);
		mDaySpinner.setFormatter(NumberPicker.sTwoDigitFormatter);
	}

	/**
	 * Months 1, 3, 5, 7, 8, 10 and 12 give 31, and months 4, 6, 9 and 11 give 30. Any other value
	 * takes the February branch, which uses the Gregorian leap rule. For example, 2000 gives 29
	 * because it divides by 400, 1900 gives 28 because it divides by 100 but not 400, and 2024
	 * gives 29.
	 */
	private Integer getDayCountFromCurrentMonth() {

		int result;
		if (currentMonthPosition == 1 || currentMonthPosition == 3
				|| currentMonthPosition == 5 || currentMonthPosition == 7
				|| currentMonthPosition == 8 || currentMonthPosition == 10
				|| currentMonthPosition == 12) {
			result = 31;
		} else if (currentMonthPosition == 4 || currentMonthPosition == 6
				|| currentMonthPosition == 9 || currentMonthPosition == 11) {
			result = 30;
		} else {
			// && binds tighter than ||, so this reads as (divisible by 4 and not by 100) or
			// divisible by 400.
			if ((currentYearPostion % 4 == 0
					&& currentYearPostion % 100 != 0 || currentYearPostion % 400 == 0)) {
				result = 29;
			} else {
				result = 28;
			}
		}
		return result;

	}

	/**
	 * Skips rebuilding the calendar when the locale is unchanged. On the first call mCurrentLocale
	 * is null, so equals returns false and the calendar is created.
	 */
	private void setCurrentLocale(Locale locale) {
		if (locale.equals(mCurrentLocale)) {
			return;
		}

		mCurrentLocale = locale;
		mTempCalendar = Calendar.getInstance(locale);
	}

	// 获取当前选择时间
	private String getTime() {
		StringBuffer stringBuf = new StringBuffer();
		int year = mYearSpinner.getValue();
		int month = mMonthSpinner.getValue();
		int day = mDaySpinner.getValue();
		stringBuf.append(year);
		stringBuf.append("-");
		if (month < 10)
			stringBuf.append("0" + month);
		else
			stringBuf.append(month);
		stringBuf.append("-");
		if (day < 10)
			stringBuf.append("0" + day);
		else
			stringBuf.append(day);
		return stringBuf.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.true_but:
			if (mOnclickGetDateListener != null) {
				mOnclickGetDateListener.onClick(getTime());
				Log.e("devlog", "getTime is :" + getTime());
			}
			break;

		case R.id.cancel_but:
			if (mOnclickCancelDateListener != null) {
				mOnclickCancelDateListener.onClick();
			}
			break;

		}

	}

	/**
	 * Puts the label on the left text view and stores the confirm callback. Setting the click
	 * listener again keeps onClick as the handler for the confirm area.
	 */
	public void setGetDateButtonListener(String str,
			OnClickGetDateListener onClickGetDateListener) {
		Log.e("devlog", "setGetDateButtonListener is :" + str);
		left_Click_Space_TextView.setText(str);
		true_but.setOnClickListener(this);
		setmOnclickGetDateListener(onClickGetDateListener);
	}

	/**
	 * Mirrors setGetDateButtonListener for the cancel area, labelling the right text view.
	 */
	public void setCancelGetDateButtonListener(String str,
			OnclickCancelDateListener onclickCancelDateListener) {
		right_Click_Space_TextView.setText(str);
		cancel_but.setOnClickListener(this);
		setmOnclickCancelDateListener(onclickCancelDateListener);
	}

	public OnClickGetDateListener getmOnclickGetDateListener() {
		return mOnclickGetDateListener;
	}

	public void setmOnclickGetDateListener(
			OnClickGetDateListener mOnclickGetDateListener) {
		this.mOnclickGetDateListener = mOnclickGetDateListener;
	}

	public OnclickCancelDateListener getmOnclickCancelDateListener() {
		return mOnclickCancelDateListener;
	}

	public void setmOnclickCancelDateListener(
			OnclickCancelDateListener mOnclickCancelDateListener) {
		this.mOnclickCancelDateListener = mOnclickCancelDateListener;
	}

	/**
	 * Receives the string built by getTime when the confirm area is clicked.
	 */
	public interface OnClickGetDateListener {
		void onClick(String time);
	}

	/**
	 * Called with no arguments when the cancel area is clicked.
	 */
	public interface OnclickCancelDateListener {
		void onClick();
	}

}
