/*
 * Runs the login screen. On creation it checks for an app update, prefills the phone number of the
 * last logged-in user and, when the network is open, syncs three reference tables in the
 * background. The login button is enabled only while both fields hold non-blank text. A click
 * posts the credentials. A result of "1" stores the user in the database and in SystemConfig and
 * then opens MainActivity; any other result shows an error dialog.
 */
package com.alrolix.supervise.gty.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alrolix.supervise.gty.BaseActivity;
import com.alrolix.supervise.gty.MainActivity;
import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.SystemConfig;
import com.alrolix.supervise.gty.bean.CommonCode;
import com.alrolix.supervise.gty.bean.Region;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.alrolix.supervise.gty.sync.DataSyncManager;
import com.alrolix.supervise.gty.tree.Handbook;
import com.alrolix.supervise.gty.utils.UpdateManager;
import com.alrolix.supervise.gty.view.AlertDialog;
import com.fenrito.android.platform.UniversalAsyncTask;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.http.HttpTask;
import com.fenrito.android.platform.http.ResponseProcessor;
import com.fenrito.android.platform.util.NetworkUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * The activity is its own click listener for the login button and its own text watcher for both
 * input fields.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher {

	EditText mEditPhoneNum = null;
	EditText mEditPassword = null;
	Button mBtnLogin = null;

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Both fields share this watcher, so every edit re-checks both. Trimming makes
		// whitespace-only input count as empty: a phone number with a password of " " leaves the
		// button disabled.
		if (mEditPhoneNum.getText().toString().trim().length() > 0
				&& mEditPassword.getText().toString().trim().length() > 0) {
			mBtnLogin.setEnabled(true);
		} else {
			mBtnLogin.setEnabled(false);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guangdong_login2);

		// The update check starts before the views are bound.
		new UpdateManager().checkUpdate(this);

		mEditPhoneNum = findViewAutoConvert(R.id.phone_num_input);
		mEditPassword = findViewAutoConvert(R.id.password_input);
		mBtnLogin = findViewAutoConvert(R.id.login_btn);
		mBtnLogin.setOnClickListener(this);
		// The watchers are registered before the prefill below, so setText fires afterTextChanged;
		// with the password still empty, the button ends up disabled.
		mEditPhoneNum.addTextChangedListener(this);
		mEditPassword.addTextChangedListener(this);
		LoginUser lastLoginUser = SystemConfig.getInstance().getLoginedUser();
		if (lastLoginUser != null) {
			mEditPhoneNum.setText(lastLoginUser.getPhoneNum());
		}
		// Without a network the table sync is skipped and only runs again on a later creation of
		// this activity.
		if (NetworkUtils.isNetworkOpened(this)) {
			syncComnCode();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the login button is given this listener, so every click means login.
		login();
	}

	private void login() {
		InvokeParams params = new InvokeParams(ServiceType.LOGIN);
		// The phone number is sent untrimmed, although the button check trims it.
		params.addQueryStringParameter("phoneCode", mEditPhoneNum.getText()
				.toString());
		// The password goes in the POST body, never in the URL query string.
		params.addBodyParameter("passwordCode", mEditPassword.getText()
				.toString());
		HttpTask loginTask = new HttpTask(this, "正在登录...");
		loginTask.executePost(params, true,
				new ResponseProcessor<JSONObject>() {

					@Override
					public void onSuccessTyped(JSONObject response) {
						// Only the string "1" counts as success; a missing or different result
						// goes to the error dialog.
						if ("1".equals(response.optString("result"))) {
							// optJSONObject returns null when "data" is absent, and the next line
							// would then throw.
							JSONObject json = response.optJSONObject("data");
							LoginUser user = new LoginUser();
							user.setUserId(json.optString("YHID"));
							user.setName(json.optString("YHM"));
							user.setPhoneNum(json.optString("YHSJH"));
							// The login time comes from the device clock, not from the server.
							user.setLoginTime(new Date());
							user.setZzjg(json.optString("ZZJG"));
							try {
								// If saveOrUpdate throws, initLoginedUser is skipped, yet
								// MainActivity still opens.
								DbHelper.getDao().saveOrUpdate(user);
								SystemConfig.getInstance().initLoginedUser(user);
							} catch (Exception e) {
								e.printStackTrace();
							}
							openMainActivity();
						} else {
							loginError(response.optString("message"));
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						// Transport errors are only printed; the user sees no dialog.
						ex.printStackTrace();
					}
				});
	}

	private void loginError(String msg) {
		AlertDialog dialog = new AlertDialog(this);
		// A null or empty server message falls back to the built-in whitelist text.
		dialog.setMessage(TextUtils.isEmpty(msg) ? "手机号不在白名单中，请确认手机号是否正确" : msg);
		dialog.show();
		dialog.setPositiveView("重新输入", true);
		dialog.setOnDialogViewClickListener(new AlertDialog.OnDialogViewClickListener() {

			@Override
			public boolean onPositiveViewClick() {
				mEditPhoneNum.requestFocus();
				return true;
			}

			@Override
			public boolean onNegativeViewClick() {
				return true;
			}
		});
	}

	public void openMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		this.startActivity(intent);
		// Finishing removes the login screen, so Back from MainActivity does not return to it.
		finish();
	}

	private void syncComnCode() {
		new UniversalAsyncTask(this) {

			@Override
			protected Object doInBackground(Object... params) {
				try {
					// Each table is created before syncTable runs, so the sync has its tables; the
					// first failure skips the remaining steps.
					DbHelper.getDao().createTableIfNotExist(CommonCode.class);
					DbHelper.getDao().createTableIfNotExist(Handbook.class);
					DbHelper.getDao().createTableIfNotExist(Region.class);
					DataSyncManager.getInstance().syncTable(CommonCode.class,
							Handbook.class, Region.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute("");
	}
}
