// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi.search.route;

/**
 * Result of a search the stand-in never runs; only named by {@link OnGetRoutePlanResultListener}.
 */
public class MassTransitRouteResult {
}
