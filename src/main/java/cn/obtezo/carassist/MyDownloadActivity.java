/*
 * Download screen with one row per app package, each showing a size, a version label and a button
 * whose text is the row's state. Shortly after creation a background thread queries the upgrade
 * server per flag, fills size and version on the UI thread and sets the button from local files. A
 * click dispatches on that text: install the saved package, start or resume through the shared
 * DownloadTaskModel, or pause. While resumed, UIHandler receives the model's progress and result
 * messages and rewrites the button of the row in mDownloadingIndex.
 */
package cn.obtezo.carassist;

import cn.obtezo.model.carassist.AppModel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.obtezo.entity.UpgradeInfo;
import cn.obtezo.utils.DownloadTaskModel;
import cn.obtezo.utils.LogUtil;
import cn.obtezo.utils.UpgradeUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class MyDownloadActivity extends Activity implements View.OnClickListener {
    /**
     * Flags share their index with downloadInfoViews; each flag is appended to the request URL and
     * names the local files new-<flag>.apk and <flag>_0.txt.
     */
    String []downloadAppNameArray = {"autoamap", "baidumap"};
    DownloadInfoViews []downloadInfoViews = new DownloadInfoViews[3];
    /**
     * Row that receives handler updates; -1 until a download is started here or the check thread
     * finds one running, and is also written from that thread.
     */
    private int mDownloadingIndex = -1;
    private DownloadTaskModel mDownloadTaskModel = null;
    /**
     * Registered with the model in onResume and removed in onPause, so messages sent while paused
     * do not reach this screen.
     */
    private final UIHandler mUIHandler = new UIHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_download);
        findViewById(R.id.download_back).setOnClickListener(this);
        initViews();
        // The delayed post runs the server check after onCreate has returned.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkDownloadInfors();
            }
        }, 100);

    }

    private void initViews(){
        // All three holders must exist before the views are bound by row index.
        for(int i = 0; i < downloadInfoViews.length; i++){
            downloadInfoViews[i] = new DownloadInfoViews();
        }
        downloadInfoViews[0].vFileSize = (TextView) findViewById(R.id.size_autoamap);
        downloadInfoViews[0].vVersionName = (TextView) findViewById(R.id.version_autoamap);
        downloadInfoViews[0].vButton = (Button) findViewById(R.id.btn_autoamap);
        downloadInfoViews[1].vFileSize = (TextView) findViewById(R.id.size_baidu);
        downloadInfoViews[1].vVersionName = (TextView) findViewById(R.id.version_baidu);
        downloadInfoViews[1].vButton = (Button) findViewById(R.id.btn_baidu);
        downloadInfoViews[2].vFileSize = (TextView) findViewById(R.id.size_carassist);
        downloadInfoViews[2].vVersionName = (TextView) findViewById(R.id.version_carassist);
        downloadInfoViews[2].vButton = (Button) findViewById(R.id.btn_carassist);
        for(int i = 0; i < downloadInfoViews.length; i++){
            downloadInfoViews[i].vButton.setOnClickListener(this);
        }
    }
    @Override
    protected void onPause() {
        DownloadTaskModel.getInstance(this).setActivityHandler(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DownloadTaskModel.getInstance(this).setActivityHandler(mUIHandler);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.download_back:
                finish();
                break;
            case R.id.btn_autoamap:
                onClkDownloadButton(0);
                break;
            case R.id.btn_baidu:
                onClkDownloadButton(1);
                break;
            case R.id.btn_carassist:
                onClkDownloadButton(2);
                break;
        }
    }

    private void onClkDownloadButton(int index){
        // The index must fit both arrays, since a row needs a flag to act on.
        if(index >= 0 && index < downloadInfoViews.length && index < downloadAppNameArray.length){
            String txt = downloadInfoViews[index].vButton.getText().toString();
            // The text is the state: "安装" installs the saved file, "下载", "重试" and "继续" start or
            // resume, and anything else, such as a progress text like "42%", means running, so the
            // click pauses.
            if(txt.equals("安装")){
                installApk(getFilesDir().getPath() + "/obtezo/new-" + downloadAppNameArray[index] + ".apk");
            }else if(txt.equals("下载") || txt.equals("重试")|| txt.equals("继续")){
                // The busy check comes first, so mDownloadingIndex only moves when this row may
                // actually start.
                if(DownloadTaskModel.getInstance(this).isDownloadingOtherApp(downloadAppNameArray[index])){
                    Toast.makeText(this, "正在下载其他任务，请稍后再试", Toast.LENGTH_LONG).show();
                }else {
                    mDownloadingIndex = index;
                    startDownload(downloadAppNameArray[index]);
                }
            }else {
                pauseDownload(downloadAppNameArray[index]);
            }
        }
    }

    private void startDownload(String flag){
        // The flag becomes the query value appended to the configured base URL.
        String updateurl = AppModel.getInstance().getSettings().serverUrl("http://203.0.113.10:8080/appweb/AutoUpgrade?flag=");
        updateurl += flag;
        if(mDownloadTaskModel == null) {
            mDownloadTaskModel = DownloadTaskModel.getInstance(this);
        }
        mDownloadTaskModel.setActivityHandler(mUIHandler);
        // The model can still refuse, and the same message is shown.
        if(!mDownloadTaskModel.requestDownload(this, updateurl, flag)){
            Toast.makeText(this, "正在下载其他任务，请稍后再试", Toast.LENGTH_LONG).show();
        }
    }

    private void pauseDownload(String flag){
        // The flag is not used; the model pauses whatever it is downloading.
        DownloadTaskModel.getInstance(this).pauseDownload();
    }

    private void installApk(String path){
        UpgradeUtil.installApkFile(new File(path), this);
    }

    private void checkDownloadInfors(){
        final String url = AppModel.getInstance().getSettings().serverUrl("http://203.0.113.10:8080/appweb/AutoUpgrade?flag=");
        // Network queries run off the main thread; each UI write goes through runOnUiThread.
        final Thread t = new Thread("checkDownloadInfo"){
            @Override
            public void run() {
                for(int i = 0; i < downloadAppNameArray.length; i++) {
                    UpgradeInfo info = UpgradeUtil.getUpdateInfo(url + downloadAppNameArray[i]);
                    // A null reply leaves the row as laid out.
                    if(info != null){
                        dspAppInfoInUIThread(i, info);
                        handleUpdateInfo(i, info);
                    }
                    // Re-links the row to a download the model is already running, for example
                    // after the screen is reopened.
                    if(DownloadTaskModel.getInstance(MyDownloadActivity.this).isDownloading(downloadAppNameArray[i])){
                        mDownloadingIndex = i;
                    }
                }
            }
        };
        t.start();
    }

    private void handleUpdateInfo(int index, final UpgradeInfo info){
        try{
            File file = new File(getFilesDir().getPath() + "/obtezo/new-" + downloadAppNameArray[index] + ".apk");
            if(file.exists()){
                File offsetFile = new File(getFilesDir().getPath() + "/obtezo/" + downloadAppNameArray[index] + "_0.txt");
                // An offset file marks a partial download, so "继续" wins over the checksum test.
                if(offsetFile.exists()){
                    dspAppInfoProgress(index, "继续");
                    return;
                }
                String md5 = UpgradeUtil.getFileMD5(file);
                // A complete file is offered for install only when its MD5 equals a non-empty
                // server MD5; otherwise the button keeps its text.
                if(info.md5 != null && !info.md5.isEmpty() && info.md5.equals(md5)) {
                    dspAppInfoProgress(index, "安装");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void dspAppInfoInUIThread(final int index, final UpgradeInfo info){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The value is divided by 1024 twice and shown as megabytes, e.g. 5242880 gives
                // "5.0m".
                downloadInfoViews[index].vFileSize.setText(info.vcode/1024.0f/1024.0f + "m");
                downloadInfoViews[index].vVersionName.setText(info.vname);
            }
        });
    }

    private void dspAppInfoProgress(final int index, final String flag){
        // Out-of-range indexes, including -1, are ignored, so messages before a row is known
        // change nothing.
        if(index >= 0 && index < downloadAppNameArray.length) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadInfoViews[index].vButton.setText(flag);
                }
            });
        }
    }

    static class UIHandler extends Handler{
        private final WeakReference<MyDownloadActivity> mActivity;

        public UIHandler(MyDownloadActivity act){
            mActivity = new WeakReference<MyDownloadActivity>(act);
        }
        @Override
        public void handleMessage(Message msg) {
            LogUtil.i("download", "handle msg in activity:" + msg.what);
            MyDownloadActivity activity = mActivity.get();
            if(activity == null){
                return;
            }
            switch (msg.what){
                // Errors and the need-retry message both show "重试" so the next click restarts.
                case DownloadTaskModel.DOWNLOAD_STATE_ERR:
                    //出错
                    activity.dspAppInfoProgress(activity.mDownloadingIndex, "重试");
                    break;
                case DownloadTaskModel.DOWNLOAD_STATE_FINISH:
                    //下载完成
                    activity.dspAppInfoProgress(activity.mDownloadingIndex, "安装");
                    break;
                case DownloadTaskModel.DOWNLOAD_NEED_RETRY:
                    activity.dspAppInfoProgress(activity.mDownloadingIndex, "重试");
                    break;
                case DownloadTaskModel.DOWNLOAD_IS_PAUSED:
                    activity.dspAppInfoProgress(activity.mDownloadingIndex, "继续");
                    break;
                case DownloadTaskModel.DOWNLOAD_STATE_ING:{ //显示下载进度
                    int total = msg.arg1;
                    int size = msg.arg2;
                    LogUtil.i("download", "downloaded:" + total + " size:" + size);
                    // A percentage is shown only while size is non-zero and the download is
                    // unfinished; e.g. 3000000 of 12000000 gives 25%, and completion is shown by
                    // the finish message instead.
                    if(size != 0 && total < size){
                        int progress = (int)(total * 100.0f / size);
                        activity.dspAppInfoProgress(activity.mDownloadingIndex, progress + "%");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Views of one row, bound in initViews.
     */
    private class DownloadInfoViews{
        TextView vFileSize;
        TextView vVersionName;
        Button vButton;
    }

}
