/*
 * A horizontal row of wheel columns for picking a date, a time or both, backed by one shared
 * Calendar. The pick type decides how many wheel columns are created and which child position
 * holds each field. Each set*ColumnData method builds that field's adapter from the calendar and
 * moves its wheel to the current value. Each wheel's change listener writes the chosen value back
 * into the calendar and then reports the formatted result. Year and month changes also resize the
 * day wheel so that it only offers days that exist.
 */
package com.fenrito.android.platform.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenrito.android.platform.R;
import com.fenrito.android.platform.util.DateUtils;
import com.fenrito.android.platform.util.DimensionUtils;
import com.fenrito.android.platform.view.wheel.OnWheelChangedListener;
import com.fenrito.android.platform.view.wheel.StringWheelAdapter;
import com.fenrito.android.platform.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 时间日期选择器，使用wheelview实现
 */
public class DateTimePicker extends LinearLayout {

	/**
	 * Receives the text from getFormatValue after every wheel change, in the format of the current
	 * pick type.
	 */
	public interface OnCalenderChangeListener {
        void onCalenderChange(String result);
    }

	/**
	 * 选择器类型 0.日期、1.时间、2.日期时间
	 */
	public enum PickType {
        DATE, TIME, DATE_TIME;
    }


	public static final String UNIT_YEAR = "年";
	public static final String UNIT_MONTH = "月";
	public static final String UNIT_DAY = "日";
	public static final String UNIT_HOUR = "时";
	public static final String UNIT_MIN = "分";

	Calendar mCalendar;
	PickType mPickType;




	private  OnCalenderChangeListener mChangeListener;


