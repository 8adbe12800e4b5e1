/*
 * A map point; strings start empty, coordinates at zero.
 */
package cn.obtezo.entity;

public class ShortPOI {
	public String id = "";
	public String title = "";
	public String address = "";
	public double latitude;
	public double longitude;
	public boolean isCurrentPosition;
}
