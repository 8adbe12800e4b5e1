package cn.obtezo.entity;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One shortcut slot entry. appFlag: 0 nothing, 1 built-in page, 2 installed app, 3 "add app"
 * button, 4 downloadable app.
 */
public class AppInfo {
	public String appName;
	public String packageName;
	public int appFlag;
	public Drawable appIcon;
	public Intent appIntent;
}