	/**
	 * Child positions of each wheel, set by createView. Fields not used by the pick type stay 0
	 * and are never read.
	 */
	int yearViewIndex, monthViewIndex, dayViewIndex, hourViewIndex, minViewIndex;

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.DateTimePicker);

		// The attribute is an ordinal of PickType, so it must be 0–2; any other value makes
		// values() throw an out-of-bounds exception.
		int pickTypeIndex = ta.getInt(R.styleable.DateTimePicker_select_type, 0);

		this.mPickType = PickType.values()[pickTypeIndex];

		ta.recycle();

		init();
	}

	public DateTimePicker(Context context,PickType pickType) {
		super(context);
		this.mPickType = pickType;

		init();
	}

	/**
	 * Order matters: the wheels must exist before initData fills them and before initListener
	 * looks them up by child position.
	 */
	private void init() {
		setOrientation(HORIZONTAL);
		mCalendar = Calendar.getInstance(Locale.getDefault());
		createView();

		initData();
		initListener();
	}

	private void createView() {

		int colCount = 0;


		switch (this.mPickType) {
			case DATE:
				colCount = 3;

				yearViewIndex = 0;
				monthViewIndex = 1;
				dayViewIndex = 2;

				break;
			case TIME:
				colCount = 2;

				hourViewIndex = 0;
				minViewIndex = 1;
				break;
			case DATE_TIME:
				colCount = 5;

				yearViewIndex = 0;
				monthViewIndex = 1;
				dayViewIndex = 2;

				hourViewIndex = 3;
				minViewIndex = 4;
				break;

			default:
				break;
		}

		// Columns are added in child order, so child i-1 gets view id i and matches the view
		// indexes chosen above.
		for (int i = 1; i <= colCount; i++) {
			View colView = createSingleColumn(i);
			this.addView(colView);
		}
	}

	private View createSingleColumn(int colIndex) {

		int h = DimensionUtils.getScreenHeight(getContext(), 30);
		// The width is 0 with weight 1, so the columns split the row width evenly.
		LayoutParams lp = new LayoutParams(0, h);

		lp.weight = 1;

		WheelView wv = new WheelView(getContext());
		wv.setId(colIndex);
		wv.setLayoutParams(lp);

		return wv;
	}


	/**
	 * This rebuilds every adapter and wheel position from the new date.
	 */
	public void setDate(Date date) {
		mCalendar.setTime(date);
		initData();
	}

	public void initData() {

		switch (this.mPickType) {
			case DATE:

				// 先设置日：年、月滚轮变化时按日滚轮恢复日期
				setDayColumnData();
				setYearColumnData();
				setMonthColumnData();

				break;
			case TIME:

				setHourColumnData();
				setMinColumnData();

				break;
			case DATE_TIME:

				setDayColumnData();
				setYearColumnData();
				setMonthColumnData();
				setHourColumnData();
				setMinColumnData();

				break;

			default:
				break;
		}
	}

	/**
	 * This returns the live calendar rather than a copy, so changing it alters the picker's value
	 * but does not move the wheels.
	 */
	public Calendar getDate() {
		return mCalendar;
	}

	public String getFormatValue() {
		String result = "";
		switch (this.mPickType) {
			case DATE:
				result = DateUtils.formatDate(mCalendar.getTime(), "yyyy-MM-dd");
				break;
			case TIME:
				result = DateUtils.formatDate(mCalendar.getTime(), "HH:mm");
				break;
			case DATE_TIME:
				result = DateUtils.formatDate(mCalendar.getTime(), "yyyy-MM-dd HH:mm");
				break;
			default:
				break;
		}

		return result;
	}

	private void setYearColumnData() {
		int curYear = mCalendar.get(Calendar.YEAR);
		// The wheel spans 100 years on each side, so the current year is always item 100. For
		// example, 2024 gives 1924–2124 and selects item 2024 - 1924 = 100.
		int startY = curYear - 100;// 开始年份

		int endY = curYear + 100;// 截止年份

		WheelView viewYear = ((WheelView) getChildAt(yearViewIndex));

		this.yearAdapter = new StringWheelAdapter(getContext(),this.getFieldRange(startY, endY,""));

		viewYear.setViewAdapter(this.yearAdapter);
		viewYear.setCurrentItem(curYear - startY);
	}

	private void setMonthColumnData() {

		// 月份从0开始的，所以+1
		int curMonth = mCalendar.get(Calendar.MONTH) + 1;

		WheelView viewMonth = ((WheelView) getChildAt(monthViewIndex));

		this.monthAdapter = new StringWheelAdapter(getContext(),this.getFieldRange(1, 12,"") );

		viewMonth.setViewAdapter(this.monthAdapter);
		viewMonth.setCurrentItem(curMonth - 1);
	}

	private void setDayColumnData() {
		int curDay = this.mCalendar.get(Calendar.DATE);
		// This sizes the day wheel to the real length of the calendar's month, for example 29
		// items for a February in a leap year.
		int maxDay = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		WheelView viewDay = ((WheelView) getChildAt(dayViewIndex));
		this.dayAdapter = new StringWheelAdapter(getContext(), this.getFieldRange(1, maxDay,""));

		viewDay.setViewAdapter(this.dayAdapter);
		viewDay.setCurrentItem(curDay - 1);
	}

	private void setHourColumnData() {
		int curHour = this.mCalendar.get(Calendar.HOUR_OF_DAY);
		WheelView viewHour = ((WheelView) getChildAt(hourViewIndex));

		this.hourAdapter = new StringWheelAdapter(getContext(), this.getFieldRange(0, 23,""));
		viewHour.setViewAdapter(this.hourAdapter);

		// The hour range starts at 0, so the item index equals the hour.
		viewHour.setCurrentItem(curHour);
	}

	private void setMinColumnData() {
		int curMin = mCalendar.get(Calendar.MINUTE);
		WheelView viewMin = ((WheelView) getChildAt(minViewIndex));
		this.minAdapter = new StringWheelAdapter(getContext(),this.getFieldRange(0, 59,""));

		viewMin.setViewAdapter(this.minAdapter);
		viewMin.setCurrentItem(curMin);
	}

	private String prefixNum(int num) {
		// Pads to two digits, so 5 becomes "05" and 12 stays "12".
		return num < 10 ? "0" + num : ("" + num);
	}

	/**
	 * 生成从start到end的数字区域，不足两位补0，并加上单位
	 */
	public List<String> getFieldRange(int start, int end,String unit) {
		List<String> ranges = new ArrayList<String>();

		for (int i = start; i <= end; i++) {
			ranges.add(prefixNum(i)+unit);
		}

		return ranges;
	}

	/**
	 * These are recreated by each set*ColumnData call. The listeners read item text through them,
	 * so they always point at the newest adapters.
	 */
	StringWheelAdapter yearAdapter, monthAdapter, dayAdapter, hourAdapter, minAdapter;

	private void initListener() {

		WheelView yearView;
		WheelView monthView;
		WheelView dayView;
		WheelView hourView;
		WheelView minView;

		switch (this.mPickType) {
			case DATE:

				yearView = ((WheelView) getChildAt(yearViewIndex));
				monthView = ((WheelView) getChildAt(monthViewIndex));
				dayView = ((WheelView) getChildAt(dayViewIndex));


				yearView.addChangingListener(yearChangeListener);
				monthView.addChangingListener(monthChangeListener);
				dayView.addChangingListener(dayChangeListener);

				break;
			case TIME:

				hourView = ((WheelView) getChildAt(hourViewIndex));
				minView = ((WheelView) getChildAt(minViewIndex));

				hourView.addChangingListener(hourChangeListener);
				minView.addChangingListener(minChangeListener);

				break;
			case DATE_TIME:

				yearView = ((WheelView) getChildAt(yearViewIndex));
				monthView = ((WheelView) getChildAt(monthViewIndex));
				dayView = ((WheelView) getChildAt(dayViewIndex));
				hourView = ((WheelView) getChildAt(hourViewIndex));
				minView = ((WheelView) getChildAt(minViewIndex));


				yearView.addChangingListener(yearChangeListener);
				monthView.addChangingListener(monthChangeListener);
				dayView.addChangingListener(dayChangeListener);

				hourView.addChangingListener(hourChangeListener);
				minView.addChangingListener(minChangeListener);

				break;

			default:
				break;
		}
	}


	/**
	 * Field initializers run before the constructor body, so the listeners already exist when
	 * init() calls initListener.
	 */
	OnWheelChangedListener hourChangeListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Item text such as "07" is parsed back to 7. The unit is removed first, although the
            // ranges are built without units.
            String text = hourAdapter.getItemText(newValue).toString();
            int hour = getValue(text, UNIT_HOUR);

            mCalendar.set(Calendar.HOUR_OF_DAY, hour);
            if (mChangeListener != null) {
                mChangeListener.onCalenderChange(getFormatValue());
            }
        }
    };

	OnWheelChangedListener minChangeListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            String text = minAdapter.getItemText(newValue).toString();
            int min = getValue(text, UNIT_MIN);

            mCalendar.set(Calendar.MINUTE, min);
            if (mChangeListener != null) {
                mChangeListener.onCalenderChange(getFormatValue());
            }
        }
    };

	OnWheelChangedListener yearChangeListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            String text = yearAdapter.getItemText(newValue).toString();
            int year = getValue(text, UNIT_YEAR);

            // The month length is read before the year changes, so onMonthMaxDaysChange can tell
            // whether February gained or lost a day.
            int preMaxDay = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            int month = mCalendar.get(Calendar.MONTH);

            mCalendar.set(Calendar.YEAR, year);

            // Only February changes length with the year. The day is pinned to 1 first so that a
            // 29th in a non-leap year cannot roll the date into March; onMonthMaxDaysChange then
            // restores the day from the wheel.
            if (month == Calendar.FEBRUARY) {
                mCalendar.set(Calendar.DATE, 1);
                onMonthMaxDaysChange(preMaxDay);
            }

            if (mChangeListener != null) {
                mChangeListener.onCalenderChange(getFormatValue());
            }
        }
    };

	OnWheelChangedListener monthChangeListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            String text = monthAdapter.getItemText(newValue).toString();
            int month = getValue(text, UNIT_MONTH);

            // The previous month's length is captured before the month changes so that it can be
            // compared afterwards.
            int preMaxDay = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            int year = mCalendar.get(Calendar.YEAR);

            // The day is set to 1 so that moving from the 31st into a shorter month cannot
            // overflow into the next month. The real day is restored from the wheel afterwards.
            mCalendar.set(year, month - 1, 1);// 月份是0开始的，所以要减1

            onMonthMaxDaysChange(preMaxDay);

            if (mChangeListener != null) {
                mChangeListener.onCalenderChange(getFormatValue());
            }
        }
    };

	OnWheelChangedListener dayChangeListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            String text = dayAdapter.getItemText(newValue).toString();
            int day = getValue(text, UNIT_DAY);
            mCalendar.set(Calendar.DATE, day);
            if (mChangeListener != null) {
                mChangeListener.onCalenderChange(getFormatValue());
            }
        }
    };

	public int getValue(String valueStr, String unit) {
		// Empty text gives -1. Text that is not a number makes Integer.valueOf throw
		// NumberFormatException.
		return TextUtils.isEmpty(valueStr) ? -1 : Integer.valueOf(valueStr.replace(unit, ""));
	}


	//当月的天数变化事件
	private void onMonthMaxDaysChange(int preMaxDay) {
		// Callers have already set the day to 1, so this method always writes the wheel's day back
		// into the calendar.
		int curMaxDay = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		WheelView dayView = ((WheelView) getChildAt(dayViewIndex));

		int curDayIndex = dayView.getCurrentItem();

		if (preMaxDay != curMaxDay) {

			List<String> days = this.getFieldRange(1, curMaxDay,"");
			dayAdapter.setItemsData(days);

			dayView.invalidateWheel(true);

			// The selected day is clamped to the new length. For example, moving from 31 January
			// to February 2023 gives preMaxDay 31 and curMaxDay 28, wheel index 30 becomes day
			// min(28, 31) = 28, and the wheel moves to index 27.
			int curDay = Math.min(curMaxDay, curDayIndex + 1);
			curDayIndex = curDay - 1;

			dayView.setCurrentItem(curDayIndex);
		}

		mCalendar.set(Calendar.DATE, curDayIndex + 1);
	}
	
	
	/**
	 * Only one listener is kept; setting another replaces it, and null stops the reports.
	 */
	public void setOnCalenderChangeListener(OnCalenderChangeListener listener){
		this.mChangeListener = listener;
	}
}
