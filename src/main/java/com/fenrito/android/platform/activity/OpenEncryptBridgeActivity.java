/*
 * Opens a file that may first need decrypting, then deletes it once the viewer is done. onCreate
 * reads a path from the launching intent, and a background thread calls AESUtils to decrypt only
 * when nothing exists at that path. The thread then posts back to the main thread to start the
 * viewer intent built by FileUtils.openFile. When that activity returns, onActivityResult deletes
 * the file at the path and finishes. filePath is the shared state: it is set in onCreate and read
 * by the thread and by the result callback.
 */
package com.fenrito.android.platform.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.fenrito.android.platform.util.AESUtils;
import com.fenrito.android.platform.util.FileUtils;

import java.io.File;

/**
 * 打开加密文件的中转Activity：必要时先解密文件，再调用外部应用打开，返回后删除该文件
 */
public class OpenEncryptBridgeActivity extends Activity {

    // 打开文件启动Activity参数
    public static final String P_REQUIRE_PATH = "";

    private String filePath = ""; // 文件路径
    /**
     * Created with the activity on the main thread, so Runnables posted to it run on the UI
     * thread.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentParams();

        // With no path, nothing is opened and the activity is not finished here.
        if (TextUtils.isEmpty(filePath))
            return;

        asyncOpenFile();
    }

    private void getIntentParams() {
        Intent intent = getIntent();
        filePath = intent.getStringExtra(P_REQUIRE_PATH);
    }

    /**
     * 打开文件
     */
    private void asyncOpenFile() {
        new Thread() {
            @Override
            public void run() {
                File importFile = new File(filePath);

                // 文件不存在时先解密
                if(!importFile.exists()){
                    AESUtils au = new AESUtils();
                    au.defaultAesDecrypt(OpenEncryptBridgeActivity.this, filePath);
                }

                // startActivityForResult has to be called on the main thread, so the call is
                // posted back after the file work.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = FileUtils.openFile(filePath);
                        // onActivityResult does not check request code 12345, so any result leads
                        // to the delete below.
                        startActivityForResult(intent, 12345);
                    }
                });
            }
        }.start();
    }

    /**
     * 启动外部app后，当外部app程序退出时，自动删除打开的文件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        File tmpFile = new File(filePath);
        if(tmpFile != null){
            // Deletes whatever is at filePath, whether it was decrypted above or already existed.
            tmpFile.delete();
        }

        finish();
    }
}
