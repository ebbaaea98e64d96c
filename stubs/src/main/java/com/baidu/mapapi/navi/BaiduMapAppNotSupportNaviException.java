// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi.navi;

/**
 * Thrown when no installed map app can take a navigation request.
 */
public class BaiduMapAppNotSupportNaviException extends RuntimeException {

    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
