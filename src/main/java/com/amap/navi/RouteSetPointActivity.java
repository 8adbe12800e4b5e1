package com.amap.navi;

/**
 * Picks a start, end or via point (page 61): the place search, acting by the "requestCode" extra
 * it is given.
 */
public class RouteSetPointActivity extends PoiSearchActivity {
}
