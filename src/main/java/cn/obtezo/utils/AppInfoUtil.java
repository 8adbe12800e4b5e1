/*
 * Maps a fixed set of built-in feature keys to icon and label resources, and builds lists of
 * entries that mix these built-ins with packages installed on the device. getAppList first adds
 * built-in entries through getAppInfoByName, adding the last key only when car control is
 * supported. It then scans installed packages, keeping every non-system package and only a fixed
 * set of system packages. getAppListForNS runs the same scan without built-ins, with one extra
 * allowed system package. setAppInfo fills an existing entry in place from the package manager.
 */
package cn.obtezo.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.obtezo.carassist.R;
import cn.obtezo.entity.AppInfo;
import cn.obtezo.entity.NotificationSet;
import cn.obtezo.model.carsystem.CarModel;

import java.util.ArrayList;
import java.util.List;

public class AppInfoUtil {
	/**
	 * Index i in this array pairs with index i in mAppIconRes and mAppNameStrId, so all three must
	 * stay in the same order. The last key must stay last, because getAppList adds it only when
	 * car control is supported.
	 */
	static String[] mAppNames = {
		"meter", "phone", "settings", "condition", "control"
	};

	static int[] mAppIconRes = {R.drawable.ic_car_meter, R.drawable.ic_phone, R.drawable.ic_settings, R.drawable.ic_car_condition, R.drawable.ic_car_control};
	static int[] mAppNameStrId = {R.string.car_meter, R.string.phone, R.string.setting, R.string.car_dectector, R.string.car_control};

	// 应用包名
	public final static String APP_PKG_NAME_WECHAT = "com.tencent.mm";
	public final static String APP_PKG_NAME_QQ = "com.tencent.mobileqq";
	public final static String APP_PKG_NAME_DUANXIN = "com.android.mms";

	/**
	 * Linear search that returns 0 for an unknown or null key, since equals(null) is false. For
	 * example, "phone" matches index 1 and gives R.drawable.ic_phone. The length check keeps a
	 * shorter icon array from causing an out-of-bounds read.
	 */
	public static int getAppIconRes(String name) {
		for (int i = 0; i < mAppNames.length; i++) {
			if (i < mAppIconRes.length) {
				if (mAppNames[i].equals(name)) {
					return mAppIconRes[i];
				}
			}
		}
		return 0;
	}

	/**
	 * Same lookup as getAppIconRes, but it resolves the label through the context's resources. It
	 * returns null when no key matches. The context is only used when a key does match.
	 */
	public static String getAppName(Context context, String name) {
		for (int i = 0; i < mAppNames.length; i++) {
			if (i < mAppNameStrId.length) {
				if (mAppNames[i].equals(name)) {
					return context.getResources().getString(mAppNameStrId[i]);
				}
			}
		}
		return null;
	}

	/**
	 * name must not be null. Built-in entries get package "cn.obtezo" and flag 1, while installed
	 * apps get flag 2.
	 */
	public static AppInfo getAppInfoByName(String name) {
		for (int i = 0; i < mAppNames.length; i++) {
			if (name.equals(mAppNames[i])) {
				AppInfo appInfo = new AppInfo();
				appInfo.appName = name;
				appInfo.packageName = "cn.obtezo";
				appInfo.appFlag = 1;
				return appInfo;
			}
		}
		return null;
	}

