// Stand-in for the location SDK, written for this project.
package com.baidu.location;

/**
 * Receives fixes from {@link LocationClient} on the main thread.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String message, int type);
}
