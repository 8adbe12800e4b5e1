/*
 * Acts as the single hub between the car device, the UI and app updates. The constructor builds
 * three modules, a message handler on the looper taken from workerThread, and registers itself
 * with ViewModel so UI clicks arrive at onViewEvent and are routed to a module by view id. Raw
 * device bytes go through onRecvMsgFromDevice, which reassembles checked frames and posts their
 * payloads to that handler, as does onAppMessage for app data. The version check and the APK
 * download run on their own threads and reach the UI through mUIHandler messages and ViewModel
 * properties.
 */
package cn.obtezo.model.carsystem;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import cn.obtezo.carassist.R;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.entity.UpgradeInfo;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.utils.ShowDialogUtil;
import cn.obtezo.utils.ToastUtil;
import cn.obtezo.utils.UpgradeUtil;
import cn.obtezo.viewmodel.IOnViewEventListener;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

public class CarModel implements IOnViewEventListener {
	/**
	 * Set before the check thread starts and cleared on each of its return paths, so a second call
	 * while a check runs does nothing.
	 */
	static volatile boolean bCheckingVersion = false;
	
	private static String tag = "Dispatcher";

	private static CarModel carModel;

	WorkerThread workerThread = null;
	ModelMsgHandler modelMsgHandler = null;

	private boolean isFirstEnter = true;
	public DeviceModule devModule;
	public TpmsModule tpmsModule;
	public ControlModule controlModule;
	
	private UpgradeInfo mUpgradeInfo = null;
	UIHandler mUIHandler = new UIHandler();
	String apkUrl = null;

	/**
	 * Creates the shared instance on first call; later calls return the same object, and its
	 * constructor registers that object as the view event listener.
	 */
	public static CarModel getInstance() {
		if(carModel == null){
			carModel = new CarModel();
		}
		return carModel;
	}

	public CarModel() {
		devModule = new DeviceModule(this);
		tpmsModule = new TpmsModule(this);
		controlModule = new ControlModule(this);
		workerThread = new WorkerThread("Model Main ProcThread");
		// The handler is bound to the looper returned by workerThread, so the thread must be built
		// first.
		modelMsgHandler = new ModelMsgHandler(this, workerThread.getLooper());
		ViewModel.getIns().setOnViewEventListener(this);
	}

	public ModelMsgHandler getMsgHandler() {
		return modelMsgHandler;
	}

