/*
 * Screen that explains permissions; its agree button stores the user's consent in shared
 * preferences, opens StartupActivity in a new task and finishes. It also holds a runtime
 * permission request that, once answered, restarts speech recognition and opens MainActivity;
 * DelayEnterRunnale wraps that request. The activity is added to the application's list on
 * creation and removed on destroy.
 */
package cn.obtezo.carassist;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.obtezo.model.voice.BaiduAsrHelper;
import cn.obtezo.utils.SharedPreferenceUtil;

public class PermissionExplainActivity extends MyActivity {
    /**
     * Must match the check in onRequestPermissionsResult; results with other codes are ignored
     * there.
     */
    final int REQUEST_CODE = 100;
    ObtezoApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setMyContentView(R.layout.activity_permission_explain);
        app = (ObtezoApplication) getApplicationContext();
        // Registered so that ObtezoApplication.exit() can finish it. It is removed again in
        // onDestroy.
        app.addActivity(this);


        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The consent is written before StartupActivity opens, and finish() takes this
                // screen off the back stack.
                SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(PermissionExplainActivity.this);
                sharedPreferenceUtil.setAgreePermission(true);
                Intent intent = new Intent(PermissionExplainActivity.this, StartupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void requestAllPermissionsAndStart() {
        // Runtime permission requests only exist from API 23; on older versions MainActivity opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.BLUETOOTH_PRIVILEGED,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            // Only coarse location decides: when it is already granted, no permission in the list
            // is requested and MainActivity opens.
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, REQUEST_CODE);
            } else {
                startMainActivity();
            }
        } else {
            startMainActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("startup", "onRequestPermission:" + requestCode);
        // Any result with this code, granted or denied, leads to MainActivity; speech recognition
        // is shut down and started again first.
        if (requestCode == REQUEST_CODE) {
            BaiduAsrHelper.deInitBaiduAsr();
            BaiduAsrHelper.initBaiduAsr();
            startMainActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        app.deleteActivity(this);
    }

    /**
     * The reorder flag brings an existing MainActivity instance to the front instead of starting a
     * new one; this activity is not finished here.
     */
    private void startMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Any exception thrown while requesting is printed and not passed on to the thread that runs
     * this.
     */
    class DelayEnterRunnale implements Runnable {
        @Override
        public void run() {
            try {
                requestAllPermissionsAndStart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
