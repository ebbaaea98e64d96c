package com.tornetia.um.travel.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.tornetia.um.travel.Host;
import com.tornetia.um.travel.R;
import com.tornetia.um.travel.datebase.PointHelper;
import com.tornetia.um.travel.map.MapUtils;
import com.tornetia.um.travel.map.model.PoiMarker;
import com.tornetia.um.travel.map.overlayutil.OverlayManager;
import com.tornetia.um.travel.stub.StandInServer;
import com.tornetia.um.travel.ui.FragmentContainer;
import com.tornetia.um.travel.ui.dialog.MessageDialog;
import com.tornetia.um.travel.ui.dialog.UpdateDialog;
import com.tornetia.um.travel.ui.fragment.WebFragment;
import com.tornetia.um.travel.ui.fragment.home.BriefFragment;
import com.tornetia.um.travel.ui.fragment.home.LocFragment;
import com.tornetia.um.travel.ui.fragment.home.PoiFragment;
import com.tornetia.um.travel.ui.fragment.home.RouteDialog;
import com.tornetia.um.travel.ui.image.ImageDetailActivity;
import com.tornetia.um.travel.util.Pair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/** The jobs that start from the main screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = Host.CityGeocoder.class)
public class MainActivityTest {
    StandInServer server;
    /**
     * The activity under test, set by start or by tests that build it themselves; every helper
     * reads it, so it must be set first.
     */
    MainActivity a;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Host.setUp(server, Host.LAT, Host.LON);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity start() throws Exception {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Non-empty markers together with a hidden spinner mean that both the location fix and the
        // places request have finished.
        Host.waitUntil("places", () -> !a.markers.isEmpty() && a.progress.getVisibility() == View.GONE);
        return a;
    }

    /**
     * A down and an up at the same point make a click, and idling the looper runs the handlers the
     * click posts.
     */
    private void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapMap(LatLng at) {
        // The map's current projection turns the coordinate into pixels, so the tap point follows
        // whatever the map status is at that moment.
        Point p = a.mapView.getMap().getProjection().toScreenLocation(at);
        tap(a.mapView, p.x, p.y);
    }

    /** Lets the panel's slide run frame by frame until it settles in the given state. */
    private void slide(SlidingUpPanelLayout.PanelState to) {
        a.layout.setPanelState(to);
        // Each pass advances the clock 16 ms, roughly one frame, and computeScroll moves the panel
        // a step. After 100 frames, 1.6 s, the assert fails if the panel has not settled.
        for (int frame = 0; frame < 100 && a.layout.getPanelState() != to; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            a.layout.computeScroll();
        }
        assertEquals(to, a.layout.getPanelState());
    }

    private PoiMarker place(String id) {
        return a.markers.get(id);
    }

    /** Taps the place's marker and waits until the panel has loaded everything. */
    private PoiFragment openPlace(String id) throws Exception {
        tapMap(place(id).getCoordinate());
        // The panel counts as loaded when live weather, forecast, daily forecast and the image
        // pager have all hidden their progress views.
        Host.waitUntil("the place panel", () -> loaded(R.id.poi_pager_progress));
        return (PoiFragment) a.getSupportFragmentManager().findFragmentByTag(a.TAG);
    }

    /**
     * Returns false when a view is missing, meaning the panel is not inflated yet, as well as when
     * it is still visible. Callers without an image pager pass wp_progress again.
     */
    private boolean loaded(int extraProgress) {
        for (int id : new int[]{R.id.weather_live_progress, R.id.wp_progress, R.id.poi_wpd_progress, extraProgress}) {
            View v = a.findViewById(id);
            if (v == null || v.getVisibility() != View.GONE) {
                return false;
            }
        }
        return true;
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fragment screens are opened through FragmentContainer, with the fragment class in the
     * "clazz" extra, so the container is asserted before the class is read.
     */
    private Class<?> startedFragment(Intent intent) {
        assertEquals(FragmentContainer.class.getName(), intent.getComponent().getClassName());
        return (Class<?>) intent.getSerializableExtra("clazz");
    }

    @Test
    public void startShowsTheMainScreenAndAsksForPermissions() {
        // With location permission denied and no position, the map keeps its default centre and
        // zoom 14, while a fix gives zoom 13.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Host.setPosition(null, 0);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("搜索景点", text(R.id.title));
        assertTrue(a.toolbar.isShown());
        assertEquals(6, a.navigationView.getMenu().size());
        assertEquals(9f, a.mapView.getMap().getMinZoomLevel(), 0);
        assertEquals(21f, a.mapView.getMap().getMaxZoomLevel(), 0);
        MapStatus status = a.mapView.getMap().getMapStatus();
        assertEquals(MapUtils.defaultCentp.latitude, status.target.latitude, 1e-9);
        assertEquals(14f, status.zoom, 0);
        assertTrue(a.findViewById(R.id.main_location).isShown());
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, a.layout.getPanelState());
        // The first permission the activity asks for must be fine location.
        assertTrue(shadowOf(a).getLastRequestedPermission().requestedPermissions[0]
                .equals(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void newVersionIsConfirmedByCountdownDownloadedCheckedAndInstalled() throws Exception {
        // The platform's archive parser can't read signatures under Robolectric: it is given the
        // signer of the served package (checked by the JDK), and the installed app is signed alike.
        File served = new File("stubs/server/data/apk/latest.apk");
        // This is where the app is expected to save the download, and where the archive info below
        // is registered.
        File saved = new File(Environment.getExternalStorageDirectory(), "com.tornetia.um.travel/latest.apk");
        Signature[] signer;
        // Opening the jar with verification on means the JDK checks the signatures.
        // getCertificates only returns the signers once the entry has been read to the end, which
        // is why readAllBytes comes first.
        try (JarFile jar = new JarFile(served, true)) {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            jar.getInputStream(entry).readAllBytes();
            signer = new Signature[]{new Signature(entry.getCertificates()[0].getEncoded())};
        }
        PackageInfo archive = new PackageInfo();
        archive.packageName = RuntimeEnvironment.getApplication().getPackageName();
        archive.signatures = signer;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setPackageArchiveInfo(saved.getAbsolutePath(), archive);
        // Giving the installed package the same signer as the archive lets the signature
        // comparison pass.
        shadowOf(pm).getInternalMutablePackageInfo(archive.packageName).signatures = signer;
        start();
        Host.waitUntil("the update message", () -> a.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        MessageDialog message = (MessageDialog) a.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("系统有更新，请下载并安装系统更新", ((TextView) message.getView().findViewById(R.id.message)).getText());
        Button confirm = (Button) message.getView().findViewById(R.id.action_confirm);

        // After one second of the countdown, the confirm button reads 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("确定(5)", confirm.getText().toString());
        // Six more seconds let the countdown run out, so the dialog confirms by itself and the
        // download starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // The download runs off the main thread, so the test polls until the installer intent is
        // started for a result.
        Host.waitUntil("the installer", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent install = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Equal lengths show that the whole served file was saved.
        assertEquals(served.length(), saved.length());
        assertTrue(message.isRemoving() || !message.isAdded());
        assertEquals("2", new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("http://127.0.0.1:" + server.port() + "/service/app/usage?sn=null&type=1").build())
                .execute().body().string());
    }

    @Test
    public void updateSignedByAnotherKeyFails() throws Exception {
        // No archive info is registered here, so the downloaded file cannot pass the signer check.
        start();
        Host.waitUntil("the update message", () -> a.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        MessageDialog message = (MessageDialog) a.getSupportFragmentManager().findFragmentByTag("dialog");
        message.getView().findViewById(R.id.action_confirm).performClick();
        Host.waitUntil("the failure", () -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failure toast appears and the installer is never started.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    /**
     * Reads the dialog's private task and blocks on it for up to 10 seconds, so the download has
     * finished before the test goes on; if it takes longer, get throws a TimeoutException.
     */
    private static void downloaded(Fragment update) throws Exception {
        Field task = update.getClass().getDeclaredField("task");
        task.setAccessible(true);
        ((AsyncTask<?, ?, ?>) task.get(update)).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void updateWaitsWhileTheAppIsInTheBackground() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        a = screen.get();
        Host.waitUntil("the update message", () -> a.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        // Pausing, stopping and saving state put the app in the background.
        screen.pause().stop().saveInstanceState(new Bundle());
        // Eight seconds is longer than the countdown, yet the message dialog stays, so the
        // countdown does not confirm while the app is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("dialog") instanceof MessageDialog);

        // back in front, the countdown confirms; the download then ends while the app is away
        screen.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The update dialog replaces the message under the same "dialog" tag.
        Fragment update = a.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(update instanceof UpdateDialog);
        downloaded(update);
        screen.pause().stop().saveInstanceState(new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        // The result of the finished download is reported after the app leaves the foreground, and
        // the dialog is then removed.
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
        assertFalse(update.isAdded());
    }

    @Test
    public void recreatedDownloadDialogDropsTheOldDownload() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        a = screen.get();
        Host.waitUntil("the update message", () -> a.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        // Confirming by hand starts the download straight away, without waiting for the countdown.
        a.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.action_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        downloaded(a.getSupportFragmentManager().findFragmentByTag("dialog"));
        // recreate destroys the activity and builds it again while the first download has already
        // finished.
        screen.recreate();
        Host.waitUntil("the new download", () -> "更新失败".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one toast shows that only the new download's result is reported, not the old one
        // as well.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void locationLoadsAndPlacesTheAreasPlaces() throws Exception {
        start();
        MapStatus status = a.mapView.getMap().getMapStatus();
        assertEquals(Host.LAT, status.target.latitude, 1e-9);
        assertEquals(13f, status.zoom, 0);
        assertEquals(Host.LON, a.mapView.getMap().getLocationData().longitude, 1e-9);
        // Eight places are expected in the area around the fixed position.
        assertEquals(8, a.markers.size());
        assertEquals("新疆维吾尔自治区博物馆", a.nearest.getName());

        Pair<LatLng, LatLng> all = new Pair<>(new LatLng(43, 87), new LatLng(44, 89));
        // The marker ids must match every stored place inside 43 to 44 degrees latitude and 87 to
        // 89 degrees longitude.
        assertEquals(a.markers.keySet(), PointHelper.getInstance(a).getStaIdsInRect(all));
        LatLngBounds bounds = status.bound;
        // A place has a live marker exactly when it lies inside the visible bounds; places outside
        // have none, or have had theirs removed.
        for (PoiMarker poi : a.markers.values()) {
            boolean inView = bounds.contains(poi.getCoordinate());
            assertEquals(poi.getName(), inView, poi.getMarker() != null && !poi.getMarker().isRemoved());
        }
        // Places 2 and 1 use different marker icons, and the comparison is made on the decoded
        // bitmaps.
        assertTrue(place("2").getMarker().getIcon().getBitmap()
                .sameAs(BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_agn).getBitmap()));
        assertTrue(place("1").getMarker().getIcon().getBitmap()
                .sameAs(BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_ago).getBitmap()));
    }

    @Test
    public void noFixShowsReloadAndReloadLocatesAgain() throws Exception {
        Host.setPosition(null, 0);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请您检查是否禁用获取位置信息权限，尝试重新请求定位！", ShadowToast.getTextOfLatestToast());
        ImageButton button = (ImageButton) a.findViewById(R.id.main_location);
        // Tag 1 goes with the reload icon and tag 0 with the location icon, as the later asserts
        // show.
        assertEquals(1, button.getTag());
        assertEquals(R.drawable.ic_reload, shadowOf(button.getDrawable()).getCreatedFromResId());
        // reload while there is still no fix: the spinner goes again with the failure
        button.performClick();
        // Idling lets the failed attempt finish, so the spinner is hidden again and the button
        // stays in reload mode.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.progress.getVisibility());
        assertEquals(1, button.getTag());

        // With a position available, the same button locates again and loads places.
        Host.setPosition(Host.LAT, Host.LON);
        button.performClick();
        Host.waitUntil("places", () -> !a.markers.isEmpty() && a.progress.getVisibility() == View.GONE);
        assertEquals(0, button.getTag());
        assertEquals(R.drawable.ic_location, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void serverFailureShowsReload() throws Exception {
        // The server is stopped before the activity starts, so the places request fails.
        server.stop();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitUntil("the failure", () -> "无法获取数据，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, a.findViewById(R.id.main_location).getTag());
        assertTrue(a.markers.isEmpty());
    }

    @Test
    public void movingTheMapAddsAndRemovesMarkers() throws Exception {
        start();
        PoiMarker city = place("2"), lake = place("7");
        assertFalse(city.getMarker().isRemoved());
        // The lake lies outside the first view, so it has no marker yet.
        assertNull(lake.getMarker());

        // as on a device, the window's content starts below a status bar, so the screen's
        // rectangle (MapUtils.getRect) reaches below the map view
        a.findViewById(android.R.id.content).setPadding(0, 72, 0, 0);
        // Idling lets the new padding go through layout before the map height is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 640dp at xxhdpi is 1920 px, less the 72 px padding.
        assertEquals(1920 - 72, a.mapView.getHeight());
        // north until the museum is just below the view, still inside the screen's rectangle
        Point below = new Point(a.mapView.getWidth() / 2, a.mapView.getHeight() + 20);
        // Moving the centre north by this latitude difference brings the museum onto that point,
        // just outside the map view.
        double shift = city.getLat() - a.mapView.getMap().getProjection().fromScreenLocation(below).latitude;
        LatLng target = a.mapView.getMap().getMapStatus().target;
        MapUtils.center(a.mapView, new LatLng(target.latitude + shift, target.longitude));
        shadowOf(Looper.getMainLooper()).idle();
        // The museum's marker goes even though the point is still inside the screen's rectangle.
        assertTrue(city.getMarker().isRemoved());

        // Centring on the lake brings it into view, and its marker is added.
        MapUtils.center(a.mapView, lake.getCoordinate());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lake.getMarker().isRemoved());
    }

    @Test
    public void placePanelShowsThePlaceImagesWeatherAndForecast() throws Exception {
        start();
        PoiFragment panel = openPlace("2");
        assertNotNull(panel);
        assertEquals("详情", a.panelTitle.getText());
        assertEquals(place("2").getCoordinate().latitude, a.marker.getPosition().latitude, 1e-9);
        // The selected marker is drawn above the others, and the place's own marker is hidden
        // while the panel is open.
        assertEquals(999, a.marker.getZIndex());
        assertFalse(place("2").getMarker().isVisible());

        assertEquals("新疆维吾尔自治区博物馆", text(R.id.poi_name));
        assertEquals("乌鲁木齐市沙依巴克区西北路581号", text(R.id.poi_addr));
        assertEquals(place("2").getDetail(), text(R.id.poi_detail));
        // The image pager reports three images for this place.
        assertEquals("共3张图片", text(R.id.poi_pager_indicator));
        assertTrue(text(R.id.weather_live_sunrise).matches("\\d\\d:\\d\\d"));
        assertTrue(text(R.id.weather_live_tem).matches("-?\\d+°C"));
        assertTrue(text(R.id.weather_live_inst).matches("-?\\d+°C / -?\\d+°C"));
        assertTrue(text(R.id.weather_live_rhu).matches("\\d+%"));
        // the nearest station reports no weather and no visibility: they come from the next ones
        assertFalse("--".equals(text(R.id.weather_live_phenomena)));
        assertFalse("--".equals(text(R.id.weather_live_vis)));
        assertTrue(text(R.id.wp_tem).endsWith("°C"));
        // The location and place panels both show seven forecast days.
        assertEquals("1-7天预报", text(R.id.poi_wpd_hint));
        assertEquals(7, ((android.support.v7.widget.RecyclerView) a.findViewById(R.id.poi_wpd_list))
                .getAdapter().getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the detail's line count needs real text measuring
    public void placeActionsDialOpenTheGuideTheBriefAndTheImages() throws Exception {
        start();
        openPlace("2");
        a.findViewById(R.id.poi_phone).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0991-5550102", dial.getDataString());

        Button note = (Button) a.findViewById(R.id.poi_note);
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals("旅游指南", note.getText());
        note.performClick();
        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(WebFragment.class, startedFragment(guide));
        // The guide URL ends with the place id.
        assertTrue(guide.getStringExtra("url").endsWith("/service/note/2"));

        // Reporting the panel as fully slid lets the detail view lay out before its line count is
        // read.
        a.onPanelSlide(a.panel, 1f);
        shadowOf(Looper.getMainLooper()).idle();
        TextView detail = (TextView) a.findViewById(R.id.poi_detail);
        assertTrue(detail.getLineCount() >= 2);
        // Tapping the detail text opens the brief screen through the container.
        detail.performClick();
        assertEquals(BriefFragment.class, startedFragment(shadowOf(a).getNextStartedActivity()));

        ViewPager pager = (ViewPager) a.findViewById(R.id.poi_pager);
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The click on a page opens the image viewer.
        pager.getChildAt(1).performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), viewer.getComponent().getClassName());
        // All three image URLs are passed to the viewer.
        assertEquals(3, viewer.getStringArrayExtra("urls").length);
        ImageDetailActivity images = Robolectric.buildActivity(ImageDetailActivity.class, viewer).setup().get();
        ViewPager imagePager = (ViewPager) images.findViewById(R.id.image_detail_pager);
        // The viewer opens at the index it was given in extra_image.
        assertEquals(viewer.getIntExtra("extra_image", -1), imagePager.getCurrentItem());
        // The image loads asynchronously and is ready once the page holds a BitmapDrawable.
        Host.waitUntil("the image", () -> ((android.widget.ImageView) imagePager.getChildAt(0)).getDrawable()
                instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void placeWithoutPhoneSaysSo() throws Exception {
        start();
        // Place 4 has no phone number, so tapping phone shows a toast instead of starting a dial.
        openPlace("4");
        a.findViewById(R.id.poi_phone).performClick();
        assertEquals("未提供电话号码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private List<Overlay> drawn(OverlayManager overlay) throws Exception {
        Field f = OverlayManager.class.getDeclaredField("mOverlayList");
        f.setAccessible(true);
        return (List<Overlay>) f.get(overlay);
    }

    @Test
    public void routesAreOfferedDrawnAndReplaced() throws Exception {
        start();
        openPlace("5");
        a.findViewById(R.id.poi_route).performClick();
        Host.waitUntil("the routes", () -> a.getSupportFragmentManager().findFragmentByTag("dialog") instanceof RouteDialog);
        RouteDialog dialog = (RouteDialog) a.getSupportFragmentManager().findFragmentByTag("dialog");
        List<DrivingRouteLine> lines = a.nowResultDrive.getRouteLines();
        assertEquals(2, lines.size());

        // The view tagged 1 chooses the second route, as the way-point check below shows.
        dialog.getView().findViewWithTag(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        // The copy keeps the first route's overlays, so the check after addRoute(0) still sees
        // them, whatever happens to the live list.
        List<Overlay> first = new java.util.ArrayList<>(drawn(a.routeOverlay));
        Polyline line = null;
        for (Overlay o : first) {
            assertFalse(o.isRemoved());
            line = o instanceof Polyline ? (Polyline) o : line;
        }
        assertEquals(lines.get(1).getWayPoints(), line.getPoints());
        LatLngBounds view = a.mapView.getMap().getMapStatus().bound;
        // The map is moved so that every point of the chosen route is in view.
        for (LatLng p : line.getPoints()) {
            assertTrue(view.contains(p));
        }

        // Drawing another route removes every overlay of the previous one.
        a.addRoute(0);
        for (Overlay o : first) {
            assertTrue(o.isRemoved());
        }
    }

    @Test
    public void routeToWhereYouStandIsNotFound() throws Exception {
        // The position is set to the museum's own coordinates, so the route search has nothing to
        // find.
        Host.setPosition(43.8237, 87.5798);
        start();
        openPlace("2");
        a.findViewById(R.id.poi_route).performClick();
        Host.waitUntil("the answer", () -> "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(a.routeOverlay);
    }

    @Test
    public void navigationOpensTheMapAppOrOffersItsDownload() throws Exception {
        start();
        openPlace("2");
        a.findViewById(R.id.poi_navigation).performClick();
        // With no map app installed, navigation offers the download page instead.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您尚未安装百度地图或版本过低，点击确认进入下载页？",
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());

        // Registers a Baidu Map activity that handles VIEW for the geo scheme, so the second tap
        // finds an app to open.
        android.content.ComponentName navi = new android.content.ComponentName("com.baidu.BaiduMap", "Navi");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(navi);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("geo");
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(navi, filter);
        a.findViewById(R.id.poi_navigation).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", open.getPackage());
        // The destination in daddr is the place's coordinates.
        assertTrue(open.getDataString().contains("daddr=43.8237,87.5798"));
    }

    @Test
    public void myLocationPanelShowsTheAddressAndItsWeather() throws Exception {
        start();
        tapMap(new LatLng(Host.LAT, Host.LON));
        assertEquals("乌鲁木齐市天山区解放南路", a.panelTitle.getText());
        Fragment panel = a.getSupportFragmentManager().findFragmentByTag(a.TAG);
        assertTrue(panel instanceof LocFragment);
        // The location panel has no image pager, so wp_progress is passed again as the extra view.
        Host.waitUntil("the weather", () -> loaded(R.id.wp_progress));
        assertTrue(text(R.id.weather_live_tem).endsWith("°C"));
        assertTrue(text(R.id.wp_tem).endsWith("°C"));
        assertEquals("1-7天预报", text(R.id.poi_wpd_hint));
    }

    @Test
    public void searchFiltersShowsDistancesAndOpensTheChosenPlace() throws Exception {
        start();
        a.findViewById(R.id.title).performClick();
        // One second lets the search view's opening transition finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, a.searchView.getVisibility());

        ((EditText) a.findViewById(R.id.search_text)).setText("博物");
        android.support.v7.widget.RecyclerView list = a.findViewById(R.id.search_result_list);
        // Measuring and laying out by hand at 1080x1500 px creates the child rows that are read
        // below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1500);
        // Child 0 is the result count header, and the rows follow it.
        assertEquals("共找到1个结果", ((TextView) list.getChildAt(0)).getText());
        View row = list.getChildAt(1);
        assertEquals("新疆维吾尔自治区博物馆", ((TextView) row.findViewById(R.id.list_item_search_name)).getText());
        // The distance is shown in kilometres with one decimal, converted from the place's
        // distance in metres.
        assertEquals(String.format("%.1f公里", place("2").getDistance() / 1000),
                ((TextView) row.findViewById(R.id.list_item_search_dist)).getText());
        // The clear action is shown while there is text to clear.
        assertTrue(((android.support.v7.widget.Toolbar) a.findViewById(R.id.search_toolbar)).getMenu()
                .findItem(R.id.action_clear).isVisible());

        row.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, a.searchView.getVisibility());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag(a.TAG) instanceof PoiFragment);
        MapStatus status = a.mapView.getMap().getMapStatus();
        // Choosing a result hides the search view, opens the place panel and centres the map on
        // the place at zoom 19.
        assertEquals(19f, status.zoom, 0);
        assertEquals(43.8237, status.target.latitude, 1e-9);

        a.searchView.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A tap low in the list also hides the search view.
        tap(list, 500, 1400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, a.searchView.getVisibility());
    }

    @Test
    public void backCollapsesThenAsksToPressAgainAndCompassTurnsTheHeading() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor must be added before start, so that the activity can register for
        // it.
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(compass);
        start();
        slide(SlidingUpPanelLayout.PanelState.EXPANDED);
        // Back on an expanded panel collapses it instead of leaving.
        a.onBackPressed();
        slide(SlidingUpPanelLayout.PanelState.COLLAPSED);

        // The first back on a collapsed panel only asks for a second press.
        a.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // After 2.1 s the next press counts as a first press again, so it does not finish the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // A second press within the window finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // A compass reading of 90 degrees becomes the direction of the location shown on the map.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(compass).setTimestamp(1).setValues(new float[]{90f, 0f, 0f}).build());
        assertEquals(90f, a.mapView.getMap().getLocationData().direction, 0);
    }
}
