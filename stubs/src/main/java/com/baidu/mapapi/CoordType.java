// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi;

/**
 * Coordinate systems the map can work in; the stand-in only records the choice.
 */
public enum CoordType {
    BD09LL,
    GCJ02
}
