// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi.map;

/**
 * A labelled place of the base map; the stand-in draws no base map, so none is ever clicked.
 */
public class MapPoi {
}
