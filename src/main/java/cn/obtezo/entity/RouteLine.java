/*
 * A route from one saved point to another.
 */
package cn.obtezo.entity;

public class RouteLine {
	public ShortPOI startPoint;
	public ShortPOI endPoint;
}
