/*
 * Developer page that shows screen size info, a debug log view and download buttons. A broadcast
 * receiver, registered in onCreate and removed in onDestroy, puts debug text lines into the log
 * view and download progress into the install label. Tapping install starts a background thread
 * that streams an APK into the app's files directory and broadcasts progress after each chunk, so
 * the receiver updates the UI on the main thread. After a successful download the thread waits two
 * seconds and hands the file to UpgradeUtil. The debug checkbox toggles both the log view and the
 * global LogUtil.debug flag.
 */
package cn.obtezo.carassist;

import cn.obtezo.model.carassist.AppModel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.obtezo.utils.LogUtil;
import cn.obtezo.utils.UpgradeUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DevelopActivity extends Activity implements View.OnClickListener {
	
	ObtezoApplication app;
	TextView tvLog;
	TextView tvDpiInfo;
	CheckBox cbDebug;
	Button btnBack;
	TextView tvInstallDebug;
	
	private final String ACTION_DOWNLOAD_INFO = "cn.obtezo.ACTION_DOWNLOAD_INFO";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = ObtezoApplication.getInstance();
		ViewGroup view = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_develop, null);
		setContentView(view);
		view.findViewById(R.id.download_baidumap).setOnClickListener(this);
		tvLog = (TextView) view.findViewById(R.id.tv_debug_logs);
		tvDpiInfo = (TextView) view.findViewById(R.id.tv_dpi_info);
		tvInstallDebug = (TextView) view.findViewById(R.id.install_debug_version);
		tvInstallDebug.setOnClickListener(this);
		cbDebug = (CheckBox) view.findViewById(R.id.debug_mode_on);
		btnBack = (Button) view.findViewById(R.id.about_back);
		btnBack.setOnClickListener(this);
		cbDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LogUtil.i("app", "checkbox: " + isChecked);
				setDebugMode(isChecked);
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.obtezo.action.ACTION_DEBUG_TEXT");
		filter.addAction(ACTION_DOWNLOAD_INFO);
		registerReceiver(mDebugTextReceiver, filter);
		dspDpiInfo();
	}
	
	private void dspDpiInfo(){
		if (tvDpiInfo != null){
			// Shows the size from the resources' display metrics next to the size reported by the
			// window's default display.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			String text = "activity:" + width + "x" + height +
					" window:" + metrics.widthPixels + "x" + metrics.heightPixels;
			tvDpiInfo.setText(text);
		}
	}
	
	private void setDebugMode(boolean debugMode){
		tvLog.setVisibility(debugMode?View.VISIBLE:View.INVISIBLE);
		LogUtil.debug = debugMode;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mDebugTextReceiver);
	}
	
	/**
	 * Counts every debug line received, including those already pushed out of the view.
	 */
	int iLineCounts = 0;
	BroadcastReceiver mDebugTextReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("DEBUG_TEXT")){
				iLineCounts ++;
				String logs = tvLog.getText().toString();
				// Newest lines go on top, separated by \r. From the hundredth line on, the text is
				// cut at its last \r before the new line is added, so each further line pushes the
				// oldest one out and the view stops growing.
				if (iLineCounts < 100){
					tvLog.setText(intent.getStringExtra("DEBUG_TEXT") + "\r" + logs);
				}
				else{
					int last = logs.lastIndexOf("\r");
					tvLog.setText(intent.getStringExtra("DEBUG_TEXT") + "\r"  + logs.substring(0, last));
				}
			}
			if (intent.getAction().equals(ACTION_DOWNLOAD_INFO)){
				int totalSize = intent.getIntExtra("totalSize", -1);
				int progress = intent.getIntExtra("progress", -1);
				// Both values at -1 is the error signal sent by downloadNewApk; the label then
				// offers a retry.
				if (totalSize == -1 && progress == -1){
					tvInstallDebug.setText("下载出错，点击重试");
				} else {
					// The percentage is an integer, rounded down: 512000 of 2048000 bytes gives
					// 51200000 / 2048000 = 25%. A zero total is skipped so there is no division by
					// zero.
					if (totalSize != 0) {
						int p = progress * 100 / totalSize;
						tvInstallDebug.setText("已下载：" + p + "%");
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.about_back:
			finish();
			break;
		case R.id.install_debug_version:
			// The download address comes from the settings' serverUrl, which is given a default
			// address.
			onClkDownloadDebugVersion(AppModel.getInstance().getSettings().serverUrl("http://203.0.113.1/CarAssist-Auto/CarAssist-Auto-beta.apk"));
			break;
		case R.id.download_baidumap:
			onClkDownloadBaidumap();
			break;
		}
	}
	
	private void onClkDownloadBaidumap(){
		try
		{
			Uri uri = Uri
					.parse("http://203.0.113.1/upgrade/baiduditu10.0.1.apk");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception e)
		{
			Toast.makeText(this, "调用浏览器失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	private void onClkDownloadDebugVersion(String apkUrl){
		// Taps are ignored while a download thread runs. The flag is cleared when that thread
		// ends, whether or not the download worked.
		if (downloading){
			return;
		}
		downloading = true;
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					// 0 means the file was written, 1 that external storage is not mounted, and -1
					// any other failure.
					int result = downloadNewApk(apkUrl);
					if (result == 0){
						Thread.sleep(2000);
						installApk();
					} else if (result == 1){
						LogUtil.i("download", "没有外置存储卡，无法下载");
					} else if (result == -1){
						LogUtil.i("download", "下载出错");
					}
				} catch (Exception e ) {
					e.printStackTrace();
				}
				downloading = false;
			}
		}, "download debug hudhelper").start();
	}
	
	private int downloadNewApk(String url){
        try {
        	// Returns 1 when external storage is not mounted, before any network work starts.
        	if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){  
                return 1;  
            }
           
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(); 
			conn.setConnectTimeout(5000);
			int totalSize = conn.getContentLength();  
			// A missing or zero Content-Length returns -1 without broadcasting the error, so the
			// label keeps its last text.
			if (totalSize <= 0){
				return -1;
			}
			LogUtil.d("download", "total size:" + totalSize);
			// Kept in the app's own files, where no other app can change it before it is installed.
			file = new File(getFilesDir(), "obtezo/new-CarAssist-Auto.apk");
			file.getParentFile().mkdirs();
			// The streams close when the copy ends or fails, and the finally block drops the
			// connection either way.
			try (InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					BufferedInputStream bis = new BufferedInputStream(is)) {
			byte[] buffer = new byte[1024];  
			int len, count = 0;  
			    
			while ((len = bis.read(buffer)) != -1) {  
			    fos.write(buffer, 0, len);  
			    count += len;  
			    showProgress(totalSize, count);
			}  
			} finally {
				conn.disconnect();
			}
        } catch (Exception e) {
            e.printStackTrace();
            // Tells the receiver to show the retry label.
            showProgress(-1, -1);
            return -1;
        }
        return 0;
	}
	
	private void showProgress(int total, int progress) {  
        // Sent as a broadcast because this runs on the download thread, while the receiver updates
        // the label on the main thread.
        Intent service = new Intent(ACTION_DOWNLOAD_INFO);  
        service.putExtra("totalSize", total);  
        service.putExtra("progress", progress);  
        sendBroadcast(service);  
    }
	
	/**
	 * Volatile because it is set on the main thread and cleared on the download thread.
	 */
	private volatile boolean downloading = false;
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Set by downloadNewApk before the copy starts; installApk runs only after a result of 0.
	 */
	File file = null;
	private void installApk(){
		if (file == null){
			return;
		}
		// Handed to the installer through the app's file provider, as its other downloads are.
		UpgradeUtil.installApkFile(file, this);
	}
}