	public void onAppStartup(){
        // Sends MSG_APP with no bundle, unlike onAppMessage, which attaches the bytes under
        // KEY_MSG_APP.
        Message message = modelMsgHandler.obtainMessage();
        message.what = ModelMsgHandler.MSG_APP;
        modelMsgHandler.sendMessage(message);
	}
	
	
	/**
	 * bForeground makes failures and the up-to-date case show toasts, and makes a newer version
	 * prompt every time instead of only once per version code. Example: installed 10, server 12,
	 * background: the dialog shows only if the stored code is not 12.
	 */
	public void startVersionCheck(final boolean bForeground) {
		if(bCheckingVersion) {
			return;
		}
		Log.i(tag, "startVersionCheck");
		bCheckingVersion = true;
		new Thread(new Runnable() {
			@Override
			public void run() {				
				UpgradeUtil upgradeUtil = new UpgradeUtil(ObtezoApplication.getInstance());
				String updateUrl = AppModel.getInstance().getSettings().serverUrl("http://download.vendor.example:8080/updateweb/AutoUpgrade?flag=car_assist");
				UpgradeInfo info = upgradeUtil.getUpdateInfo(updateUrl);
				if (info == null) {
					if(bForeground) {
						showToastInUIThread("检查更新失败");
					}
					bCheckingVersion = false;
					return;
				}
				mUpgradeInfo = info;
				PackageInfo packageInfo = getAppPkgInfo();
				if (packageInfo == null) {
					if(bForeground) {
						showToastInUIThread("检查更新失败");
					}
					bCheckingVersion = false;
					return;
				}
				if (info.vcode == packageInfo.versionCode) {
					if (bForeground) {
						showToastInUIThread("您使用的是最新的版本");
					}
					bCheckingVersion = false;
					return;
				}
				boolean bNeedUpdate = false;
				String content = null;
				if (info.vcode > packageInfo.versionCode) {		
					ViewModel.getIns().setViewProperty(R.id.new_app_name, "有新版本:" + info.vname);
					ViewModel.getIns().setViewProperty(R.id.new_app_name, 0xFFEFBE14);
					//只第一次弹出升级框
					if(bForeground || isFirstTimeShowCurUpgrade(info.vcode)){
						bNeedUpdate = true;
					}
				}
				// This branch overrides the label set above. Example: installed 15, server 12 with
				// force 1: in the background only a toast is shown and no dialog; in the
				// foreground the dialog offers version 12.
				if (info.force == 1 || packageInfo.versionCode == info.invalid_code) {
					ViewModel.getIns().setViewProperty(R.id.new_app_name, "建议使用版本:" + info.vname);
					ViewModel.getIns().setViewProperty(R.id.new_app_name, 0xFFEFBE14);
					if (packageInfo.versionCode > info.vcode) {						
						ViewModel.getIns().setViewProperty(R.id.new_app_name,"此版本不建议使用,请卸载后重新下载安装");
						ViewModel.getIns().setViewProperty(R.id.new_app_name, 0xFFEFBE14);
						if (!bForeground) {
							showToastInUIThread("此版本不建议使用,请卸载后重新下载安装");
							bCheckingVersion = false;
							return;
						}
					}
					bNeedUpdate = true;
				}
				if (bNeedUpdate) {
					// apkUrl and mUpgradeInfo must both be set here, because the download started
					// from the dialog reads them.
					apkUrl = info.downloadUrl;
					content = "版本号:" + info.vname + "\r\n更新日期:" + info.date + "\r\n更新内容:\r\n" + info.updateContent;
					showUpgradeDialog(content);
				} else {					
					if(bForeground) {
						showToastInUIThread("您使用的是最新的版本");
					}
				}
				bCheckingVersion = false;
			}
		}).start();
	}

	/***
	 * 上次有存储升级到此版本时就不再给弹出升级，如果有更高版本仍然提示
	 */
	private boolean isFirstTimeShowCurUpgrade(int upgradeVCode) {
		// Reads the stored code, then always stores upgradeVCode, so a given version prompts once.
		// Example: stored 12, upgrade 12 gives false; upgrade 13 stores 13 and gives true.
		int versionCode;
		SharedPreferenceUtil preferenceUtil = new SharedPreferenceUtil(ObtezoApplication.getInstance().getApplicationContext());
		versionCode = preferenceUtil.getVersionCode();
		//更新存下的版本号
		preferenceUtil.setVersionCode(upgradeVCode);
		if(versionCode == upgradeVCode) {
			return false;
		}else {
			return true;
		}
	}

