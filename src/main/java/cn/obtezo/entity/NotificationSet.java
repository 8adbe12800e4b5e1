/*
 * One app in the notification choice list: its name, package, icon and whether it is ticked. The
 * tick stays false until setChecked is called.
 */
package cn.obtezo.entity;

import android.graphics.drawable.Drawable;

public class NotificationSet {
	private String appName;
	private String pkgName;
	private Drawable appIcon;
	private boolean checked;

	public String getAppName() { return appName; }
	public void setAppName(String appName) { this.appName = appName; }
	public String getPkgName() { return pkgName; }
	public void setPkgName(String pkgName) { this.pkgName = pkgName; }
	public Drawable getAppIcon() { return appIcon; }
	public void setAppIcon(Drawable appIcon) { this.appIcon = appIcon; }
	public boolean isChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }
}
