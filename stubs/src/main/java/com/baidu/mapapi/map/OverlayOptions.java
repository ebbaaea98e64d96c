// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi.map;

/**
 * Describes an overlay to add to the map.
 */
public abstract class OverlayOptions {

    /** Creates the overlay these options describe. */
    abstract Overlay createOverlay();
}
