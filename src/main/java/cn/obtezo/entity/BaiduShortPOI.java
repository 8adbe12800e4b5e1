/*
 * A searched place; strings start empty, coordinates at zero.
 */
package cn.obtezo.entity;

public class BaiduShortPOI {
	public String uid = "";
	public String name = "";
	public String address = "";
	public double latitude;
	public double longitude;
}
