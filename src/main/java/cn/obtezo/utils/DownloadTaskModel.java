/*
 * Downloads an APK for a requested app into the app's files directory under obtezo/, splitting the
 * file into byte ranges that parallel threads fetch and can resume after a pause or restart.
 * requestDownload stores the info URL and app name, then tryToDownloadApkFile reads upgrade info
 * on a background thread, checks for an already complete file, clears old progress when the
 * expected md5 has changed, and starts a DownloadTask. DownloadTask checks the size, starts one
 * DownloadFileThread per block and polls them every 500 ms to report progress. Every state change
 * is posted as a message code to the activity handler if one is set, otherwise to the view
 * handler. installApk compares the downloaded file's md5 with the expected one before installing.
 */
package cn.obtezo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.obtezo.entity.UpgradeInfo;
import cn.obtezo.viewmodel.ViewModel;

import com.baidu.android.common.logging.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTaskModel {
    private static String tag = "download";
    /**
     * Message codes posted to the handlers; DOWNLOAD_STATE_ING messages also carry the downloaded
     * bytes in arg1 and the total in arg2.
     */
    public final static int DOWNLOAD_STATE_ERR = 100;
    public final static int DOWNLOAD_STATE_ING = 200;
    public final static int DOWNLOAD_STATE_FINISH = 300;
    public final static int DOWNLOAD_NEED_RETRY = 400;
    public final static int DOWNLOAD_IS_PAUSED = 500;

    private Context mContext;
    private String apkInfoUrl;
    /**
     * Content length the server reported in the latest DownloadTask run; it must equal the
     * expected length from upgrade info or the run fails.
     */
    private int fileLength = 0;
    private Handler mActivityHandler = null;
    private Handler mViewHandler = null;
    /**
     * Expected md5 from the latest upgrade info; installApk checks the file against it, so it
     * stays null until an attempt has read upgrade info.
     */
    private String mFileMd5 = null;
    /**
     * Blocks a second download from starting; set before the info thread starts and cleared on
     * each error, finish or pause path, and written from background threads.
     */
    private boolean isDownloadTaskRunning = false;
    //download app name
    private String appName = null;
    /**
     * Latest task, kept so pauseDownload can reach its range threads.
     */
    private DownloadTask mDownloadTask = null;
    /**
     * Number of ranges the file is split into, and so also the number of per-thread progress files
     * that are cleared or deleted.
     */
    private static final int DOWNLOAD_THREAD_COUNT = 2;

    static DownloadTaskModel instance;
    /**
     * Creates the shared instance lazily under the class lock; a context passed on later calls is
     * not stored here, though requestDownload replaces the stored context.
     */
    public synchronized static DownloadTaskModel getInstance(Context context) {
        if (instance == null){
            instance = new DownloadTaskModel(context);
        }
        if (instance == null){
            Log.e(tag, "download TaskModel err !!!!!!!!!!!!!!!!!!!!!");
        }
        return instance;
    }

    public DownloadTaskModel(Context context) {
        mContext = context;
    }

    public void setDownloadViewHandler(Handler handler) {
        mViewHandler = handler;

    }

    public void setActivityHandler(Handler handler) {
        mActivityHandler = handler;
    }

    /**
     * Prefers the activity handler, falls back to the view handler and drops the message if
     * neither is set; the remove, delayed and progress helpers below use the same order.
     */
    private void sendEmptyDownloadMessage(int state) {
        if (mActivityHandler != null) {
            mActivityHandler.sendEmptyMessage(state);
        } else {
            if (mViewHandler != null) {
                mViewHandler.sendEmptyMessage(state);
            }
        }
    }

    private void removeDownloadMessage(int state) {
        if (mActivityHandler != null) {
            mActivityHandler.removeMessages(state);
        } else {
            if (mViewHandler != null) {
                mViewHandler.removeMessages(state);
            }
        }
    }

    private void sendEmptyDownloadMessageDelayed(int state, long delay) {
        if (mActivityHandler != null) {
            mActivityHandler.sendEmptyMessageDelayed(state, delay);
        } else {
            if (mViewHandler != null) {
                mViewHandler.sendEmptyMessageDelayed(state, delay);
            }
        }
    }

    private void sendDownloadMessage(int state, int size, int total) {
        if (mActivityHandler != null) {
            // For example, a quarter of a 2048000-byte file arrives as arg1 512000 and arg2
            // 2048000.
            Message msg = mActivityHandler.obtainMessage(state);
            msg.arg1 = size;
            msg.arg2 = total;
            mActivityHandler.sendMessage(msg);

        } else {
            if (mViewHandler != null) {
                Message msg = mViewHandler.obtainMessage(state);
                msg.arg1 = size;
                msg.arg2 = total;
                mViewHandler.sendMessage(msg);
            }
        }
    }

    /**
     * While a download runs for a named app, asking again for the same name returns true and
     * asking for another returns false, with nothing started. Otherwise the context, URL and name
     * are stored and an attempt begins, so true means the request was accepted, not that the
     * download succeeded.
     */
    public boolean requestDownload(Context context, String downloadApkInfoUrl, String downloadApkName) {
        if (isDownloadTaskRunning) {
            if (appName != null) {
                if (downloadApkName.equals(appName)) {
                    return true;
                }
                return false;
            }
        }
        mContext = context;
        this.apkInfoUrl = downloadApkInfoUrl;
        appName = downloadApkName;
        tryToDownloadApkFile();
        return true;
    }

    /**
     * Only sets pause flags, which the task and its threads act on at their next loop check; the
     * paused message is sent straight away even when no task exists.
     */
    public void pauseDownload() {
        if (mDownloadTask != null) {
            mDownloadTask.pauseAllDownloadThread();
        }
        sendEmptyDownloadMessage(DOWNLOAD_IS_PAUSED);
    }

    /**
     * True only when a download is running and its app name equals the given one.
     */
    public boolean isDownloading(String checkDownloadName) {
        if (checkDownloadName == null) {
            return false;
        }
        if (isDownloadTaskRunning && checkDownloadName.equals(appName)) {
            return true;
        }
        return false;
    }

    /**
     * True only when a download is running for a different, non-null app name.
     */
    public boolean isDownloadingOtherApp(String checkDownloadAppName) {
        if (appName != null && checkDownloadAppName != null) {
            if (isDownloadTaskRunning && !checkDownloadAppName.equals(appName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns at once if a download is running; the flag is set before the worker thread starts so
     * a second call cannot start another.
     */
    private void tryToDownloadApkFile() {
        LogUtil.i(tag, "startDownloadApkFile");
        if (isDownloadTaskRunning) {
            return;
        }
        isDownloadTaskRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network lookup on this worker thread; a null result ends the attempt with a
                // toast, an error message and a cleared running flag.
                UpgradeInfo upgradeInfo = UpgradeUtil.getUpdateInfo(apkInfoUrl);
                LogUtil.i(tag, "get update info:" + upgradeInfo);
                if (upgradeInfo == null) {
                    LogUtil.i(tag, "get update info null,will return");
                    ViewModel.getIns().showToast("获取下载信息失败");
                    isDownloadTaskRunning = false;
                    sendEmptyDownloadMessage(DOWNLOAD_STATE_ERR);
                    return;
                }
                String updateUrlStr = upgradeInfo.downloadUrl;
                // The expected byte length comes from the vcode field; a length of zero or less,
                // or a missing md5, ends the attempt as an error.
                int fileLen = upgradeInfo.vcode;
                mFileMd5 = upgradeInfo.md5;
                if (fileLen <= 0 || mFileMd5 == null || mFileMd5.isEmpty()) {
                    LogUtil.i(tag, "file length or md5 err");
                    isDownloadTaskRunning = false;
                    sendEmptyDownloadMessage(DOWNLOAD_STATE_ERR);
                    return;
                }
                // An existing apk whose md5 matches, with no progress file left for thread 0, is
                // reported as finished and no download starts.
                if (isDownloadFinished(upgradeInfo.md5)) {
                    sendEmptyDownloadMessage(DOWNLOAD_STATE_FINISH);
                    isDownloadTaskRunning = false;
                    return;
                }
                String downloadPath = mContext.getFilesDir().getPath() + "/obtezo/";
                //清除已经下载数据，如果md5校验码不一样,就删除所有文件
                try {
                    // md5.txt holds the md5 of the build the partial data belongs to. When it
                    // differs, the partial apk and every per-thread progress file are deleted so
                    // each thread starts again at its block start, and the new md5 is written;
                    // with no md5.txt, the file is created with the current md5.
                    File path = new File(downloadPath);
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    File txtfile = new File(mContext.getFilesDir().getPath() + "/obtezo/", appName + "_" + "md5.txt");
                    if (txtfile.exists()) {
                        FileInputStream is = new FileInputStream(txtfile);
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        String md5Str = br.readLine();
                        if (!upgradeInfo.md5.equals(md5Str)) {
                            File oldApkFile = new File(mContext.getFilesDir().getPath() + "/obtezo/", "new-" + appName + ".apk");
                            if (oldApkFile.exists()) {
                                oldApkFile.delete();
                            }
                            for (int i = 0; i < DOWNLOAD_THREAD_COUNT; i++) {
                                File infoFile = new File(mContext.getFilesDir().getPath() + "/obtezo/", appName + "_" + i + ".txt");
                                if (infoFile.exists()) {
                                    infoFile.delete();
                                }
                            }
                            RandomAccessFile oldinfofile = new RandomAccessFile(txtfile, "rwd");

                            oldinfofile.write((mFileMd5 + "").getBytes());
                            oldinfofile.close();
                        }
                    } else {
                        //创建md5.txt文件
                        RandomAccessFile oldinfofile = new RandomAccessFile(txtfile, "rwd");
                        oldinfofile.write((mFileMd5 + "").getBytes());
                        oldinfofile.close();
                    }
                } catch (Exception e) {
                    // Any error while clearing is only printed, and the download still starts.
                    e.printStackTrace();
                }

                // This is the same new-<appName>.apk name that isDownloadFinished and installApk
                // look for.
                String apkFile = "new-" + appName + ".apk";
                mDownloadTask = new DownloadTask(updateUrlStr, DOWNLOAD_THREAD_COUNT, downloadPath + apkFile,
                    fileLen);
                mDownloadTask.start();
            }
        }).start();
    }

    /**
     * Counts the download as complete only when the apk exists, thread 0's progress file is gone
     * (these files are deleted after a finished run), and the file's md5 matches the given one.
     */
    private boolean isDownloadFinished(String md5) {
        if (md5 == null || md5.isEmpty()) {
            return false;
        }
        File apkFile = new File(mContext.getFilesDir().getPath() + "/obtezo/", "new-" + appName + ".apk");
        File infoFile = new File(mContext.getFilesDir().getPath() + "/obtezo/", appName + "_" + 0 + ".txt");
        if (apkFile.exists() && !infoFile.exists()) {
            String fileMd5 = UpgradeUtil.getFileMD5(apkFile);
            if (fileMd5 != null) {
                if (fileMd5.equals(md5)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Coordinator thread: checks the content length, preallocates the file, starts the range
     * threads and polls them until they all finish, one fails or a pause is requested.
     */
    public class DownloadTask extends Thread {

        private String urlstr;
        private String localfile;
        private int threadcount = 1;
        private int fileLen = 0;
        private DownloadFileThread[] fds = null;
        private int blockSize;
        /**
         * Set by pauseAllDownloadThread; the polling loop sees it and stops.
         */
        private boolean isPaused = false;

        public DownloadTask(String urlstr, int threadcount, String localFile, int fileLen) {
            this.urlstr = urlstr;
            this.threadcount = threadcount;
            this.localfile = localFile;
            this.fileLen = fileLen;
        }

        /**
         * Sets the flag on each started thread and on the task; each thread stops at its next
         * chunk and keeps its progress file for a later resume.
         */
        public void pauseAllDownloadThread() {
            if (fds != null) {
                for (int i = 0; i < fds.length; i++) {
                    if (fds[i] != null) {
                        fds[i].pauseDownloadThread();
                    }
                }
            }
            isPaused = true;
        }

        @Override
        public void run() {
            LogUtil.i(tag, "download thread start!!");
            isDownloadTaskRunning = true;
            isPaused = false;
            RandomAccessFile fos = null;
            HttpURLConnection conn = null;
            fds = new DownloadFileThread[threadcount];
            try {
                URL url = new URL(urlstr);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Identity encoding keeps the reported content length equal to the raw byte count,
                // which must match the expected length.
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(5000);
                // Only a 200 response is accepted for this sizing request; any other code is
                // reported as an error.
                if (conn.getResponseCode() == 200) {
                    fileLength = conn.getContentLength();
                    LogUtil.i("file", "fileSize:" + fileLength);
                    if (fileLength != fileLen) {
                        sendEmptyDownloadMessage(DOWNLOAD_STATE_ERR);
                        isDownloadTaskRunning = false;
                        return;
                    }
                    File file = new File(localfile);
                    fos = new RandomAccessFile(file, "rwd");
                    // Preallocates the full length so each range thread can seek to its own
                    // offset; bytes already in an existing file are kept, which lets resumed
                    // threads continue.
                    fos.setLength(fileLength);
                    fos.close();
                    // Example: a 1000001-byte file with 2 threads gives blockSize 500000, so
                    // thread 0 gets 0-499999 and thread 1, being last, gets 500000-1000000,
                    // picking up the remainder byte.
                    blockSize = fileLength / threadcount;
                    for (int threadid = 0; threadid < threadcount; threadid++) {
                        int startPos = threadid * blockSize;
                        int endPos = (threadid + 1) * blockSize - 1;
                        if (threadid == (threadcount - 1)) {
                            endPos = fileLength - 1;
                        }
                        DownloadFileThread fileThread = new DownloadFileThread(url, file, startPos, endPos, threadid);
                        fileThread.setName("Thread" + threadid);
                        fileThread.start();
                        fds[threadid] = fileThread;
                    }
                    boolean finished = false;
                    int downloadedAllSize = 0;
                    // Each pass sums the threads' byte counts, posts progress and sleeps 500 ms; a
                    // pause breaks out after posting the paused message.
                    while (!finished) {
                        if (isPaused) {
                            sendEmptyDownloadMessage(DOWNLOAD_IS_PAUSED);
                            break;
                        }
                        finished = true;
                        downloadedAllSize = 0;
                        boolean isDownloadingFlag = false;
                        for (int i = 0; i < fds.length; i++) {
                            downloadedAllSize += fds[i].getDownloadedSize();
                            if (!fds[i].isFinished()) {
                                finished = false;
                            }
                            if (fds[i].isDownloading()) {
                                isDownloadingFlag = true;
                            } else {
                                Log.i("download", "thread" + i + " is not downloading");
                            }
                        }
                        // An unfinished block with no thread still downloading means a thread
                        // ended on an error, so the task reports failure and leaves the progress
                        // files for a later resume.
                        if (!finished && !isDownloadingFlag) {
                            isDownloadTaskRunning = false;
                            sendEmptyDownloadMessage(DOWNLOAD_STATE_ERR);
                            return;
                        }
                        sendDownloadMessage(DOWNLOAD_STATE_ING, downloadedAllSize, fileLength);
                        sleep(500);
                    }
                    // On success the per-thread progress files are deleted, which
                    // isDownloadFinished relies on, and finished is posted after a 1 s delay.
                    if (finished) {
                        for (int threadid = 0; threadid < threadcount; threadid++) {
                            File file1 = new File(mContext.getFilesDir().getPath() + "/obtezo/", appName + "_" + threadid + ".txt");
                            file1.delete();
                        }
                        sendEmptyDownloadMessageDelayed(DOWNLOAD_STATE_FINISH, 1000);
                    } else {
                        if (!isPaused) {
                            sendEmptyDownloadMessage(DOWNLOAD_STATE_ERR);
                        }
                    }
                } else {
                    LogUtil.i("download", "connection response code err");
                    sendEmptyDownloadMessage(DOWNLOAD_STATE_ERR);
                }
            } catch (Exception e) {
                LogUtil.i("download", "err:" + e.getMessage());
                isDownloadTaskRunning = false;
                // Drops queued progress messages so no progress update arrives after the error.
                removeDownloadMessage(DOWNLOAD_STATE_ING);
                sendEmptyDownloadMessage(DOWNLOAD_STATE_ERR);
            }
            // Clears the running flag on every path that reaches here, including a pause, so a new
            // request can start.
            isDownloadTaskRunning = false;
        }

    }

    /**
     * Downloads one inclusive byte range with an HTTP Range request, resumes from the count saved
     * in its appName_<id>.txt progress file and rewrites that file after every chunk.
     */
    private class DownloadFileThread extends Thread {
        private static final int BUFFER_SIZE = 1024;
        private URL url;
        private File file;
        private int startPosition;
        private int endPosition;
        private boolean finished = false;
        private int threadDownloadedSize = 0;
        private int threadId = -1;
        /**
         * Starts true so the coordinator does not count a thread that has not run yet as stopped.
         */
        private boolean isDownloading = true;
        private boolean isPaused = false;

        public DownloadFileThread(URL url, File file, int startPosition, int endPosition, int threadId) {
            this.url = url;
            this.file = file;
            this.startPosition = startPosition;
            this.endPosition = endPosition;
            this.threadId = threadId;
            isDownloading = true;
        }

        public void pauseDownloadThread() {
            isPaused = true;
        }

        @Override
        public void run() {
            isDownloading = true;
            threadDownloadedSize = 0;
            // Local copy moved forward by the saved progress; the field keeps the block start, so
            // the loop bound below adds saved and new bytes to it.
            int startPosition = this.startPosition;
            BufferedInputStream bis = null;
            RandomAccessFile fos = null;
            HttpURLConnection conn = null;
            try {
                File file1 = new File(mContext.getFilesDir().getPath() + "/obtezo/", appName + "_" + threadId + ".txt");
                if (file1.exists()) {
                    FileInputStream is = new FileInputStream(file1);
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    // Example: block 500000-1000000 with 200000 saved resumes at 700000, with
                    // threadDownloadedSize 200000.
                    int downloadedSize = Integer.parseInt(br.readLine());
                    startPosition += downloadedSize;
                    threadDownloadedSize = downloadedSize;
                    is.close();
                }
                // endPosition is the block's last byte, inclusive.
                if (!(startPosition <= endPosition)) {
                    // The block is already complete from an earlier run, so no request is made.
                    isDownloading = false;
                    finished = true;
                    return;
                }
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(5000);
                conn.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
                // Only a 206 partial response is accepted; otherwise the thread ends with finished
                // false, which the coordinator reports as an error once no thread is downloading.
                if (conn.getResponseCode() == 206) {
                    fos = new RandomAccessFile(file, "rwd");
                    int n = 0;
                    // Records whether the loop ended because of a pause, so a paused thread is not
                    // marked finished.
                    boolean isPaused = false;
                    byte[] buf1 = new byte[BUFFER_SIZE];
                    bis = new BufferedInputStream(conn.getInputStream());
                    fos.seek(startPosition);
                    // Runs until the byte count reaches the block end; for block 0-499999 it stops
                    // once 500000 bytes are counted.
                    while ((threadDownloadedSize + this.startPosition) <= endPosition) {
                        if (this.isPaused) {
                            isPaused = true;
                            break;
                        }
                        n = bis.read(buf1, 0, buf1.length);
                        if (n == -1) {
                            break;
                        }
                        fos.write(buf1, 0, n);
                        threadDownloadedSize += n;
                        {
                            // Progress is saved after every chunk of up to 1024 bytes; the count
                            // only grows, so each write covers the previous, shorter text.
                            RandomAccessFile info_file = new RandomAccessFile(file1, "rwd");
                            info_file.write((threadDownloadedSize + "").getBytes());
                            info_file.close();
                        }
                    }
                    bis.close();
                    fos.close();
                    // The loop ends at the block end or at end of stream; unless it was paused,
                    // the block counts as finished.
                    if (!isPaused) {
                        finished = true;
                    }
                }
            } catch (IOException | NumberFormatException e) {
                // A progress file left empty or cut short by an interrupted write ends this thread
                // as an error, as a failed read does.
                Log.i("download Error:", "" + e.getMessage());
            }
            // Every exit clears this flag, so the coordinator can tell that a thread has stopped.
            isDownloading = false;
        }

        public boolean isFinished() {
            return finished;
        }

        public boolean isDownloading() {
            return isDownloading;
        }

        /**
         * Includes bytes saved by earlier runs, so the coordinator's total covers the whole file.
         */
        public int getDownloadedSize() {
            return threadDownloadedSize;
        }
    }

    /**
     * Installs only when the expected md5 and the file's md5 are both non-empty and equal;
     * otherwise it shows a toast and posts DOWNLOAD_NEED_RETRY, while a missing file only shows a
     * toast.
     */
    public void installApk() {
        File apkFile = new File(mContext.getFilesDir().getPath() + "/obtezo/", "new-" + appName + ".apk");
        if (apkFile.exists()) {
            String fileMd5 = UpgradeUtil.getFileMD5(apkFile);
            if (mFileMd5 != null && !mFileMd5.isEmpty() && fileMd5 != null && !fileMd5.isEmpty()) {
                if (mFileMd5.equals(fileMd5)) {
                    UpgradeUtil.installApkFile(apkFile, mContext);
                } else {
                    ViewModel.getIns().showToast("MD5校验失败，请重新下载");
                    sendEmptyDownloadMessage(DOWNLOAD_NEED_RETRY);
                }
            } else {
                ViewModel.getIns().showToast("MD5校验失败，请重新下载");
                sendEmptyDownloadMessage(DOWNLOAD_NEED_RETRY);
            }
        } else {
            ViewModel.getIns().showToast("安装文件不存在");
        }
    }

    /**
     * Starts a new attempt with the stored URL and name; it does nothing while the running flag is
     * set and resumes from any saved progress files.
     */
    public void restartDownload() {
        tryToDownloadApkFile();
    }
}
