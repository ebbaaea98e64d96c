/*
 * Keeps a static reference to the running application object, cleared again on termination, and at
 * start-up initializes the Baidu map SDK and sets its coordinate type to BD09LL.
 */
package com.tornetia.um.travel.core;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;

public class Application extends android.app.Application {
    public static Application INSTANCE;
    static final String TAG = Application.class.getName();

    public static final String IMAGE_CACHE_DIR = "images";

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        SDKInitializer.initialize(this);
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }

    @Override
    public void onTerminate() {
        INSTANCE = null;
        super.onTerminate();
    }
}
