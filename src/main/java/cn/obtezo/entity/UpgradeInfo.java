/*
 * An available update; toString shows the version, address, checksum and force flag, leaving out
 * the notes and date.
 */
package cn.obtezo.entity;

public class UpgradeInfo {
	public int vcode;
	public String vname;
	public String date;
	public String updateContent;
	public String md5;
	public String downloadUrl;
	public int invalid_code;
	public int force;

	@Override
	public String toString() {
		return "UpgradeInfo{vcode=" + vcode + ", vname=" + vname + ", url=" + downloadUrl + ", md5=" + md5 + ", force=" + force + "}";
	}
}
