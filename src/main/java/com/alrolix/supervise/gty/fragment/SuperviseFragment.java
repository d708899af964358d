/*
 * Runs an on-site inspection form: it locates the device, fills the address and district, and
 * offers nearby records in a popup. It also collects photo evidence as compressed copies and
 * submits the record with those files. Field values flow through a CustomViewBinder that both
 * fills the views from JSON and reads them back as JSON, which packRecord turns into a
 * SuperviseRecord. The pinned location, the polluter, the region and mExistRecord are shared
 * between callbacks, and mExistRecord keeps later packs on the same record key. The record is
 * cached locally on pause, after submitting and on network error, and an unsubmitted record from
 * today can be resumed on the next open.
 */
package com.alrolix.supervise.gty.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.alrolix.android.trace.LocationHelper;
import com.alrolix.supervise.gty.BaseFragment;
import com.alrolix.supervise.gty.FragmentAction;
import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.SystemConfig;
import com.alrolix.supervise.gty.bean.Evidence;
import com.alrolix.supervise.gty.bean.ImageItem;
import com.alrolix.supervise.gty.bean.Polluter;
import com.alrolix.supervise.gty.bean.Region;
import com.alrolix.supervise.gty.bean.SuperviseRecord;
import com.alrolix.supervise.gty.bean.TimeRecord;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.net.UploadParams;
import com.alrolix.supervise.gty.utils.ImageHelper;
import com.alrolix.supervise.gty.view.AlertDialog;
import com.alrolix.supervise.gty.view.RichButtonView;
import com.alrolix.supervise.gty.view.RichEditView;
import com.alrolix.supervise.gty.view.RichListDialogView;
import com.alrolix.supervise.gty.view.RichRadioView;
import com.alrolix.supervise.gty.view.RichSelectorView;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.db.SQLiteDao;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.http.ResponseProcessor;
import com.fenrito.android.platform.util.BeanUtil;
import com.fenrito.android.platform.util.DateUtils;
import com.fenrito.android.platform.util.DimensionUtils;
import com.fenrito.android.platform.util.FileUtils;
import com.fenrito.android.platform.util.JsonUtils;
import com.fenrito.android.platform.util.ViewUtils;
import com.fenrito.android.platform.view.AutoLineFeedLayout;
import com.fenrito.android.platform.view.CustomViewBinder;
import com.fenrito.android.platform.view.UniversalAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 现场检查
 */
