// Stand-in for the map SDK, written for this project.
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a navigation over to the map app (package com.baidu.BaiduMap) with an ACTION_VIEW
 * intent whose data is geo:0,0?saddr=LAT,LON&amp;daddr=LAT,LON.
 */
public class BaiduMapNavigation {

    static final String MAP_APP_PACKAGE = "com.baidu.BaiduMap";

    /** Starts the map app, or throws when the package manager finds no activity for the intent. */
    public static void openBaiduMapNavi(NaviParaOption option, Context context) {
        Uri uri = Uri.parse("geo:0,0?saddr=" + option.startPoint.latitude + "," + option.startPoint.longitude
                + "&daddr=" + option.endPoint.latitude + "," + option.endPoint.longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(MAP_APP_PACKAGE);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new BaiduMapAppNotSupportNaviException("no activity handles " + intent);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void finish(Context context) {
    }
}