	private PackageInfo getAppPkgInfo() {
		try {	
	        Context context = ObtezoApplication.getInstance().getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            // The version code of this installed package is what the check compares against; null
            // from the catch ends the check as a failure.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
	}
	
	public void showUpgradeDialog(String content){
        Log.d("dialog", "showUpgradeDialog");
        ShowDialogUtil dialog = new ShowDialogUtil();
        dialog.setButtonText("升级", "以后再说");
        // The positive button starts the resumable download; the negative button only logs.
        dialog.setOnDialogActionListern(new ShowDialogUtil.OnDialogAction() {
			@Override
			public void onPositive() {
				Log.d("dialog","onPositive");
				startUpgradeBreakpointResume();
			}
			@Override
			public void onNegative() {
				Log.d("dialog","onNegative");
			}
		});
        dialog.showDialog("有新版本", content);
	}
	
	public void showDialogAlertInUIThread(String title, String content, String cancel, String confirm){
		// what 1 and the four bundle keys must match the ones read in UIHandler case 1.
		Message msg = Message.obtain(mUIHandler);
		msg.what = 1;
		Bundle bundle = new Bundle();
		bundle.putString("CONTENT", content);
		bundle.putString("TITLE", title);
		bundle.putString("POSITIVE", confirm);
		bundle.putString("NEGATIVE", cancel);
		msg.setData(bundle);
		mUIHandler.sendMessage(msg);
	}
	
	public void showToastInUIThread(String content) {
		Message msg = Message.obtain(mUIHandler);
		// what 2 with CONTENT is read by UIHandler case 2.
		msg.what = 2;
		Bundle bundle = new Bundle();
		bundle.putString("CONTENT", content);
		msg.setData(bundle);
		mUIHandler.sendMessage(msg);
	}
	
	/**
	 * Runs on the looper of the thread that constructed CarModel, which is where dialogs and
	 * toasts are shown.
	 */
	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler{
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {			
			super.handleMessage(msg);
			switch (msg.what) {
						
			case 1://show dialog alert
				Log.d("uithread","handle msg");
				Bundle data = msg.getData();
				String content = data.getString("CONTENT");
				String title = data.getString("TITLE");
				String confirm = data.getString("POSITIVE");
				String cancel = data.getString("NEGATIVE");
				showDialogAlert(title, content, cancel, confirm);
				break;
				
			case 2://show toast
				String toastStr = msg.getData().getString("CONTENT");
				// With no current context, the toast is dropped without any retry.
				if (ViewModel.getIns().getCurContext() != null) {
					Log.d("uithread","showToest:" + toastStr);
					ToastUtil.showToast(ViewModel.getIns().getCurContext(), toastStr);
				}
				break;
			}			
		}		
	}
	
	/**
	 * Button clicks go to mOnDialogAction if one is set; with none, the buttons only close the
	 * dialog.
	 */
	private void showDialogAlert(String title, String content, String cancel, String confirm){
		final Context context = ViewModel.getIns().getCurContext();
		if (context == null) {
			return;
		}
		AlertDialog.Builder build = new AlertDialog.Builder(context);
		build.setTitle(title);
		build.setMessage(content);
		build.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mOnDialogAction!=null){
					mOnDialogAction.onPositive();
				}
			}
		} );
		build.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
	    		if(mOnDialogAction!=null){
	    			mOnDialogAction.onNegative();	
	    		}
	    		dialog.dismiss();
			}
		} );
		AlertDialog dialog = build.create();
		dialog.show();
	}
	
	
	/**
	 * Used only by showDialogAlert's buttons, not by showUpgradeDialog, which gives its own
	 * listener to ShowDialogUtil.
	 */
	ShowDialogUtil.OnDialogAction mOnDialogAction = null;
	
    public void setOnDialogActionListener(ShowDialogUtil.OnDialogAction onDialogAction) {
        mOnDialogAction = onDialogAction;
    }
	
	/**
	 * 断点续传模式下载
	 */
	private void startUpgradeBreakpointResume() {
		// Needs a completed version check that chose to update; otherwise there is nothing to
		// download.
		if (mUpgradeInfo == null) {
			return;
		}
		if (apkUrl == null || apkUrl.isEmpty()) {
			return;
		}
		// 开启更新线程,去下载apk
		final UpgradeUtil upgradeUtil = new UpgradeUtil(ObtezoApplication.getInstance());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("upgrade", "update thread run");
				upgradeUtil.downloadNewApkBreakpointResume(apkUrl, mUpgradeInfo.md5);
				// At least one pass: a file already whole on disk finishes before the first check.
				int state = UpgradeUtil.STATE_DOWNLOAD_ING;
				// Polls every 500 ms. Any state other than STATE_DOWNLOAD_ING ends the loop after
				// its case runs. An exception leaves state at its last value, so polling goes on
				// if that was in progress.
				do {
					try {
						Thread.sleep(500);
						state = upgradeUtil.getDownloadState();
						Log.i("upgrade", "update state:" + state);
						switch (state) {
							case UpgradeUtil.STATE_DOWNLOAD_ERR: { // download error
								CarModel.getInstance().showToastInUIThread("下载出错");
								ViewModel.getIns().setViewProperty(R.id.new_app_name, "请重试");
								if (mNotificationManager != null) {
									mNotificationManager.cancel(0);
								}
								break;
							}
							case UpgradeUtil.STATE_DOWNLOAD_FINISHED: { // download finished
								showProgressNotification(100);
								ViewModel.getIns().setViewProperty(R.id.new_app_name, "下载完成");
								upgradeUtil.installApk(mUpgradeInfo.md5);
								break;
							}
							case UpgradeUtil.STATE_DOWNLOAD_ING: { // download in progress
								int fileSize = upgradeUtil.getTotalSize();
								int downloaded = upgradeUtil.getDownloadedSize();
								Log.i("upgrade", "fileSize:" + fileSize + " downloaded:" + downloaded);
								// The checks keep the percentage in 1..100 and avoid division by
								// zero. Float math avoids int overflow of downloaded*100. Example:
								// 512 of 2048 bytes gives 25.
								if (fileSize > 0 && downloaded > 0 && fileSize >= downloaded) {
									int percent = (int) (downloaded * 100.0f / fileSize);
									Log.i("upgrade", "download:" + percent + "%");
									ViewModel.getIns().setViewProperty(R.id.new_app_name, "已下载 " + percent + "%");
									showProgressNotification(percent);
								}
								break;
							}
							case UpgradeUtil.STATE_NO_STORAGE: { // no external storage
								CarModel.getInstance().showToastInUIThread("没有外置存储卡，无法下载");
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (state == UpgradeUtil.STATE_DOWNLOAD_ING);
			}
		}, "download apk").start();
	}

	private NotificationManager mNotificationManager = null;
	private Notification mNotification = null;
	int oldResult = 0;

	public void showProgressNotification(int result) {
		// Skips repeated percentages so the notification is not reposted every poll; since
		// oldResult starts at 0, a first call with 0 is ignored.
		if (oldResult == result) {
			return;
		}
		oldResult = result;
		// The notification and manager are built lazily on first use and reused under id 0.
		if (mNotification == null || mNotificationManager == null) {
			mNotificationManager = (NotificationManager) ObtezoApplication.getInstance().getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotification = new Notification();
			mNotification.icon = R.drawable.ic_launcher;
			mNotification.tickerText = "开始下载";
			mNotification.contentView = new RemoteViews(ObtezoApplication.getInstance().getApplicationContext().getPackageName(), R.layout.notification_view);
		}
		mNotification.contentView.setTextViewText(R.id.content_view_text, "已下载 " + result + "%");
		mNotification.contentView.setProgressBar(R.id.content_view_progress, 100, result, false);
		mNotificationManager.notify(0, mNotification);
		// At 100 the finished state is posted and then removed at once.
		if (result >= 100) {
			mNotificationManager.cancel(0);
		}
	}

	@Override
	public void onViewEvent(ViewEvent viewEvent) {
		Log.i(tag, "MainModel onViewEvent " + viewEvent.getTag());
		// Tags not listed fall through to AppModel, which receives only the tag, not the event.
		switch (viewEvent.getTag()) {
		case R.id.car_meter_tpms_tab:
		case R.id.tpms_lf_pair:
		case R.id.tpms_lr_pair:
		case R.id.tpms_rf_pair:
		case R.id.tpms_rr_pair:
		case R.id.tpms_enter_pair:
			tpmsModule.onViewClk(viewEvent.getTag());
			break;
		case R.id.car_unlock:
		case R.id.car_lock:
		case R.id.car_trunk_open:
		case R.id.car_window_open:
		case R.id.car_window_close:
		case R.id.car_power_on:
		case R.id.car_power_off:
		case R.id.car_skylight_open:
		case R.id.gesture_ok:
		case R.id.gesture_up:
		case R.id.gesture_down:
		case R.id.hud_set_ok:
		case R.id.hud_set_back:
		case R.id.hud_set_inc:
		case R.id.hud_set_dec:
		case R.layout.layout_password_dialog:
		case R.id.reset_control_psw:
		case R.id.hud_set_screen_up:
		case R.id.hud_set_screen_down:
		case R.id.setting_hud:
		case R.id.setting_hud_screen:
			controlModule.onViewEvent(viewEvent);
			break;
		case R.id.gear_p_unlock_onoff:
		case R.id.gear_d_lock_onoff:
			devModule.onViewEvent(viewEvent);
			break;
		default:
			AppModel.getInstance().onClkView(viewEvent.getTag());
		}
	}

	public boolean isFirstEnter() {
		return isFirstEnter;
	}

	public void setFirstEnter(boolean isFirstEnter) {
		this.isFirstEnter = isFirstEnter;
	}

	/**
	 * Receive state kept across calls, so a frame may arrive split over several reads.
	 */
	private int mMsgEndPos = 0;
	public static final int MCU_MSG_LENGTH = 1024;
	private int mMsgLen = 0;
	public byte[] mMsgBuf = new byte[MCU_MSG_LENGTH];

	/**
	 * Frame layout: 0xFF, 0x55, length L, L payload bytes, checksum. The checksum is the low 8
	 * bits of the sum from the length byte through the payload. Example: FF 55 02 10 20 32, since
	 * 02+10+20 = 32; the frame completes when mMsgEndPos reaches 3+2+1 = 6.
	 */
	public void onRecvMsgFromDevice(byte[] bytes, int nLen) {
		if (nLen == 0 || bytes == null) {
			return;
		}
		for (int i = 0; i < nLen; ++i) {

			if (mMsgEndPos >= MCU_MSG_LENGTH) {
				mMsgEndPos = 0;
			}

			mMsgBuf[mMsgEndPos] = bytes[i];

			mMsgEndPos++;

			if (mMsgEndPos == 1) {
				if ((mMsgBuf[0] & 0xFF) != 0xFF) {
					mMsgEndPos = 0;
				}
			} else if (mMsgEndPos == 2) {
				if ((mMsgBuf[1] & 0xFF) != 0x55) {
					mMsgEndPos = 0;
				}
			} else if (mMsgEndPos == 3) {
				mMsgLen = (mMsgBuf[2] & 0xFF);
				// Longer lengths are only logged; the frame is still collected.
				if (mMsgLen > 128) {
					System.out.println("analyseCarInfo if (m_nDataPacketLen > 128)");
				}
			} else if (mMsgEndPos == (3 + mMsgLen + 1)) {
				int checkSum = 0;

				for (int nIndex = 2; nIndex < mMsgEndPos - 1; nIndex++) {
					checkSum += (mMsgBuf[nIndex] & 0xFF);
				}

				checkSum &= 0xFF;

				// A frame with a wrong checksum is dropped without notice, and the state resets
				// for the next header.
				if ((mMsgBuf[mMsgEndPos - 1] & 0xFF) == ((byte) checkSum & 0xFF)) {
					// 完整的一条数据了
					byte buffer[] = new byte[mMsgLen];

					// Copies the payload only, skipping the three header bytes and the checksum.
					System.arraycopy(mMsgBuf, 3, buffer, 0, mMsgLen);
					getOnePackageMsg(buffer, mMsgLen);
				}

				mMsgLen = 0;
				mMsgEndPos = 0;
			}
		}
	}

	private void getOnePackageMsg(byte[] buffer, int len) {
		// Hands the payload to the model handler as MSG_DEVICE under KEY_MSG_DEVICE, so it is
		// processed outside the receiving call.
		Message message = getMsgHandler().obtainMessage();
		message.what = ModelMsgHandler.MSG_DEVICE;
		Bundle bundle = new Bundle();
		bundle.putByteArray("KEY_MSG_DEVICE", buffer);
		message.setData(bundle);
		getMsgHandler().sendMessage(message);
	}

	public void onAppMessage(byte[] bmsg) {
		Message message = getMsgHandler().obtainMessage();
		message.what = ModelMsgHandler.MSG_APP;
		Bundle bundle = new Bundle();
		bundle.putByteArray("KEY_MSG_APP", bmsg);
		message.setData(bundle);
		// Sent through the singleton's handler, not necessarily this instance's.
		CarModel.getInstance().getMsgHandler().sendMessage(message);
	}

	public void init(Context context) {
		// Only the control module receives the context.
		controlModule.init(context);
	}

	public void deInit() {

	}
}
