package com.tornetia.um.travel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.tornetia.um.travel.core.Application;
import com.tornetia.um.travel.core.Servers;
import com.tornetia.um.travel.map.model.PoiMarker;
import com.tornetia.um.travel.stub.StandInServer;
import com.tornetia.um.travel.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Locale;

/**
 * The app's start on this machine, where Robolectric is its host: starts the stand-in server,
 * points the app's server settings at it, sets the device's position through the platform,
 * starts the real Application and MainActivity, lets the location, the version check and the
 * place list arrive, then prints what the main screen shows and saves a PNG of the window.
 * Not a test: it asserts nothing, and `mvn test` does not run it (README: the start command).
 * Position: -Dlat= -Dlon= (default a point in Urumqi).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(0, new File("stubs/server/data"));
        try {
            run("http://127.0.0.1:" + server.port());
        } finally {
            server.stop();
        }
    }

    private void run(String base) throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        app.getSharedPreferences(Servers.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(Servers.SERVICE, base).putString(Servers.SUN, base)
                .putString(Servers.WEATHER, base).putString(Servers.DOWNLOAD, base)
                .putString(Servers.CIMISS, base + "/cimiss-web/api").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(System.getProperty("lat", "43.8200")));
        fix.setLongitude(Double.parseDouble(System.getProperty("lon", "87.6000")));
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("新疆维吾尔自治区");
        address.setLocality("乌鲁木齐市");
        address.setSubLocality("天山区");
        address.setThoroughfare("解放南路");
        ((ShadowGeocoder) org.robolectric.shadow.api.Shadow.extract(new android.location.Geocoder(app)))
                .setFromLocation(Collections.singletonList(address));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!activity.markers.isEmpty() && activity.getSupportFragmentManager().findFragmentByTag("dialog") != null) {
                break;
            }
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== main screen");
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.title)).getText()
                + " | toolbar: " + activity.getSupportActionBar().getTitle());
        System.out.println("places loaded: " + activity.markers.size() + ", markers on the map:");
        for (PoiMarker poi : activity.markers.values()) {
            if (poi.getMarker() != null && !poi.getMarker().isRemoved()) {
                System.out.printf("  %s (type %d) at %.4f,%.4f, %.1f km away%n", poi.getName(), poi.getType(),
                        poi.getLat(), poi.getLon(), poi.getDistance() / 1000);
            }
        }
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                View message = f.getView() == null ? null : f.getView().findViewById(R.id.message);
                System.out.println("dialog: " + f.getArguments().getString("title")
                        + (message instanceof TextView ? " — " + ((TextView) message).getText() : ""));
            }
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/main.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window saved: " + png.getAbsolutePath());
    }
}