@FragmentAction(action = "com.alrolix.supervise.guangdong.lite.ydzf.SUPERVISE")
public class SuperviseFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
		View.OnLongClickListener {
	
	private final int MENU_ID_SUBMIT = 31; // 提交菜单ID

	private final int REQUEST_IMAGE_PICK = 271; // 照片选择

	private RichEditView mEditAddress; // 污染源地址

	private RichButtonView mEditID; // 污染源编号

	private TextView mTxtAddress; // 当前位置

	private View layoutAddress; // 当前位置，用于控制该组件的显示与隐藏

	private RichListDialogView mIllegalActions, mRecommendations; // 违法类型、整改建议

	private RichRadioView mExistProblem; // 是否存在相关问题，影响下面存在问题的选项输入

	private RichSelectorView mEditProcessor; // 处理人

	private AutoLineFeedLayout mEvidenceContainer; // 证据容器

	private CustomViewBinder mViewBinder; // 视图数据绑定方式

	private BDLocation mPinnedLocation; // 定位点

	private Date mSuperviseStart = new Date(); // 现场检查的开始时间

	private SuperviseRecord mExistRecord = null; // 现场检查的记录

	private boolean isDoSubmitted = false; // 是否已执行了提交操作

	/**
	 * Values are kept in the same order as the evidence thumbnails in mEvidenceContainer, so a
	 * child index doubles as a position in this array; only the add-photo button, always the last
	 * child, has no entry.
	 */
	private SparseArray<Evidence> mEvidences = new SparseArray<Evidence>(); // 证据合集

	private final int mEvidenceColumnCount = 4; // 证据组件每行放置的个数

	/**
	 * Stays -1 until initEvidenceItemDimenDelay runs; it is then used as both width and height of
	 * every square evidence cell.
	 */
	private int mColumnWidth = -1; // 证据组件的宽度

	private int mEvidenceItemMargin = -1; // 证据组件边距

	private String notEmptyMsg; // 录入不完整的提示信息

	private PopupWindow mNearbyWindow; // 附近执法记录的提示框

	/**
	 * Set by the polluter broadcast, by a tap on a nearby record, or by restored state; packRecord
	 * copies its ids over those of the cached record.
	 */
	private Polluter polluter;

	/**
	 * Set only through the region broadcast or restored state; packRecord writes its area code
	 * into the record's ssqx field.
	 */
	private Region region;

	// 定位监听
	private LocationHelper.PinLocationListener mPinListener = new LocationHelper.PinLocationListener() {
		// Each successful fix is stored as the app-wide last location and kept for packRecord's
		// coordinates. It shows the address and fills the address field only while that field is
		// empty. It then sends a region broadcast that regionSelectedReceiver handles, and starts
		// the nearby-record query.
		@Override
		public void onSuccess(BDLocation location) {
			if (location != null) {
				SystemConfig.getInstance().setLastLocation(location);
				mPinnedLocation = location;
				String address = location.getAddrStr();
				if (!TextUtils.isEmpty(address)) {
					mTxtAddress.setText(address);
					if (TextUtils.isEmpty(mEditAddress.getBindValue())) {
						mEditAddress.setBindValue(address);
					}
					// 按定位所在区县匹配区域并广播
					try {
						// Matches the district name as a LIKE substring, so a district named "X"
						// picks the first Region whose AREA_NAME contains "X"; a database error
						// only skips the region broadcast.
						Region districtRegion = DbHelper.getDao().selector(Region.class)
								.where("AREA_NAME", "LIKE", "%" + location.getDistrict() + "%").findFirst();
						if (districtRegion != null) {
							getActivity().sendBroadcast(
									new Intent("com.alrolix.supervise.guangdong.lite.ydzf.ON_REGION_SELECTED")
											.putExtra("REGION_RESULT", districtRegion));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs even when the fix carries no address text, because the nearby query needs
				// only the coordinates.
				queryNearbyRecord(location);
			}
		}

		// A failed fix leaves the address row and the pinned location unchanged.
		@Override
		public void onFailure(int errorCode) {
		}
	};
	
	/**
	 * Saves the four fields that callbacks set at runtime so that onActivityCreated can restore
	 * them.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable("location", mPinnedLocation);
		outState.putParcelable("record", mExistRecord);
		outState.putParcelable("polluter", polluter);
		outState.putParcelable("region", region);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Each field is restored only while it is still null, so a value already set in this
		// instance is not overwritten by the saved copy.
		if (savedInstanceState != null) {
			if (mPinnedLocation == null) {
				mPinnedLocation = savedInstanceState.getParcelable("location");
			}

			if (mExistRecord == null) {
				mExistRecord = savedInstanceState.getParcelable("record");
			}
			
			if (polluter == null) {
				polluter = savedInstanceState.getParcelable("polluter");
			}
			
			if (region == null) {
				region = savedInstanceState.getParcelable("region");
			}
		}
	}

	/**
	 * 页面销毁
	 */
	@Override
	public void onDestroyView() {
		
		// Pairs with the two registerReceiver calls in onViewCreated; the receivers are registered
		// again on each view creation.
		getActivity().unregisterReceiver(polluterSelectedReceiver);
		getActivity().unregisterReceiver(regionSelectedReceiver);
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title is set here once, before any view exists.
		super.onCreate(savedInstanceState);
		// 设置界面标题
		setTitle("现场检查");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_dispense_supervision, container, false);
	}

	/**
	 * 初始化视图控件
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Order matters below. The receivers are registered before location starts, because the
		// location callback sends the region broadcast. The cache prompt runs before the delayed
		// default binding. The evidence size must be measured before the add-photo button can be
		// sized.
		super.onViewCreated(view, savedInstanceState);

		layoutAddress = findViewAutoConvert(view, R.id.layout_address);
		mTxtAddress = findViewAutoConvert(view, R.id.location_address);
		mEditID = findViewAutoConvert(view, R.id.wrybh);
		mEditAddress = findViewAutoConvert(view, R.id.wrydz);
		mExistProblem = findViewAutoConvert(view, R.id.is_exist_problem);
		mEditProcessor = findViewAutoConvert(view, R.id.task_processor);
		mIllegalActions = findViewAutoConvert(view, R.id.inspect_illegal_type);
		mRecommendations = findViewAutoConvert(view, R.id.inspect_solution);
		mEvidenceContainer = findViewAutoConvert(view, R.id.evidences_container);
		mEvidenceContainer.setSaveEnabled(true);

		// 设置污染源编号
		mEditID.setOnButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button writes a fixed placeholder string into the polluter-number field.
				mEditID.setBindValue("000000000000000000");
			}
		});

		View.OnClickListener nearbyClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing until a nearby query has built the popup; after that each tap
				// toggles it below the address row.
				if (mNearbyWindow != null) {
					if (mNearbyWindow.isShowing()) {
						mNearbyWindow.dismiss();
					} else {
						mNearbyWindow.showAsDropDown((ViewGroup) mTxtAddress.getParent());
					}
				}
			}
		};
		layoutAddress.setOnClickListener(nearbyClickListener);

		// 按钮监听事件
		mExistProblem.addOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the radio makes the illegal-action and recommendation lists required by
				// giving them a not-empty message; unchecking clears it. isRecordEffective reads
				// these messages back through the binder.
				if (isChecked) {
					mIllegalActions.getBindHandler().setNotEmptyMsg(getString(R.string.inspect_wflx_not_empty));
					mRecommendations.getBindHandler().setNotEmptyMsg(getString(R.string.inspect_solution_not_empty));
				} else {
					mIllegalActions.getBindHandler().setNotEmptyMsg(null);
					mRecommendations.getBindHandler().setNotEmptyMsg(null);
				}
			}
		});

		mViewBinder = new CustomViewBinder(view);
		// 注册污染源和区域选择广播
		getActivity().registerReceiver(polluterSelectedReceiver,
				new IntentFilter("com.alrolix.supervise.guangdong.lite.ydzf.ON_POLLUTER_SELECTED"));
		getActivity().registerReceiver(regionSelectedReceiver,
				new IntentFilter("com.alrolix.supervise.guangdong.lite.ydzf.ON_REGION_SELECTED"));

		// A scan span of 0 is passed before starting, and only this one listener receives the
		// fixes.
		LocationHelper.getInstance().setScanSpan(0);
		LocationHelper.getInstance().startLocation(mPinListener);
		// 检测未提交的缓存记录
		tipForBindCache();
		// 计算证据容器每个单元项的尺寸
		initEvidenceItemDimenDelay();
		// 延迟绑定默认数据
		initDelay();

	}
	
	private BroadcastReceiver polluterSelectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The polluter's unified code goes into the id field. Its address replaces the address
			// field whenever it is non-empty, unlike the location fix, which fills only an empty
			// field.
			if (intent != null) {
				polluter = intent.getParcelableExtra("POLLUTER_RESULT");
				mEditID.setBindValue(polluter.getTyshxydm());
				if (!TextUtils.isEmpty(polluter.getWrydz())) {
					mEditAddress.setBindValue(polluter.getWrydz());
				}
			}
		}
	};

	private BroadcastReceiver regionSelectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Broadcasts sent by mPinListener also land here, so a located district becomes
				// the region unless another selection arrives later.
				region = intent.getParcelableExtra("REGION_RESULT");
			}
		}
	};
	
	/**
	 * The 100 ms delay lets the form views finish setting up before the logged-in user's name and
	 * SFFXWT = "0" are bound through the view binder.
	 */
	private void initDelay() {

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// 处理人默认绑定当前登录用户
				mEditProcessor.setBindValue(SystemConfig.getInstance().getLoginedUser().getName());

				JSONObject defaultData = new JSONObject();

				// 是否存在问题默认绑定
				JsonUtils.put(defaultData, "SFFXWT", "0");

				// 绑定默认数据
				mViewBinder.recursiveBindData(defaultData, true);
			}
		}, 100);
	}

	/**
	 * 延迟300毫秒初始化图片组件尺寸信息
	 */
	private void initEvidenceItemDimenDelay() {
		// The 300 ms delay lets the container be measured first, so getMeasuredWidth returns its
		// laid-out width rather than 0.
		mEvidenceContainer.postDelayed(new Runnable() {
			@Override
			public void run() {
				mEvidenceItemMargin = DimensionUtils.dip2Px(getActivity(), 10);
				mEvidenceContainer.setHorizontalMargin(mEvidenceItemMargin);
				mEvidenceContainer.setVerticalMargin(mEvidenceItemMargin);

				int containerWidth = mEvidenceContainer.getMeasuredWidth();
				// Four columns share the width minus three gaps and twice the left padding.
				// Example: width 1080, margin 30 and padding 24 give (1080 - 90 - 48) / 4 = 235 px
				// per cell, with integer division dropping the .5.
				mColumnWidth = (containerWidth - mEvidenceItemMargin * (mEvidenceColumnCount - 1)
						- mEvidenceContainer.getPaddingLeft() * 2) / mEvidenceColumnCount;
				// 添加证据选择控件
				addEvidenceButton();
			}
		}, 300);
	}

	/**
	 * 添加证据按钮
	 */
	private void addEvidenceButton() {
		// This button is added once and kept as the last child; onClick treats a tap on the last
		// child as a request to pick photos.
		ImageView itemView = new ImageView(getActivity());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mColumnWidth, mColumnWidth);
		itemView.setLayoutParams(lp);
		itemView.setOnClickListener(this);
		itemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		itemView.setImageResource(R.drawable.icon_photo_add);
		mEvidenceContainer.addView(itemView);
	}

	/**
	 * 添加证据项
	 * 
	 * @param path
	 */
	private void addEvidenceItem(String path, String thumbnailPath) {
		// The evidence gets a random id, and its name is the file name of the compressed copy,
		// which isEvidenceExist later compares against.
		Evidence evidence = new Evidence();
		evidence.setEid(UUID.randomUUID().toString());
		evidence.setName(FileUtils.parseFileName(path));
		evidence.setLocalPath(path);
		// 使用大于现有最大键的新键，避免移除后覆盖已有证据
		int key = mEvidences.size() == 0 ? 0 : mEvidences.keyAt(mEvidences.size() - 1) + 1;
		// SparseArray keys stay sorted, so keyAt(size - 1) is the largest. Example: keys 0, 1, 2
		// with 1 removed leave 0, 2, and the next key is 3, which keeps new items last in valueAt
		// order.
		mEvidences.put(key, evidence);

		ImageView itemView = new ImageView(getActivity());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mColumnWidth, mColumnWidth);
		itemView.setLayoutParams(lp);
		itemView.setOnClickListener(this);
		itemView.setScaleType(ImageView.ScaleType.CENTER);
		itemView.setOnLongClickListener(this);
		itemView.setTag(evidence);
		// Inserting at childCount - 1 places the thumbnail just before the add button, so view
		// order and mEvidences order stay aligned.
		mEvidenceContainer.addView(itemView, mEvidenceContainer.getChildCount() - 1);

		// The picker's thumbnail is shown when there is one; otherwise the compressed file itself
		// is loaded.
		ImageHelper.load(itemView, thumbnailPath == null ? path : thumbnailPath);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The submit item is added in code and always shown as an action icon.
		menu.add(Menu.NONE, MENU_ID_SUBMIT, Menu.NONE, "提交");
		menu.findItem(MENU_ID_SUBMIT).setIcon(R.drawable.record_submit)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;
		// When the form is incomplete, the dialog shows the message that isRecordEffective stored
		// in notEmptyMsg; isDoSubmitted is set before the request returns, so it is already true
		// even if the upload later fails.
		if (MENU_ID_SUBMIT == item.getItemId()) {
			// 提交
			if (isRecordEffective()) {
				isDoSubmitted = true;
				submit();
			} else {
				createDialog(notEmptyMsg).show();
			}
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * 打包现场检查记录
	 */
	@SuppressWarnings("deprecation")
	private SuperviseRecord packRecord() {
		// Builds the record from the current form JSON, then sets its key, user, times and
		// coordinates. Values from the existing record, the polluter and the region are applied in
		// that order, so each overrides the ones set before it.
		JSONObject formData = new JSONObject();
		mViewBinder.recursiveFetchJson(formData);
		SuperviseRecord record = BeanUtil.convertJsonStr2Entity(formData.toString(), SuperviseRecord.class);

		String prefix = DateUtils.formatDate(new Date(), "yyyyMMddhhmmss");
		// A fresh key is the current time in the given pattern followed by a random UUID; it is
		// replaced below when a previous record exists.
		record.setXh(prefix + UUID.randomUUID().toString());

		String dateStrStart = DateUtils.formatDate(mSuperviseStart, "yyyy-MM-dd HH:mm");
		String dateStrEnd = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm");
		String yhid = SystemConfig.getInstance().getLoginedUser().getUserId();
		record.setCjr(yhid);
		record.setXgr(yhid);
		record.setActor(yhid);
		// Creation and start times both use the moment this fragment was created; modification and
		// end times use the moment of packing.
		record.setCjsj(dateStrStart);
		record.setXgsj(dateStrEnd);
		record.setKssj(dateStrStart);
		record.setJssj(dateStrEnd);

		// 有定位点时记录经纬度
		if (mPinnedLocation != null) {
			record.setLatitude(mPinnedLocation.getLatitude() + "");
			record.setLongitude(mPinnedLocation.getLongitude() + "");
		}

		// Reusing the existing key, creator and creation time makes saveOrUpdate and resubmission
		// update the same record rather than add a new one.
		if (mExistRecord != null) {
			record.setXh(mExistRecord.getXh());
			record.setCjr(mExistRecord.getCjr());
			record.setCjsj(mExistRecord.getCjsj());
			record.setWryId(mExistRecord.getWryId());
			record.setWrybh(mExistRecord.getWrybh());
		}

		if (polluter != null) {
			record.setWryId(polluter.getWryId());
			record.setWrybh(polluter.getWrybh());
		}
		
		if (region != null) {
			record.setSsqx(region.getAreaCode());
		}
		// 添加关联的进出检测记录
		try {
			// Links the first time record whose IS_FINISH column is "0"; when the query fails, the
			// record is returned without a link.
			TimeRecord timeRecord = DbHelper.getDao().selector(TimeRecord.class).where("IS_FINISH", "=", "0").findFirst();
			if (timeRecord != null) {
				record.setTimeRecordId(timeRecord.getId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return record;
	}

	/**
	 * 提交记录
	 */
	private void submit() {
		// Storing the packed record as mExistRecord keeps its key for any later pack in this
		// fragment.
		SuperviseRecord record = packRecord();
		mExistRecord = record;
		
		JSONObject submitRecord = BeanUtil.entitys2JsonObj(record);
		UploadParams params = new UploadParams(ServiceType.SUBMIT_XCJC);
		params.addFormData("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
		params.addFormData("data", submitRecord.toString());

		// Each evidence's local path is the compressed copy in the external cache dir, added as an
		// upload file in valueAt order.
		if (mEvidences.size() > 0) {
			for (int i = 0; i < mEvidences.size(); i++) {
				Evidence evidence = mEvidences.valueAt(i);
				params.addFile(evidence.getLocalPath());
			}
		}

		HttpTask submitTask = new HttpTask(getActivity(), "正在提交...");
		submitTask.executePost(params, new ResponseProcessor<String>() {
			@Override
			public void onSuccessTyped(String response) {
				boolean success = false;
				try {
					// Only a JSON response whose result field is exactly "1" counts as success; a
					// parse error is logged and treated as failure.
					success = "1".equals(JsonUtils.parseJsonObject(response).optString("result"));
				} catch (Exception e) {
					FileUtils.saveLog(e.getMessage());
				}

				if (success) {
					// The record is marked submitted only on success and is then saved below on
					// both branches. Dismissing the success dialog with its positive button closes
					// the activity.
					record.setSubmitted(true);
					createDialog("提交成功", "确定", new AlertDialog.OnDialogViewClickListener() {
						@Override
						public boolean onNegativeViewClick() {
							return true;
						}

						@Override
						public boolean onPositiveViewClick() {
							getActivity().finish();
							return true;
						}
					}).show();
				} else {
					createDialog("提交失败，请您稍后再试").show();
				}

				// 缓存本地
				saveRecordLocal(record);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A network error keeps the record as it was packed, without the submitted mark,
				// so the next open can offer it again.
				saveRecordLocal(record);
				createDialog("服务开小差了，请稍后再试").show();
			}
		});
	}

	/**
	 * 查找缓存的记录
	 */
	private SuperviseRecord findCacheRecord() {
		// Returns null when the table is missing or the query throws. Otherwise it returns the
		// first record modified today (xgsj starting with the yyyy-MM-dd date) with a non-empty
		// wrymc and is_submit = "0", ordered by xgsj.
		SuperviseRecord record = null;
		try {
			SQLiteDao dao = DbHelper.getDao();
			if (dao.isTableExist(SuperviseRecord.class)) {
				String todayStr = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
				record = dao.selector(SuperviseRecord.class).where("xgsj", "LIKE", todayStr + "%").and("wrymc", "!=", "")
						.and("is_submit", "=", "0").orderBy("xgsj", true).findFirst();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return record;
	}

	/**
	 * 保存记录本地
	 * 
	 * @param record
	 */
	private void saveRecordLocal(SuperviseRecord record) {
		try {
			// saveOrUpdate keys on the record id, so a record packed again with the same key
			// replaces its earlier row.
			DbHelper.getDao().saveOrUpdate(record);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出提示
	 */
	private boolean tipForExit() {
		// Returns true only when the exit dialog was shown; once isDoSubmitted is true, no dialog
		// is shown and onBackPress falls back to the default.
		boolean shown;
		if (isDoSubmitted) {
			shown = false;
		} else {
			createDialog("数据未提交，是否确定退出？", "退出", new AlertDialog.OnDialogViewClickListener() {
				@Override
				public boolean onNegativeViewClick() {
					return true;
				}

				@Override
				public boolean onPositiveViewClick() {
					getActivity().finish();
					return true;
				}
			}).show();
			shown = true;
		}

		return shown;
	}

	/**
	 * 提示并绑定缓存的检查记录到页面
	 */
	private void tipForBindCache() {
		// The check runs once, when the view is created. Declining deletes the cached row by its
		// key, so it will not be offered again.
		final SuperviseRecord cacheRecord = findCacheRecord();
		if (cacheRecord != null) {
			String msg = "检测到您对[" + cacheRecord.getWrymc() + "]的检查未提交，是否继续检查？";
			createDialog(msg, "继续", "取消", new AlertDialog.OnDialogViewClickListener() {
				@Override
				public boolean onNegativeViewClick() {
					try {
						DbHelper.getDao().deleteById(SuperviseRecord.class, cacheRecord.getXh());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}

				@Override
				public boolean onPositiveViewClick() {
					// Keeping the cached record as mExistRecord makes packRecord reuse its key,
					// creator, creation time and polluter ids.
					mExistRecord = cacheRecord;
					bindJsonData(BeanUtil.entitys2JsonObj(cacheRecord));
					return true;
				}
			}).show();
		}
	}

	/**
	 * JSON数据绑定
	 */
	@SuppressWarnings("deprecation")
	private void bindJsonData(JSONObject recordJson) {
		mViewBinder.recursiveBindData(recordJson, true);
	}

	/**
	 * 表单是否填写完整
	 */
	private boolean isRecordEffective() {
		// The fetched JSON is discarded; the fetch is run so the binder can update its not-empty
		// message, which is empty when every required field is filled.
		JSONObject json = new JSONObject();
		mViewBinder.recursiveFetchJson(json);
		notEmptyMsg = mViewBinder.getNotEmptyMsg();

		return TextUtils.isEmpty(notEmptyMsg);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a complete, unsubmitted form is cached. Packing sets mExistRecord, so repeated
		// pauses update one row instead of adding new ones.
		if (!isDoSubmitted && isRecordEffective()) {
			SuperviseRecord cacheRecord = packRecord();
			mExistRecord = cacheRecord;
			saveRecordLocal(cacheRecord);
		}
	}

	/**
	 * 现场检查表单的返回事件
	 */
	@Override
	public boolean onBackPress() {
		boolean handled = true;
		// Back first closes an open nearby popup. Otherwise it shows the exit dialog only for a
		// complete, unsubmitted form, and every other case goes to the default handler.
		if (mNearbyWindow != null && mNearbyWindow.isShowing()) {
			mNearbyWindow.dismiss();
		} else {
			if (!isRecordEffective() || !tipForExit()) {
				handled = super.onBackPress();
			}
		}

		return handled;
	}

	/**
	 * 查询附近检查记录
	 * 
	 * @param location
	 */
	private void queryNearbyRecord(BDLocation location) {

		// The service takes the user id plus jd as longitude and wd as latitude, both sent as
		// decimal strings.
		InvokeParams params = new InvokeParams(ServiceType.QUERY_WRY_SITES_DATA);
		params.addQueryStringParameter("yhid", SystemConfig.getInstance().getLoginedUser().getUserId());
		params.addQueryStringParameter("jd", location.getLongitude() + "");
		params.addQueryStringParameter("wd", location.getLatitude() + "");

		HttpTask task = new HttpTask(getActivity());
		task.executePost(params, false, new ResponseProcessor<JSONObject>() {
			@Override
			public void onSuccessTyped(JSONObject response) {
				// The address row is shown only when the reply has result "1" and a non-empty data
				// array; any other reply hides it, so its click toggle has nothing to open.
				boolean visible = false;
				if (response != null && "1".equals(response.optString("result"))) {
					JSONArray itemArray = response.optJSONArray("data");
					if (itemArray != null && itemArray.length() > 0) {
						visible = true;
						showNearbyRecord(itemArray);
					}
				}

				layoutAddress.setVisibility(visible ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Errors leave the address row's visibility unchanged.
				ex.printStackTrace();
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Every evidence cell and the add button share this listener; the last child is the add
		// button, and any other index is a position in mEvidences.
		int index = mEvidenceContainer.indexOfChild(v);
		if (index == mEvidenceContainer.getChildCount() - 1) {
			pickEvidence();
		} else {
			previewEvidence(index);
		}
	}

	@Override
	public boolean onLongClick(View v) {

		// The index is read when the long press happens and is used for both the array and the
		// view, relying on the two staying aligned.
		final int index = mEvidenceContainer.indexOfChild(v);
		createDialog("您是否要移除该证据？", "移除", new AlertDialog.OnDialogViewClickListener() {
			@Override
			public boolean onNegativeViewClick() {
				return true;
			}

			@Override
			public boolean onPositiveViewClick() {
				mEvidences.removeAt(index);
				mEvidenceContainer.removeViewAt(index);
				return true;
			}
		}).show();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Here the pick case is position equal to the evidence count, one past the last evidence.
		if (position == mEvidences.size()) {
			pickEvidence();
		} else {
			previewEvidence(position);
		}
	}

	/**
	 * 选择证据项
	 */
	private void pickEvidence() {
		Intent intent = new Intent("com.alrolix.supervise.guangdong.lite.ydzf.IMAGE_BROWSER");
		// The picker is asked for up to 10 images from the bucket named Camera; the result returns
		// through onActivityResult.
		intent.putExtra("RESULT_NUM", 10);
		intent.putExtra("bucketName", "Camera");
		startActivityForResult(intent, REQUEST_IMAGE_PICK);
	}

	/**
	 * 图片预览
	 * 
	 * @param index
	 */
	private void previewEvidence(int index) {
		Intent intent = new Intent("com.alrolix.supervise.guangdong.lite.ydzf.IMAGE_SHOW");
		intent.putExtra("showType", 2);
		// Only the tapped evidence's compressed path is passed, with showType 2.
		intent.putExtra("image_paths", mEvidences.valueAt(index).getLocalPath());
		startActivity(intent);
	}

	/**
	 * 图片选择返回事件
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_IMAGE_PICK && resultCode == Activity.RESULT_OK) {
			// A multi-pick returns IMAGE_ITEMS with thumbnails; otherwise a single IMAGE_PATH is
			// read with no thumbnail.
			final ArrayList<ImageItem> selectPictures = data.getParcelableArrayListExtra("IMAGE_ITEMS");
			if (selectPictures == null) {
				String path = data.getStringExtra("IMAGE_PATH");
				onImageSelected(path, null);
			} else {
				for (ImageItem p : selectPictures) {
					onImageSelected(p.imagePath, p.getThumbnailPath());
				}
			}
		}
	}

	/**
	 * 图片选中后压缩并添加为证据
	 * 
	 * @param path
	 */
	private void onImageSelected(String path, String thumbnailPath) {
		// A picked file whose name matches an existing evidence is skipped without notice.
		if (!isEvidenceExist(path)) {
			File cache = compressImage(path);// 无论选择、照相最终都会经过压缩
			// compressImage can return a file that failed to write, so existence and a non-zero
			// length are both checked before adding it.
			if (cache == null || !cache.exists() || cache.length() <= 0) {
				toast("文件无效");
			} else {
				addEvidenceItem(cache.getAbsolutePath(), thumbnailPath);
			}
		}
	}

	/**
	 * 压缩图片
	 *
	 * @param path
	 * @return
	 */
	private File compressImage(String path) {
		File file;
		// A missing source returns null. Otherwise the result is a file of the same name in the
		// external cache dir, returned even when decoding or writing failed.
		if (!new File(path).exists()) {
			file = null;
		} else {
			final String fileName = FileUtils.parseFileName(path);
			file = new File(getActivity().getExternalCacheDir(), fileName);
			// 每MB降低10的压缩质量，最低为10
			int quality = 100 - (int) (new File(path).length() / (1024 * 1024)) * 10;
			// Quality drops by 10 per whole megabyte of the source, with a floor of 10. Example:
			// 3.5 MB gives 100 - 3 * 10 = 70, and 12 MB gives -20, which is raised to 10.
			try (FileOutputStream out = new FileOutputStream(file)) {
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality < 10 ? 10 : quality, out);
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 证据是否存在
	 * 
	 * @param path
	 * @return
	 */
	private boolean isEvidenceExist(String path) {
		boolean exists = false;
		// The scan is linear over all evidences and stops at the first name match.
		for (int i = 0; i < mEvidences.size(); i++) {
			Evidence evidence = mEvidences.valueAt(i);
			// The evidence keeps its compressed copy, named after the picked file
			if (evidence.getName().equals(FileUtils.parseFileName(path))) {
				exists = true;
				break;
			}
		}

		return exists;
	}

	/**
	 * 显示附近执法记录的提示框
	 * 
	 * @param items
	 */
	@SuppressWarnings("deprecation")
	private void showNearbyRecord(JSONArray items) {
		// The window is built only on the first call; later calls keep the list from the first
		// reply and change nothing.
		if (mNearbyWindow == null) {
			mNearbyWindow = new PopupWindow(getActivity());
			mNearbyWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mNearbyWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// Touches outside do not close the window; it closes through the close button, a list
			// tap, the address row toggle or the back key.
			mNearbyWindow.setOutsideTouchable(false);
			ColorDrawable bg = new ColorDrawable(Color.parseColor("#FFEDED"));
			mNearbyWindow.setBackgroundDrawable(bg);

			RelativeLayout parent = new RelativeLayout(getActivity());
			ViewGroup.LayoutParams parentLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			parent.setLayoutParams(parentLp);

			TextView txtTip = new TextView(getActivity());
			txtTip.setText("当前位置发现执法记录：");
			txtTip.setId(R.id.location_tip_title);
			RelativeLayout.LayoutParams txtLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			txtLp.leftMargin = DimensionUtils.dip2Px(getActivity(), 10);
			txtTip.setLayoutParams(txtLp);
			parent.addView(txtTip);

			TextView txtClose = new TextView(getActivity());
			txtClose.setText("关闭");
			txtClose.setId(R.id.location_tip_close);
			txtClose.setGravity(Gravity.CENTER);
			txtClose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			txtClose.setTextColor(Color.WHITE);
			txtClose.setBackgroundColor(getResources().getColor(R.color.theme_color));
			int padding = DimensionUtils.dip2Px(getActivity(), 10);

			txtClose.setPadding(padding, padding, padding, padding);
			RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			closeLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			txtClose.setLayoutParams(closeLp);
			parent.addView(txtClose);

			txtClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mNearbyWindow.dismiss();
				}
			});

			ListView listView = new ListView(getActivity());
			listView.setId(R.id.location_tip_list);
			listView.setDividerHeight(DimensionUtils.dip2Px(getActivity(), 1));
			RelativeLayout.LayoutParams listLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The list sits between the title and the bottom close button, using the view ids set
			// on those two children.
			listLp.addRule(RelativeLayout.BELOW, R.id.location_tip_title);
			listLp.addRule(RelativeLayout.ABOVE, R.id.location_tip_close);
			listView.setLayoutParams(listLp);

			// The JSON items are copied into a list once, and both the adapter and the click
			// handler read from this same list.
			final List<JSONObject> data = new ArrayList<JSONObject>();
			for (int i = 0; i < items.length(); i++) {
				data.add(items.optJSONObject(i));
			}

			UniversalAdapter<JSONObject> adapter = new UniversalAdapter<JSONObject>(getActivity(), data,
					R.layout.list_item_nearby) {
				@Override
				public void bindViewsData(int position, View convertView, JSONObject itemData) {
					TextView txtTitle = ViewUtils.findViewAutoConvert(convertView, R.id.title);
					TextView txtDistance = ViewUtils.findViewAutoConvert(convertView, R.id.distance);

					txtTitle.setText(itemData.optString("title"));
					txtDistance.setText(itemData.optString("detail"));
				}
			};
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A tap takes WRYID and WRYBH into the polluter, creating one if needed, and
					// binds the whole item into the form, so any keys it shares with the form
					// fields fill them.
					mNearbyWindow.dismiss();
					if (polluter == null) {
						polluter = new Polluter();
					}
					polluter.setWryId(data.get(position).optString("WRYID"));
					polluter.setWrybh(data.get(position).optString("WRYBH"));
					bindJsonData(data.get(position));
				}
			});

			parent.addView(listView);

			mNearbyWindow.setContentView(parent);
		}
	}



}
