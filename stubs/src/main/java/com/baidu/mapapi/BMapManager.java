// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Holds the context handed to {@link SDKInitializer#initialize(Context)}.
 */
public class BMapManager {

    static Context context;

    /** The context given to SDKInitializer.initialize, or null before it was called. */
    public static Context getContext() {
        return context;
    }
}
