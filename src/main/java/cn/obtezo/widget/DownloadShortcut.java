/*
 * Shortcut tile that downloads, installs and launches a map app, showing progress as a ring in a
 * DownloadView and as a percentage label. onClkDownloadShortcut acts on the last state the
 * UIHandler received from DownloadTaskModel. It starts a download, retries a failed one, ignores
 * the click while running, or launches the app when finished. The handler is registered on the
 * model when a download is requested, and each message updates the progress, label, icon or
 * appFlag.
 */
package cn.obtezo.widget;

import cn.obtezo.model.carassist.AppModel;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Toast;

import cn.obtezo.carassist.MyDownloadActivity;
import cn.obtezo.carassist.R;
import cn.obtezo.utils.DownloadTaskModel;
import cn.obtezo.viewmodel.ViewModel;

import com.baidu.android.common.logging.Log;

import java.lang.ref.WeakReference;

public class DownloadShortcut extends MyShortcut{
	private final static String tag = "download";
	/**
	 * -1 matches none of the download states, so the first click starts a download.
	 */
	private int mLastDownState = -1;
	DownloadTaskModel mDownloadTaskModel = null;
	DownloadView downloadView;
	
	public DownloadShortcut(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.layout_download_shortcut_view, this, true);
		downloadView = (DownloadView) findViewById(com.amap.api.navi.R.dimen.amap_navi_text_size_mid);
	}
	
	@Override
	public void refresh(){
		super.refresh();
		// Flag 4 marks the app as not installed; the handler sets it when a retry is needed.
		if(mAppInfo.appFlag ==  4){
			this.mTextView.setText("高德地图");
			mImgView.setImageResource(R.drawable.ic_autoamap_not_installed);
		}
	}

	public void onClkDownloadShortcut(){
		switch (mLastDownState) {
		case DownloadTaskModel.DOWNLOAD_STATE_ING:
			// download running
			break;
		case DownloadTaskModel.DOWNLOAD_STATE_ERR:
			// download failed
			if(mDownloadTaskModel != null){
 				mDownloadTaskModel.restartDownload();
			}
			break;
		case DownloadTaskModel.DOWNLOAD_STATE_FINISH:
			// download finished
			startAutoAmap();
			break;
		// In the initial state or any unlisted state, the ring is reset and a new download is
		// requested.
		default:{
			//refresh to download 0
			downloadView.setProgress(0);
			mImgView.setImageResource(R.drawable.ic_auto_amap);
			
			mDownloadTaskModel = DownloadTaskModel.getInstance(mContext);
			 if(mDownloadTaskModel == null) return;
			 
			 mDownloadTaskModel.setDownloadViewHandler(mUIHandler);
				// A false result means the model refused the request, and the toast tells the user
				// another download is in progress.
				if(!mDownloadTaskModel.requestDownload(mContext,AppModel.getInstance().getSettings().serverUrl("http://203.0.113.10:8080/appweb/AutoUpgrade?flag=autoamap"), "autoamap")){
					Toast.makeText(mContext, "正在下载其他任务，请稍后再试", Toast.LENGTH_LONG).show();
				} 
			
			break;
		}
		}
	}
	
	private void startAutoAmap(){
		try {
			// A null launch intent means the package is absent, so the user is sent to the
			// download screen instead.
			Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.autonavi.amapauto");
			if(intent == null){
				Toast.makeText(mContext, "您没有安装高德地图车机版", Toast.LENGTH_LONG).show();
				ViewModel.getIns().startActivityNewFlag(MyDownloadActivity.class);
				return;
			}
				
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, "Oops!启动地图失败", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * A static handler holding a weak reference, so queued messages don't keep the tile alive.
	 * Messages that arrive after the tile is collected are dropped.
	 */
	private final UIHandler mUIHandler = new UIHandler(this);
	
	static class UIHandler extends Handler {
		WeakReference<DownloadShortcut> mShortcut;
	
		public UIHandler(DownloadShortcut shortcut) {
			mShortcut = new WeakReference<DownloadShortcut>(shortcut);
		}
	
		@Override
		public void handleMessage(Message msg) {
			DownloadShortcut shortCut = mShortcut.get();
			if (shortCut == null)
				return;
			// Recorded before the switch, even when the progress case returns early.
			shortCut.mLastDownState = msg.what;
			switch (msg.what) {
			case DownloadTaskModel.DOWNLOAD_STATE_ING:
				
				int completed = msg.arg1;
				int total = msg.arg2;
				
				// Ignores reports with no bytes done or an unknown total, which also avoids
				// dividing by a zero total.
				if (completed <= 0 || total <= 0)
					return;
				// Converts the fraction to degrees for the ring. For example, 50 of 200 gives
				// 0.25*100*3.6 = 90, and the label then shows 90/3.6 = 25%.
				int progress = (int) ((double) completed / total * 100 * 3.6f);
				Log.i(tag, "handle progess:"+progress);
				shortCut.downloadView.setProgress(progress);
				shortCut.mTextView.setText((int)(progress/3.6f)+"%");
				break;
			case DownloadTaskModel.DOWNLOAD_STATE_FINISH:
				// 360 degrees clears the dimming overlay completely.
				shortCut.downloadView.setProgress(360);
				shortCut.mTextView.setText("高德地图");
				shortCut.mImgView.setImageResource(R.drawable.ic_auto_amap);
				
				if(shortCut.mDownloadTaskModel != null){
					shortCut.mDownloadTaskModel.installApk();
				}

				break;
			case DownloadTaskModel.DOWNLOAD_STATE_ERR:
				shortCut.mTextView.setText("点击重试");
				break;
				
			case DownloadTaskModel.DOWNLOAD_NEED_RETRY:
				shortCut.mAppInfo.appFlag = 4;
				shortCut.refresh();
				break;
			}
		}
	}	
}
