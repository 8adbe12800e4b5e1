package cn.obtezo.utils;

import android.content.Context;

import java.io.File;

public class OffLineMapUtils {
	/** Folder for the offline map data. */
	public static String getSdCacheDir(Context context) {
		File dir = new File(context.getFilesDir(), "amap");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
