/*
 * Drives the home screen: it shows air-quality and statistics cards fetched from the home-data
 * service, opens the feature screens, and runs an enforcement timer. Timer state lives in
 * mTimeRecord, whose non-null value means a session is running. start creates and stores a record,
 * restart resumes one loaded from the database at creation, and finishTimer closes it, saves it
 * and queues it for submission. mTimerTask refreshes the elapsed time each second while the
 * handler posts it, and onPause saves an unfinished record so it can be resumed. Location results
 * requested in onResume trigger a second home-data request for the detected city.
 */
package com.alrolix.supervise.gty;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.alrolix.android.trace.LocationHelper;
import com.alrolix.supervise.gty.bean.ActorPool;
import com.alrolix.supervise.gty.bean.AqiModel;
import com.alrolix.supervise.gty.bean.SpecialAction;
import com.alrolix.supervise.gty.bean.SpecialActionBatch;
import com.alrolix.supervise.gty.bean.Statistic;
import com.alrolix.supervise.gty.bean.TimeRecord;
import com.alrolix.supervise.gty.bean.ZfryXx;
import com.alrolix.supervise.gty.bean.Zzjgb;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.sync.DataSyncManager;
import com.alrolix.supervise.gty.sync.SyncSubmitManager;
import com.alrolix.supervise.gty.view.AlertDialog;
import com.alrolix.supervise.gty.view.FlipableImageView;
import com.google.gson.reflect.TypeToken;
import com.fenrito.android.platform.UniversalAsyncTask;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.db.SQLiteDao;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.http.ResponseProcessor;
import com.fenrito.android.platform.util.BeanUtil;
import com.fenrito.android.platform.util.NetworkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, FlipableImageView.OnFlingListener {
	private Button mBtnStatistic, mBtnInspect, mBtnManual, mBtnTimeKeeper;
	private TextView mTxtTips, mTxtCity, mTxtRefresh, mTxtStatisticTitle, mTxtStatisticCount, mTxtAqiValue, mTxtAqiColor, mTxtFactor, mTxtPm25;
	private FlipableImageView mImageSuperviseCount;
	/**
	 * Statistic cards from the latest home-data response; null until a response with a statistic
	 * entry arrives, and read by renderStatistic, onFling and the card click at the position held
	 * in index.
	 */
	List<Statistic> statisticData;
	/**
	 * Non-null exactly while a timing session is running; the time_keeper button, the back key and
	 * onPause all branch on it.
	 */
	private TimeRecord mTimeRecord = null;
	/**
	 * Created lazily by start or restart on the thread that calls them, then reused for every
	 * later session.
	 */
	Handler mTimerHandler = null;
	/**
	 * Elapsed time comes from the record's stored start rather than a counter, so a record
	 * reloaded after a relaunch shows its true running time; e.g. a start 3725 s ago displays
	 * 01:02:05. It reposts itself every 1000 ms until finishTimer removes it, and it needs
	 * mTimeRecord to be non-null while posted.
	 */
	private Runnable mTimerTask = new Runnable() {

		@Override
		public void run() {
			Date start = mTimeRecord.getStart();
			Date current = new Date();
			long timeCount = (current.getTime() - start.getTime()) / 1000;
			mBtnTimeKeeper.setText(convertTimerCount(timeCount));
			mTimerHandler.postDelayed(this, 1000);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus(true);
		setContentView(R.layout.activity_guangdong_main);
		mBtnStatistic = findViewAutoConvert(R.id.statistic);
		mBtnStatistic.setOnClickListener(this);
		mBtnInspect = findViewAutoConvert(R.id.inspect);
		mBtnInspect.setOnClickListener(this);
		mBtnManual = findViewAutoConvert(R.id.env_law_manual);
		mBtnManual.setOnClickListener(this);
		mBtnTimeKeeper = findViewAutoConvert(R.id.time_keeper);
		mBtnTimeKeeper.setOnClickListener(this);
		mBtnTimeKeeper.setOnTouchListener(this);
		mTxtCity = findViewAutoConvert(R.id.city);
		mTxtRefresh = findViewAutoConvert(R.id.refresh_time);
		mTxtStatisticTitle = findViewAutoConvert(R.id.statistic_title);
		mTxtStatisticCount = findViewAutoConvert(R.id.statistic_count);
		mTxtAqiValue = findViewAutoConvert(R.id.aqi_value);
		mTxtAqiColor = findViewAutoConvert(R.id.aqi_level_indicator);
		mTxtFactor = findViewAutoConvert(R.id.principal_factor);
		mTxtPm25 = findViewAutoConvert(R.id.pm25_value);
		mTxtTips = findViewAutoConvert(R.id.label_tip);
		mImageSuperviseCount = findViewAutoConvert(R.id.supervise_count_decorate);
		mImageSuperviseCount.setOnClickListener(this);
		mImageSuperviseCount.setFlingListener(this);
		findViewById(R.id.img_settings).setOnClickListener(this);
		// Reference tables are only pulled when a network is available at creation; otherwise the
		// local copies stay as they are.
		if (NetworkUtils.isNetworkOpened(this)) {
			syncComnCode();
		}
		// The first request carries no city; once location succeeds, mPinListener repeats it with
		// the detected city.
		initAQI(null);
		// Runs after the views are bound because resuming a loaded record updates the timer button
		// and animates the other buttons.
		loadUnfinishTimeRecord();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume asks for a location fix through mPinListener, so the home data is refreshed
		// for the current city every time the screen returns.
		LocationHelper.getInstance().setScanSpan(0);
		LocationHelper.getInstance().startLocation(mPinListener);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only an unfinished record is written here, keeping its stored start time so
		// loadUnfinishTimeRecord can resume it on the next launch.
		if (mTimeRecord != null && !mTimeRecord.isFinish()) {
			saveRecordLocal(mTimeRecord);
		}
	}

	private void saveRecordLocal(TimeRecord record) {
		try {
			// Insert-or-update, so repeated saves of one session update a single row; failures are
			// only printed and the in-memory record is left as it is.
			DbHelper.getDao().saveOrUpdate(record);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with a running session is consumed (true) and handled through the dialog; every
		// other key, and back with no session, falls through to the default handling.
		boolean ret = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (mTimeRecord != null) {
				AlertDialog dialog = new AlertDialog(MainActivity.this);
				dialog.setMessage("确定退出吗？");
				dialog.setPositiveView("后台运行", true);
				dialog.setNegativeView("退出", true);
				dialog.setOnDialogViewClickListener(new AlertDialog.OnDialogViewClickListener() {
					@Override
					public boolean onNegativeViewClick() {
						// Choosing exit while timing only shows a toast and keeps the activity
						// open, so the session cannot be abandoned from here.
						Toast.makeText(MainActivity.this, "请先停止计时", Toast.LENGTH_LONG).show();
						return true;
					}

					@Override
					public boolean onPositiveViewClick() {
						// Keeps the trace controller running in the foreground before the activity
						// closes, with the timer record left unfinished in the database.
						mTraceBridge.getTraceControlor().runForeground();
						finish();
						return true;
					}

				});
				dialog.show();
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * 加载执法计时对象
	 */
	private void loadUnfinishTimeRecord() {
		try {
			SQLiteDao dao = DbHelper.getDao();
			// The table check avoids querying before any record has ever been saved; the first row
			// with IS_FINISH equal to 0 becomes the current session and resumes with its stored
			// start time.
			if (dao.isTableExist(TimeRecord.class)) {
				mTimeRecord = dao.selector(TimeRecord.class).where("IS_FINISH", "=", "0").findFirst();
				if (mTimeRecord != null) {
					restart();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.supervise_count_decorate:
			// Opening the list needs a positive count on the visible card; the type passed is that
			// of the statistic at the current fling position.
			String countStr = mTxtStatisticCount.getText().toString();
			if(!TextUtils.isEmpty(countStr) && Integer.parseInt(countStr) > 0) {
				intent = new Intent(this, SupervisedListActivity.class);
				intent.putExtra("type", statisticData.get(index).getType());
				startActivity(intent);
			}
			break;
		case R.id.inspect:
			intent = new Intent("com.alrolix.supervise.guangdong.lite.ydzf.SUPERVISE");
			startActivity(intent);
			break;
		case R.id.statistic:
			intent = new Intent("com.alrolix.supervise.guangdong.lite.ydzf.STATISTIC");
			startActivity(intent);
			break;
		case R.id.env_law_manual:
			intent = new Intent("com.alrolix.supervise.guangdong.lite.ydzf.LAW_MAUNAL");
			startActivity(intent);
			break;
		case R.id.img_settings:
			intent = new Intent("com.alrolix.supervise.guangdong.lite.ydzf.SETTINGS");
			startActivity(intent);
			break;
		case R.id.time_keeper:
			// The same button toggles: no session means a start confirmation, a running session
			// means a finish confirmation.
			if (mTimeRecord == null) {
				startTimer();
			} else {
				stopTimer();
			}
			break;
		}

	}

	private void startTimer() {
		// Only the positive choice calls start; the negative one just closes the dialog.
		AlertDialog startDialog = new AlertDialog(this, "您要开始执法计时吗？");
		startDialog.setPositiveView("开始", true);
		startDialog.setOnDialogViewClickListener(new AlertDialog.OnDialogViewClickListener() {
			@Override
			public boolean onNegativeViewClick() {
				return true;
			}

			@Override
			public boolean onPositiveViewClick() {
				start();
				return true;
			}
		});
		startDialog.show();
	}

	private void stopTimer() {
		AlertDialog finishDialog = new AlertDialog(this, "您要结束执法计时吗？");
		finishDialog.setPositiveView("结束", true);
		finishDialog.setOnDialogViewClickListener(new AlertDialog.OnDialogViewClickListener() {
			@Override
			public boolean onNegativeViewClick() {
				return true;
			}

			@Override
			public boolean onPositiveViewClick() {
				finishTimer();
				return true;
			}
		});
		finishDialog.show();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Tints the button text while pressed and restores white on release; returning false lets
		// the click listener still receive the tap.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			((Button) v).setTextColor(Color.parseColor("#FE5C57"));
			break;
		case MotionEvent.ACTION_UP:
			((Button) v).setTextColor(Color.WHITE);
			break;
		}
		return false;
	}

	private void initAQI(String city) {
		// Posts the user id and city to the home-data service; a response counts only when its
		// result field is "1", and its air and statistic parts are each rendered only when
		// present.
		InvokeParams params = new InvokeParams(ServiceType.GET_HOME_DATA);
		params.addQueryStringParameter("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
		params.addQueryStringParameter("city", city);
		HttpTask task = new HttpTask(this);
		task.executePost(params, false, new ResponseProcessor<JSONObject>() {

			public void onSuccessTyped(String result) {

			}

			@Override
			public void onSuccessTyped(JSONObject response) {
				if ("1".equals(response.optString("result"))) {
					JSONObject data = response.optJSONObject("data");
					// 空气质量
					JSONObject aqiJson = data.optJSONObject("air");
					if (aqiJson != null) {
						AqiModel aqi = BeanUtil.convertJsonStr2Entity(aqiJson.toString(), AqiModel.class);
						renderAQI(aqi);
					}
					// 数据统计
					Object statistic = data.opt("statistic");
					// "statistic" may be one object or an array; either replaces the list.
					if (statistic instanceof JSONObject) {
						Statistic single = BeanUtil.convertJsonStr2Entity(statistic.toString(), Statistic.class);
						statisticData = new ArrayList<>();
						statisticData.add(single);
						renderStatistic();
					} else if (statistic instanceof JSONArray) {
						Type t = new TypeToken<List<Statistic>>() {
						}.getType();
						statisticData = BeanUtil.convertArrayStr2Entitys(statistic.toString(), t);
						renderStatistic();
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
			}
		});
	}

	private void renderAQI(AqiModel aqi) {
		mTxtCity.setText(aqi.getCityName());
		mTxtRefresh.setText(aqi.getTimeDesc());
		// One color serves both the value text and the indicator background; the indicator's
		// background must be a GradientDrawable for the cast to hold.
		int color = aqi.getPowerColor();
		mTxtAqiValue.setTextColor(color);
		mTxtAqiValue.setText(aqi.getValue());
		mTxtAqiColor.setText(aqi.getLevel());
		GradientDrawable bg = (GradientDrawable) mTxtAqiColor.getBackground();
		bg.setColor(color);
		mTxtAqiColor.setBackground(bg);
		mTxtFactor.setText(aqi.getPrincipalFactor());
		mTxtPm25.setText(aqi.getPm25());
		mTxtTips.setText("温馨提示：" + aqi.getTips());
	}

	/**
	 * Position of the statistic shown on the card; moved by onFling and reset to 0 by
	 * renderStatistic when a refresh leaves it out of range.
	 */
	int index = 0;
	private void renderStatistic() {
		if (statisticData != null) {
			// A refresh may bring fewer statistics than the flung-to position; that shows the first
			// one, and an empty list shows a blank card.
			if (index >= statisticData.size()) {
				index = 0;
			}
			Statistic statistic = statisticData.isEmpty() ? new Statistic() : statisticData.get(index);
			mTxtStatisticTitle.setText(statistic.getTitle());
			mTxtStatisticCount.setText(statistic.getCount());
		}
	}

	private LocationHelper.PinLocationListener mPinListener = new LocationHelper.PinLocationListener() {

		@Override
		public void onFailure(int errorCode) {
		}

		@Override
		public void onSuccess(BDLocation location) {
			String city = location.getCity();
			if (!TextUtils.isEmpty(city)) {
				// Drops a trailing 市 so, for example, 广州市 is shown and sent as 广州.
				if (city.endsWith("市")) {
					city = city.substring(0, city.length() - 1);
				}
				mTxtCity.setText(city);
				initAQI(city);
			}
		}

	};

	/**
	 * Starts a fresh session: a new record with a random UUID id, the logged-in user as inspector
	 * and the current time as start, saved at once so it outlives the process. The timer, the
	 * trace controller and the appear animations for the inspect and manual buttons start
	 * together.
	 */
	private void start() {
		if (mTimerHandler == null) {
			mTimerHandler = new Handler();
		}
		mBtnTimeKeeper.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
		Animator animator = createAppearAnimator(mBtnInspect);
		animator.start();
		animator = createAppearAnimator(mBtnManual);
		animator.start();
		mTimeRecord = new TimeRecord();
		mTimeRecord.setId(UUID.randomUUID().toString());
		mTimeRecord.setInspector(SystemConfig.getInstance().getLoginedUser().getUserId());
		mTimeRecord.setStart(new Date());
		mTimerHandler.post(mTimerTask);
		mTraceBridge.getTraceControlor().start();
		saveRecordLocal(mTimeRecord);

	}

	/**
	 * Same view and tracking setup as start, but reuses the record loaded from the database
	 * without saving it again, so its original start time drives the displayed elapsed time.
	 */
	private void restart() {
		if (mTimerHandler == null) {
			mTimerHandler = new Handler();
		}
		mBtnTimeKeeper.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
		Animator animator = createAppearAnimator(mBtnInspect);
		animator.start();
		animator = createAppearAnimator(mBtnManual);
		animator.start();
		mTimerHandler.post(mTimerTask);
		mTraceBridge.getTraceControlor().start();

	}

	/**
	 * Ends the session in order: the record gets an end time and the finished flag and is saved
	 * locally before being queued and submitted. Clearing the field then makes the next tap start
	 * a new session and stops onPause from storing it, and removing the callback stops the
	 * per-second updates.
	 */
	private void finishTimer() {
		mBtnTimeKeeper.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		Animator animator = createDisappearAnimator(mBtnInspect);
		animator.start();
		animator = createDisappearAnimator(mBtnManual);
		animator.start();
		mTimeRecord.setEnd(new Date());
		mTimeRecord.setFinish(true);
		saveRecordLocal(mTimeRecord);

		SyncSubmitManager ssm = SyncSubmitManager.getInstance();
		ssm.appendSubmitItem(mTimeRecord);
		ssm.submitSyncData();

		mTimeRecord = null;
		mBtnTimeKeeper.setText(R.string.main_begin_inspect);
		mTimerHandler.removeCallbacks(mTimerTask);
		mTraceBridge.getTraceControlor().stop();
	}

	/**
	 * 生成入场动画
	 */
	private Animator createAppearAnimator(View v) {
		// Alpha and both scale axes run together from 0 to 1 over 500 ms; the start listener makes
		// both buttons visible and zeroed, so they grow from nothing even when hidden before.
		Animator alphaAnim = ObjectAnimator.ofFloat(v, "Alpha", 0f, 1f);
		Animator scaleXAnim = ObjectAnimator.ofFloat(v, "ScaleX", 0f, 1f);
		Animator scaleYAnim = ObjectAnimator.ofFloat(v, "ScaleY", 0f, 1f);
		AnimatorSet animator = new AnimatorSet();
		animator.setTarget(v);
		animator.setDuration(500);
		animator.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				mBtnInspect.setVisibility(View.VISIBLE);
				mBtnInspect.setAlpha(0);
				mBtnInspect.setScaleX(0);
				mBtnInspect.setScaleY(0);
				mBtnManual.setVisibility(View.VISIBLE);
				mBtnManual.setAlpha(0);
				mBtnManual.setScaleX(0);
				mBtnManual.setScaleY(0);
			}

		});
		return animator;
	}

	/**
	 * 生成出场动画
	 */
	private Animator createDisappearAnimator(View v) {
		// Reverses the appear animation; the end listener hides both buttons with INVISIBLE and
		// leaves them zeroed, which is where the next appear animation starts.
		Animator alphaAnim = ObjectAnimator.ofFloat(v, "Alpha", 1f, 0f);
		Animator scaleXAnim = ObjectAnimator.ofFloat(v, "ScaleX", 1f, 0f);
		Animator scaleYAnim = ObjectAnimator.ofFloat(v, "ScaleY", 1f, 0f);
		AnimatorSet animator = new AnimatorSet();
		animator.setTarget(v);
		animator.setDuration(500);
		animator.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				mBtnInspect.setVisibility(View.INVISIBLE);
				mBtnInspect.setAlpha(0);
				mBtnInspect.setScaleX(0);
				mBtnInspect.setScaleY(0);
				mBtnManual.setVisibility(View.INVISIBLE);
				mBtnManual.setAlpha(0);
				mBtnManual.setScaleX(0);
				mBtnManual.setScaleY(0);
			}

		});
		return animator;
	}

	/**
	 * Splits seconds into hours, minutes and seconds, each padded to two digits: 3725 gives 1 h, 2
	 * min, 5 s, so 01:02:05. Hours do not wrap, so 360000 s gives 100:00:00.
	 */
	private String convertTimerCount(long sec) {
		long h = sec / 3600;
		long m = (sec % 3600) / 60;
		long s = (sec % 3600) % 60;
		String hs = h < 10 ? "0" + h : "" + h;
		String ms = m < 10 ? "0" + m : "" + m;
		String ss = s < 10 ? "0" + s : "" + s;
		return hs + ":" + ms + ":" + ss;
	}

	private void syncComnCode() {
		// Runs in a background task: creates the local tables for the listed classes when missing,
		// then asks DataSyncManager to sync them; any exception is printed and the task returns
		// null.
		new UniversalAsyncTask(this) {

			@Override
			protected Object doInBackground(Object... params) {
				try {
					SQLiteDao dao = DbHelper.getDao();
					dao.createTableIfNotExist(Zzjgb.class);
					dao.createTableIfNotExist(ZfryXx.class);
					dao.createTableIfNotExist(SpecialAction.class);
					dao.createTableIfNotExist(ActorPool.class);
					DataSyncManager.getInstance().syncTable(Zzjgb.class, ZfryXx.class, SpecialAction.class, SpecialActionBatch.class,
							ActorPool.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

		}.execute("");
	}

	@Override
	public void onFling(int distance) {
		// Moves by the fling distance; past the end wraps to the first card and before the start
		// stays at 0: with three cards, index 2 plus 1 gives 0, and index 0 minus 1 gives 0.
		// Without data the index stays 0.
		index = index + distance;
		if(statisticData == null || index>=statisticData.size()) {
			index = 0;
		}
		if(index<0) {
			index = 0;
		}
		renderStatistic();
	}

}
