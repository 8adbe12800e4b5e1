/*
 * One step of a route list: an icon type, a road name and a text of details, held behind plain
 * getters and setters.
 */
package cn.obtezo.entity;

public class RouteDetailItem {
	private int iconType;
	private String routeName;
	private String routeInfo;

	public int getIconType() { return iconType; }
	public void setIconType(int iconType) { this.iconType = iconType; }
	public String getRouteName() { return routeName; }
	public void setRouteName(String routeName) { this.routeName = routeName; }
	public String getRouteInfo() { return routeInfo; }
	public void setRouteInfo(String routeInfo) { this.routeInfo = routeInfo; }
}
