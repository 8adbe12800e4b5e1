/*
 * Fetches an update descriptor as JSON, downloads firmware and app packages over HTTP into the
 * app's private files directory, checks packages by MD5 and hands a matching package to the system
 * installer. The app download runs on a background thread and can resume across runs. The expected
 * MD5, the package bytes and a count of bytes written are kept as three files in one subfolder, so
 * a later call can seek to the saved offset and request only the remaining range. Callers poll the
 * volatile state and the size getters to track progress, pause by changing the state, and call
 * installApk once the state reports finished.
 */
package cn.obtezo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import cn.obtezo.entity.UpgradeInfo;
import cn.obtezo.viewmodel.ViewModel;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeUtil {
	final String tag = "upgrade";
	private Context context;
	private File file = null;
	private UpgradeInfo upgradeInfo = null;

	/**
	 * Filled from the Content-Length of the first request in the resumable download; stays 0 until
	 * a download has reached that point.
	 */
	private int mTotalSize = 0;
	/**
	 * Byte offset into the package, starting from the saved count on resume; for example, a saved
	 * 4096 plus three full 1024-byte reads gives 7168.
	 */
	private int mDownloadedSize = 0;
	/**
	 * Written by the download thread and read by callers on other threads, hence volatile; holds
	 * one of the STATE_ constants below.
	 */
	private volatile int mDownloadedState = STATE_DOWNLOAD_NONE;
	public static final int STATE_DOWNLOAD_NONE = 0;
	public static final int STATE_DOWNLOAD_ING = 1;
	public static final int STATE_DOWNLOAD_PAUSED = 2;
	public static final int STATE_DOWNLOAD_ERR = 3;
	public static final int STATE_DOWNLOAD_FINISHED = 4;
	public static final int STATE_NO_STORAGE = 5;

	public UpgradeUtil(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return this.context;
	}

	/** 获取网络上的MCU版本 */
	public int getServiceMCUVersion(String url) {
		// Caches the parsed descriptor in the field; a failed fetch or parse leaves it null, so
		// the method returns 0.
		upgradeInfo = getUpdateInfo(url);
		return upgradeInfo == null ? 0 : upgradeInfo.vcode;
	}

	/** 下载最新的MCU */
	public int downloadNewMCU(String url, String fileName) {
		// Returns 0 once the whole body is copied, 1 when the files directory is missing and -1 on
		// any exception; the target file is rewritten from the start each time, with no resume.
		int ret = 0;
		try {
			File dir = context.getFilesDir();
			if (dir != null && dir.exists()) {
				URL mcuFileUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) mcuFileUrl
						.openConnection();
				conn.setConnectTimeout(5000);
				LogUtil.d(tag, "total size:" + conn.getContentLength());
				InputStream inputStream = conn.getInputStream();
				file = new File(dir.getPath(), fileName);
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				BufferedInputStream bis = new BufferedInputStream(inputStream);
				byte[] b = new byte[1024];
				int read;
				while ((read = bis.read(b)) != -1) {
					fileOutputStream.write(b, 0, read);
				}
				fileOutputStream.close();
				bis.close();
				inputStream.close();
			} else
				ret = 1;// 文件保存不成功
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	public boolean isFinished() {
		return mDownloadedState == STATE_DOWNLOAD_FINISHED;
	}

	public boolean isDownloading() {
		return mDownloadedState == STATE_DOWNLOAD_ING;
	}

	public int getTotalSize() {
		return mTotalSize;
	}

	public int getDownloadedSize() {
		return mDownloadedSize;
	}

	public int getDownloadState() {
		return mDownloadedState;
	}

	public void pauseDownloadApk() {
		mDownloadedState = STATE_DOWNLOAD_PAUSED;
	}

	public void downloadNewApkBreakpointResume(final String apkFileUrl,
			final String realMd5) {
		// A call while the state is already downloading returns at once without starting another
		// thread.
		if (mDownloadedState == STATE_DOWNLOAD_ING) {
			return;
		}
		// Without an expected MD5 there is nothing to check or to tie the resume data to, so the
		// call does nothing and leaves the state unchanged.
		if (realMd5 == null || realMd5.isEmpty() || apkFileUrl == null) {
			return;
		}
		// Set before the thread starts so isDownloading reports true as soon as this method
		// returns.
		mDownloadedState = STATE_DOWNLOAD_ING;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File dir = context.getFilesDir();
					if (dir != null && dir.exists()) {
						String subPath = dir.getPath() + "/obtezo/";
						File apkFile = new File(subPath + "new-HudNavi.apk");
						File downloadedSizeFile = new File(subPath
								+ "assist_0.txt");
						File assistMd5File = new File(subPath
								+ "assist_md5.txt");
						File subDir = new File(subPath);
						if (!subDir.exists()) {
							subDir.mkdirs();
						}

						// The saved MD5 records which package the partial data on disk belongs to.
						if (assistMd5File.exists()) {
							// The progress file is deleted when a download ends, so its absence
							// together with a matching hash means the package is already whole and
							// nothing is fetched.
							if (apkFile.exists() && !downloadedSizeFile.exists()
									&& getFileMD5(apkFile).equals(realMd5)) {
								mDownloadedState = STATE_DOWNLOAD_FINISHED;
								return;
							}
							// find MD5
							InputStream md5FileInputStream = new FileInputStream(
									assistMd5File);
							BufferedReader in = new BufferedReader(
									new InputStreamReader(md5FileInputStream));
							String savedMd5 = in.readLine();
							// check is the same Md5
							if (savedMd5 != null && !savedMd5.equals(realMd5)) {
								// Md5 different,clear data and restart
								if (apkFile.exists()) {
									// With a different expected MD5 the old bytes belong to
									// another package, so both the package and its offset are
									// discarded.
									apkFile.delete();
								}
								if (downloadedSizeFile.exists()) {
									downloadedSizeFile.delete();
								}
								// save the new Md5
								RandomAccessFile md5File = new RandomAccessFile(
										assistMd5File, "rwd");
								md5File.write((realMd5 + "").getBytes());
								md5File.close();
							}
						} else {
							// save the new Md5
							RandomAccessFile md5File = new RandomAccessFile(
									assistMd5File, "rwd");
							md5File.write((realMd5 + "").getBytes());
							md5File.close();
						}
						// Reset before reading the saved count, so a discarded or absent progress
						// file means a fresh start from byte 0.
						mDownloadedSize = 0;
						// if found downloading-size,start breakpoint resume
						if (downloadedSizeFile.exists()) {
							FileInputStream fInputStream = new FileInputStream(
									downloadedSizeFile);
							BufferedReader in = new BufferedReader(
									new InputStreamReader(fInputStream));
							// The progress file holds the byte count as decimal text on one line,
							// as written in the copy loop below.
							int downloadedSize = Integer.parseInt(in
									.readLine());
							mDownloadedSize += downloadedSize;
							fInputStream.close();
						}
						
						URL url = new URL(apkFileUrl);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("GET");
						// Identity encoding keeps Content-Length equal to the raw byte count,
						// which the range arithmetic below depends on.
						conn.setRequestProperty("Accept-Encoding", "identity");
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(5000);
						int code = conn.getResponseCode();
						LogUtil.d(tag, "responseCode:" + code);
						if (code == 200) {
							mTotalSize = conn.getContentLength();
							LogUtil.d(tag, "total size:" + mTotalSize);
							// Without a positive length no valid byte range can be built, so the
							// download ends in the error state.
							if (mTotalSize <= 0) {
								mDownloadedState = STATE_DOWNLOAD_ERR;
								return;
							}
						}

						HttpURLConnection conn2 = (HttpURLConnection) url
								.openConnection();
						conn2.setRequestMethod("GET");
						conn2.setRequestProperty("Accept-Encoding", "identity");
						conn2.setConnectTimeout(10000);
						conn2.setReadTimeout(5000);

						// Requests only the rest of the file; for example, with 7168 saved of
						// 10000 the header is bytes=7168-9999.
						conn2.setRequestProperty("Range", "bytes="
								+ mDownloadedSize + "-" + (mTotalSize - 1));
						code = conn2.getResponseCode();
						LogUtil.d(tag, "responseCode:" + code);

						// 支持分段下载
						if (code == 206) {
							// RandomAccessFile以读写模式("rwd")写文件，从已下载位置续写
							RandomAccessFile afile = new RandomAccessFile(
									apkFile, "rwd");
							InputStream inputStream = conn2.getInputStream();
							BufferedInputStream bis = new BufferedInputStream(
									inputStream);

							// Writing resumes where the previous run stopped; bytes before the
							// offset stay as they are.
							afile.seek(mDownloadedSize);
							byte[] b = new byte[1024];
							int len;
							// 每次将InputStream中的数据写进文件中
                            while ((len = bis.read(b)) != -1) {
                                // Pause is checked once per read, before writing, so the chunk
                                // just read is dropped and the saved count still matches the bytes
                                // actually written.
                                if (mDownloadedState == STATE_DOWNLOAD_PAUSED) {
                                    break;
                                }
							    afile.write(b, 0, len);
							    mDownloadedSize += len;
							    // 每次把已下载大小写到assist_0.txt文件中
							    RandomAccessFile downloadedSize = new RandomAccessFile(
							            downloadedSizeFile, "rwd");
							    // Rewritten after every chunk so a stop loses at most one chunk;
							    // since the count only grows, each new text is at least as long as
							    // the old and fully covers it, and rwd mode writes the content to
							    // storage on each call.
							    downloadedSize.write((mDownloadedSize + "").getBytes());
							    downloadedSize.close();
							}
							bis.close();
							inputStream.close();
							afile.close();
							// Reaching here without a pause means the stream ended; deleting the
							// progress file lets the next call's finished check above apply.
							if (mDownloadedState != STATE_DOWNLOAD_PAUSED) {
								mDownloadedState = STATE_DOWNLOAD_FINISHED;
								if (downloadedSizeFile.exists()) {
									downloadedSizeFile.delete();
								}
							}
						} else {
							// Any status other than 206 Partial Content, including a plain 200
							// from a server that ignores Range, ends as an error instead of
							// writing a full body at the saved offset.
							mDownloadedState = STATE_DOWNLOAD_ERR;
						}
					} else {
                        mDownloadedState = STATE_NO_STORAGE;
                    }
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, such as a timeout or an unparseable progress file, ends in the
					// error state; the files on disk remain, so a later call can resume from them.
					mDownloadedState = STATE_DOWNLOAD_ERR;
				}
			}
		}, "download apk thread") {
		}.start();
	}

	/** upgrade.json 内容格式 **/
	// {"vcode":2,
	// "vname":"beta-0.01",
	// "date":"20151103",
	// "url":"http://203.0.113.10/hnavi/new-HudNavi.apk",
	// "md5":"<md5>",
	// "force":0,
	// "invalid_code":2,
	// "changed":"..."}
	public static UpgradeInfo getUpdateInfo(String urlString) {
		try {
			HttpGet request = new HttpGet(urlString);
			HttpResponse response = (new DefaultHttpClient()).execute(request);
			String result = EntityUtils.toString(response.getEntity());
			JSONObject jsonObject = new JSONObject(result);
			// Every key read here is required: a missing key or wrong type throws JSONException,
			// caught below, and the method returns null.
			int vcode = jsonObject.getInt("vcode");
			String vname = jsonObject.getString("vname");
			String date = jsonObject.getString("date");
			String changed = jsonObject.getString("changed");
			String url = jsonObject.getString("url");
			String md5 = jsonObject.getString("md5");
			int invalid_code = jsonObject.getInt("invalid_code");
			int force = jsonObject.getInt("force");
			UpgradeInfo upgradeInfo = new UpgradeInfo();
			upgradeInfo.vcode = vcode;
			upgradeInfo.vname = vname;
			upgradeInfo.date = date;
			// The server's changed text becomes updateContent and its url becomes downloadUrl.
			upgradeInfo.updateContent = changed;
			upgradeInfo.md5 = md5;
			upgradeInfo.downloadUrl = url;
			upgradeInfo.invalid_code = invalid_code;
			upgradeInfo.force = force;
			return upgradeInfo;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * get MD5 of file
	 * 
	 * @param file the file to hash
	 * @return the MD5 as a hex string, or null on failure
	 */
	public static String getFileMD5(File file) {
		// Directories and missing files give null, as does any read or digest failure below.
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Signum 1 reads the digest bytes as an unsigned number, so the hex form never carries a
		// minus sign.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		// All 32 digits, leading zeros included, as the server gives it.
		return String.format("%032x", bigInt);
	}

	public void installApk(String realMd5) {
		// Hashes the same path the download thread writes, so a partial or corrupted package fails
		// the comparison and is not installed.
		String subPath = context.getFilesDir().getPath() + "/obtezo/";
		File file = new File(subPath + "new-HudNavi.apk");
		String apkMD5 = getFileMD5(file);
		// A missing package hashes to null and takes the failure branch with a toast.
		if (apkMD5 != null && apkMD5.equals(realMd5)) {
			installApkFile(file, context);
		} else {
			ViewModel.getIns().showToast("MD5校验失败，请重试");
		}
	}

	public static boolean installApkFile(File file, Context context) {
		if (context == null) {
			return false;
		}
		if (file != null && file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// From Android 7.0 on, file URIs may not be passed to other apps, so the package is
			// shared through a FileProvider content URI with read access granted to the installer.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// Android 7.0系统相较于版本检测添加的判断
				// NEW_TASK lets the installer start from a context that may not be an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri apkUri = FileProvider.getUriForFile(context,
						"cn.obtezo.carassist.fileProvider", file);
				intent.setDataAndType(apkUri,
						"application/vnd.android.package-archive");
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
			}
			context.startActivity(intent);

			// True only means the installer screen was launched, not that installation succeeded.
			return true;
		}
		return false;
	}

}
