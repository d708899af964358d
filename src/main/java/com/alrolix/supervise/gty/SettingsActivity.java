/*
 * Lets the user edit and save the service address and start a code table sync. The input starts
 * with SystemConfig's current address. Save trims the text and stores it under SP_SERVICE_URL in
 * the default preferences, and an empty value is refused with a toast.
 */
package com.alrolix.supervise.gty;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 系统设置: the service address that {@link SystemConfig#getServiceUrl()} reads, and a manual sync of
 * the code tables.
 */
public class SettingsActivity extends AbsCompatActivity implements View.OnClickListener {

    public static final String SP_SERVICE_URL = "ydzf_service_url";

    private EditText mServiceUrlInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("系统设置");
        inflateContentView(R.layout.activity_settings);
        mServiceUrlInput = findViewAutoConvert(R.id.settings_service_url);
        mServiceUrlInput.setText(SystemConfig.getInstance().getServiceUrl());
        findViewById(R.id.settings_save).setOnClickListener(this);
        findViewById(R.id.settings_sync).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.settings_save) {
            String url = mServiceUrlInput.getText().toString().trim();
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(this, "请输入服务地址", Toast.LENGTH_SHORT).show();
                return;
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a later getServiceUrl call already sees the new address.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(SP_SERVICE_URL, url).apply();
            Toast.makeText(this, "服务地址已保存", Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.settings_sync) {
            SystemConfig.getInstance().sync(true);
        }
    }
}