	/**
	 * 获取所有应用程序包信息
	 * @param context 上下文环境
	 * @return 应用包列表
	 */
	public synchronized static List<AppInfo> getAppList(Context context) {
		List<AppInfo> result = new ArrayList<AppInfo>();

		// built-in app
		for (int i = 0; i < mAppNames.length - 1; i++) {
			AppInfo appInfo = getAppInfoByName(mAppNames[i]);
			if (appInfo != null) {
				result.add(appInfo);
			}
		}

		if (CarModel.getInstance().controlModule.isCarControlSupport()) {
			AppInfo appInfo = getAppInfoByName(mAppNames[mAppNames.length - 1]);
			if (appInfo != null) {
				result.add(appInfo);
			}
		}

		// A null context or package manager still returns the built-in entries collected so far.
		if (context == null) {
			return result;
		}
		PackageManager pckMan = context.getPackageManager();

		if (pckMan == null) {
			return result;
		}
		List<PackageInfo> packageInfo = pckMan.getInstalledPackages(0);

        for (PackageInfo pInfo : packageInfo) {
			// A clear FLAG_SYSTEM bit marks a user-installed package, and such packages are always
			// listed. Their launch intent is null when the package has no launcher activity.
			if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				Log.i("app", "3th party app pckName:" + pInfo.packageName);
				AppInfo appInfo = new AppInfo();
				appInfo.appName = pInfo.applicationInfo.loadLabel(pckMan).toString();
				appInfo.packageName = pInfo.packageName;
				appInfo.appIcon = pInfo.applicationInfo.loadIcon(pckMan);
				appInfo.appFlag = 2;
				appInfo.appIntent = pckMan.getLaunchIntentForPackage(pInfo.packageName);
				result.add(appInfo);
			} else {
				Log.i("app", "system app pckName:" + pInfo.packageName);
				// System packages are kept only when they appear in this fixed set of package
				// names.
				if (pInfo.packageName.equals("com.baidu.BaiduMap")
					|| pInfo.packageName.equals("com.baidu.navi")
					|| pInfo.packageName.equals(APP_PKG_NAME_WECHAT)
					|| pInfo.packageName.equals("com.autonavi.minimap")
					|| pInfo.packageName.equals(APP_PKG_NAME_QQ)) {
					AppInfo appInfo = new AppInfo();
					appInfo.appName = pInfo.applicationInfo.loadLabel(pckMan).toString();
					appInfo.packageName = pInfo.packageName;
					appInfo.appIcon = pInfo.applicationInfo.loadIcon(pckMan);
					appInfo.appFlag = 2;
					appInfo.appIntent = pckMan.getLaunchIntentForPackage(pInfo.packageName);
					result.add(appInfo);
				}
			}
		}
		return result;
	}

	/**
	 * Returns only installed packages, with no built-in entries, and each entry starts unchecked.
	 * It returns an empty list when the context or package manager is null.
	 */
	public synchronized static List<NotificationSet> getAppListForNS(Context context) {
		List<NotificationSet> result = new ArrayList<NotificationSet>();

		if (context == null) {
			return result;
		}
		PackageManager pckMan = context.getPackageManager();

		if (pckMan == null) {
			return result;
		}
		List<PackageInfo> packageInfo = pckMan.getInstalledPackages(0);

		for (PackageInfo pInfo : packageInfo) {
			if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				Log.i("app", "3th party app pckName:" + pInfo.packageName);
				NotificationSet appInfo = new NotificationSet();
				appInfo.setAppName(pInfo.applicationInfo.loadLabel(pckMan).toString());
				appInfo.setPkgName(pInfo.packageName);
				appInfo.setAppIcon(pInfo.applicationInfo.loadIcon(pckMan));
				appInfo.setChecked(false);
				result.add(appInfo);
			} else {
				Log.i("app", "system app pckName:" + pInfo.packageName);
				if (pInfo.packageName.equals("com.baidu.BaiduMap")
						|| pInfo.packageName.equals("com.baidu.navi")
						|| pInfo.packageName.equals(APP_PKG_NAME_WECHAT)
						|| pInfo.packageName.equals("com.autonavi.minimap")
						|| pInfo.packageName.equals(APP_PKG_NAME_QQ)
						|| pInfo.packageName.equals(APP_PKG_NAME_DUANXIN)) {
					NotificationSet appInfo = new NotificationSet();
					appInfo.setAppName(pInfo.applicationInfo.loadLabel(pckMan).toString());
					appInfo.setPkgName(pInfo.packageName);
					appInfo.setAppIcon(pInfo.applicationInfo.loadIcon(pckMan));
					appInfo.setChecked(false);
					result.add(appInfo);
				}
			}
		}

		return result;
	}

	/**
	 * Overwrites the name, icon and launch intent of appInfo, and leaves appFlag unchanged. It
	 * returns false for null arguments or an unknown package name. It returns true when the lookup
	 * succeeds, even if the returned info is null and nothing was changed.
	 */
	public static boolean setAppInfo(PackageManager pckMan, AppInfo appInfo) {
		if (appInfo == null || pckMan == null) {
			return false;
		}
		PackageInfo pInfo;
		try {
			pInfo = pckMan.getPackageInfo(appInfo.packageName, 0);
			if (pInfo != null) {
				appInfo.appName = pInfo.applicationInfo.loadLabel(pckMan).toString();
				appInfo.packageName = pInfo.packageName;
				appInfo.appIcon = pInfo.applicationInfo.loadIcon(pckMan);
				appInfo.appIntent = pckMan.getLaunchIntentForPackage(pInfo.packageName);
			}
			return true;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
}
