package com.tornetia.um.travel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.tornetia.um.travel.map.model.PoiMarker;
import com.tornetia.um.travel.stub.StandInServer;
import com.tornetia.um.travel.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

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
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = Host.CityGeocoder.class)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer server = Host.startServer();
        try {
            run(server);
        } finally {
            server.stop();
        }
    }

    private void run(StandInServer server) throws Exception {
        Host.setUp(server, Double.parseDouble(System.getProperty("lat", String.valueOf(Host.LAT))),
                Double.parseDouble(System.getProperty("lon", String.valueOf(Host.LON))));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        try {
            Host.waitUntil("the places and the version check", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !activity.markers.isEmpty()
                            && activity.getSupportFragmentManager().findFragmentByTag("dialog") != null;
                }
            });
        } catch (AssertionError e) {
            System.out.println("(" + e.getMessage() + ")");
        }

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
