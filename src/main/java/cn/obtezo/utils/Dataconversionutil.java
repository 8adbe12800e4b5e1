/*
 * Converts distance and time values for display, parses numeric and distance text, and saves
 * bitmaps to external storage. All of these are instance methods reached through a shared instance
 * that getInstance creates on its first call.
 */
package cn.obtezo.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 数据转换
 */
public class Dataconversionutil {

    public static Dataconversionutil getInstance() {
        if (instance == null) {
            instance = new Dataconversionutil();
        }
        return instance;
    }

    public static Dataconversionutil instance;

    /**
     * Formats meters as kilometers with one decimal place; for example, 1234 becomes "1.2".
     */
    public String Kilometre(int meter) {
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format((double) meter / 1000);
    }

    /**
     * Integer division drops the remainder, so 125 seconds gives 2.
     */
    public int Minute(int second) {
        return second / 60;
    }

    /**
     * 将字符串转换为 Double 型，为空或无法解析时返回 0
     *
     * @param text 需要转换的数据
     * @return 转换后的 Double 值
     */
    public double convertToDouble(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0d;
        }
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            return 0d;
        }
    }

    /**
     * Saves the bitmap as a PNG in a BAIDUDATA folder under external storage, replacing any file
     * with the same name. Write errors are printed, not thrown.
     */
    public void saveBitmap(Bitmap bitmap, String photoname) {
        String path = Environment.getExternalStorageDirectory().getPath() + "/BAIDUDATA/";
        File file1 = new File(path);
        if (!file1.exists()) {
            file1.mkdir();
        }
        File file = new File(path, photoname + ".png");
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Text containing 米 is read as whole meters, so "350米" gives 350. Other text is read as
     * kilometers before 公, so "2.5公里" gives 2500. Text containing neither character, or a
     * non-numeric number part, throws an exception.
     */
    public int MeterInt(String meter) {
        String kilometre;
        if (meter.contains("米")) {
            kilometre = meter.substring(0, meter.indexOf("米"));
            return Integer.parseInt(kilometre);
        } else {
            kilometre = meter.substring(0, meter.indexOf("公"));
            return (int) (Double.parseDouble(kilometre) * 1000);
        }

    }
}
