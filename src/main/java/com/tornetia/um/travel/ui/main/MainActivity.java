/*
 * Shows a map of places loaded from the server around the device's location, with a slide-up panel
 * for place or location details, a navigation drawer, driving routes and handing off to an
 * external navigation app. onCreate wires the views and starts the location client. Each good fix
 * in onReceiveLocation stores locData, centres the map and starts a place-list request. The
 * handler parses that list into the markers map, tracks the nearest place, saves id/coordinate
 * pairs to PointHelper and calls markup. markup draws only the markers inside the visible map area
 * and runs again after every pan or zoom. Marker taps go through addMarker and showPoiFragment,
 * which put one fragment under TAG into the panel, while route searches return through
 * onGetDrivingRouteResult into addRoute.
 */
package com.tornetia.um.travel.ui.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.tornetia.um.travel.R;
import com.tornetia.um.travel.core.Servers;
import com.tornetia.um.travel.datebase.PointHelper;
import com.tornetia.um.travel.domain.Point;
import com.tornetia.um.travel.map.MapUtils;
import com.tornetia.um.travel.map.model.PoiMarker;
import com.tornetia.um.travel.map.overlayutil.DrivingRouteOverlay;
import com.tornetia.um.travel.map.overlayutil.OverlayManager;
import com.tornetia.um.travel.request.JSONArrayRequest;
import com.tornetia.um.travel.request.JSONObjectRequest;
import com.tornetia.um.travel.request.RequestTask;
import com.tornetia.um.travel.request.ResponseEntry;
import com.tornetia.um.travel.request.TextRequest;
import com.tornetia.um.travel.ui.FragmentContainer;
import com.tornetia.um.travel.ui.action.OnAnimationEndListener;
import com.tornetia.um.travel.ui.dialog.MessageDialog;
import com.tornetia.um.travel.ui.fragment.DisaPrevFragment;
import com.tornetia.um.travel.ui.fragment.FragmentUtils;
import com.tornetia.um.travel.ui.fragment.PreAlarmFragment;
import com.tornetia.um.travel.ui.fragment.TravelGuideFragment;
import com.tornetia.um.travel.ui.fragment.WebFragment;
import com.tornetia.um.travel.ui.fragment.home.LocFragment;
import com.tornetia.um.travel.ui.fragment.home.PoiFragment;
import com.tornetia.um.travel.ui.fragment.home.RouteDialog;
import com.tornetia.um.travel.ui.fragment.home.ShareFragment;
import com.tornetia.um.travel.ui.fragment.interupload.InterUploadListFragment;
import com.tornetia.um.travel.ui.view.ViewUtils;
import com.tornetia.um.travel.util.Pair;
import com.tornetia.um.travel.util.PermissionUtils;
import com.tornetia.um.travel.util.Utils;
import com.sothree.slidinguppanel.ScrollableViewHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the listener for clicks, the orientation sensor, panel slides,
 * route searches, map status, marker, map and my-location clicks, location fixes and message
 * confirmation, so these callbacks share the fields below.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        SensorEventListener, SlidingUpPanelLayout.PanelSlideListener,
        OnGetRoutePlanResultListener, BaiduMap.OnMapStatusChangeListener,
        BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener, BaiduMap.OnMyLocationClickListener, BDLocationListener, MessageDialog.OnMessageConfirmListener, View.OnTouchListener {

    public static final int RANGE = 20;

    SearchView searchView;
    MapView mapView;
    Toolbar toolbar;
    TextView title;
    ActionBarDrawerToggle drawerToggle;
    DrawerLayout drawerLayout;
    SlidingUpPanelLayout layout;
    TextView panelTitle;
    View panel;
    View panelToolbarContainer;
    Toolbar panelToolbar;
    ScrollView scrollView;
    ImageButton locationBtn;
    /**
     * Highlight overlay that addMarker draws over the selected place, with tag 999 in its extras;
     * addMarker removes it before drawing a new one.
     */
    Marker marker;
    /**
     * The selected place marker itself, hidden while the highlight covers it; it is the route
     * destination, and markup skips it so it stays hidden.
     */
    Marker point;
    /**
     * Place with the smallest distance to the fix, kept across each parsed list;
     * showLocationFragment uses its area and station ids when it lies within 20000 m.
     */
    PoiMarker nearest;
    /**
     * City, district and street of the last good fix, joined without separators, shown as the
     * location panel title.
     */
    String addr;
    /**
     * Place-list and version requests; onDestroy cancels both.
     */
    RequestTask requestTask;
    RequestTask requestVersionTask;
    /**
     * Current location with heading; null until the first good fix, then rebuilt by
     * onSensorChanged whenever the heading changes.
     */
    MyLocationData locData;
    LocationClient locationClient;
    /**
     * Last successful driving search; addRoute indexes its route lines, so it must be set before
     * addRoute runs.
     */
    DrivingRouteResult nowResultDrive = null;
    RoutePlanSearch routePlanSearch = null;
    /**
     * The route drawn on the map, if any; it is removed before a new route is drawn or a new place
     * is selected.
     */
    OverlayManager routeOverlay = null;
    /**
     * True until the first location callback arrives; onPrepareOptionsMenu uses it to show the
     * loading item instead of search.
     */
    boolean isLocating = true;
    /**
     * Horizontal travel, in touch pixels, above which onTouch keeps the sliding panel from taking
     * touches.
     */
    int SWIPE_MIN_DISTANCE_X = 3;
    int SWIPE_MIN_DISTANCE_Y = 5;
    /**
     * Touch positions compared in onTouch.
     */
    float downX;
    float downY;
    float upX;
    float upY;
    /**
     * Heading from the previous sensor event, used to skip changes of one degree or less.
     */
    private Double lastX = 0.0;
    SensorManager sensorManager;
    /**
     * Fragment tag for the one fragment in the panel content; slide and state events are forwarded
     * to it.
     */
    final String TAG = "Panel.Content";
    /**
     * Places keyed by their id as a string, the same ids stored in PointHelper, so ids found there
     * map straight back to these entries; a repeated id replaces the earlier entry.
     */
    public HashMap<String, PoiMarker> markers = new HashMap<String, PoiMarker>();

    /**
     * Progress view shown during location, place loading and route search.
     */
    View progress;

    /**
     * Kept so a new slide animation starts only after the previous one of the same kind has ended.
     */
    Animation slideIn;
    Animation slideOut;

    View searchbar;
    NavigationView navigationView;
    /**
     * Heading in whole degrees from the orientation sensor, applied to every rebuilt location
     * data.
     */
    int direction = 0;
    /**
     * Created during construction on the main thread, so request results are handled there and may
     * touch views; it also runs the back-press reset.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 says which request replied: 0 for the place list, 1 for the version check.
            switch (msg.arg1){
                case 0:
                    try {
                        // what equal to 1 is treated as a successful response; anything else
                        // switches the location button to reload mode.
                        if (msg.what == 1) {
                            // Tag 1 means the button is in reload mode; a successful load puts it
                            // back to tag 0, where a click recentres the map.
                            if (locationBtn.getTag().equals(1)) {
                                locationBtn.setTag(0);
                                locationBtn.setImageResource(R.drawable.ic_location);
                            }
                            List<Point> points = new ArrayList<Point>();
                            // The place list body is cast to a JSONArray; a wrong type throws to
                            // the outer catch, and the finally still hides the progress view.
                            JSONArray data = (JSONArray) ((ResponseEntry)msg.obj).getResponseBody();
                            for (int i = 0 ; i < data.length() ; i++){
                                // Each entry is parsed on its own, so an entry missing a field is
                                // skipped and the rest still load.
                                try {
                                    JSONObject marker = data.getJSONObject(i);
                                    JSONObject area = marker.getJSONObject("area");
                                    PoiMarker poi = new PoiMarker(marker.getInt("id"),
                                            marker.getString("name"),
                                            marker.getString("address"),
                                            marker.getString("phone"),
                                            marker.getString("detail"),
                                            marker.getDouble("lat"),
                                            marker.getDouble("lon"),
                                            area.getInt("id"),
                                            area.getString("staId"),
                                            marker.getInt("type"),
                                            marker.getString("tag"));

                                    // Distance in metres from the current fix, which is also the
                                    // value showLocationFragment compares with 20000.
                                    poi.setDistance(DistanceUtil.getDistance(
                                            new LatLng(locData.latitude,locData.longitude),poi.getCoordinate()));
                                    // Keeps the closest place; for distances 3500, 1200 and 8000
                                    // in that order, nearest ends as the 1200 m place.
                                    if (nearest == null){
                                        nearest = poi;
                                    }else {
                                        if (poi.getDistance() < nearest.getDistance()){
                                            nearest = poi;
                                        }
                                    }
                                    // Id and coordinate go to the point store, which markup later
                                    // queries by rectangle; the same id keys the PoiMarker in
                                    // markers.
                                    points.add(new Point(String.valueOf(marker.getInt("id")),new LatLng(marker.getDouble("lat"),marker.getDouble("lon"))));
                                    markers.put(String.valueOf(marker.getInt("id")),poi);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The points are stored before markup runs, because markup finds
                            // visible ids through this store.
                            PointHelper.getInstance(BMapManager.getContext()).insert(points);
                            markup();
                            // The search view receives all loaded places so it can list and pick
                            // them.
                            searchView.setMarkers(markers.values());
                        } else {
                            // Failure: the button switches to reload mode, so the next click asks
                            // for a new fix instead of recentring.
                            locationBtn.setTag(1);
                            locationBtn.setImageResource(R.drawable.ic_reload);
                            Toast.makeText(MainActivity.this, "无法获取数据，请检查网络连接", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on success, failure and parse errors alike, so the progress view
                        // never stays visible after a reply.
                        progress.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    try{
                        if (msg.what == 1){
                            JSONObject data = ((JSONObject)((ResponseEntry) msg.obj).getResponseBody());
                            // The server code arrives as a string and is parsed to an int; a parse
                            // or cast failure falls into the empty catch and nothing is shown.
                            int code = Integer.parseInt(data.getString("code"));
                            int current = 12;
                            // Only a newer code prompts the user: with current 12, a server code
                            // of 13 shows the update message and 12 or lower shows nothing.
                            if (code > current) {
                                FragmentUtils.showMessage(MainActivity.this, "系统更新", "系统有更新，请下载并安装系统更新");
                            }
                        }
                    }catch (Exception e){

                    }
                    break;
            }

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        searchbar = findViewById(R.id.toolbar_container);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, so the options menu and the drawer toggle attach to
        // it.
        setSupportActionBar(toolbar);

        title = (TextView) findViewById(R.id.title);
        // Tapping the title opens the search view, the same as the search menu item.
        title.setOnClickListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        // Opening or closing the drawer invalidates the menu so onPrepareOptionsMenu runs again
        // for the new state.
        drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        // Each drawer item opens its screen through FragmentContainer; the two alarm entries share
        // PreAlarmFragment and differ only by the "tag" value, dpw or zb, and the title passed in
        // the bundle.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_prealarm:
                        Bundle dpw = new Bundle();
                        dpw.putString("title","预警信息");
                        dpw.putString("tag","dpw");
                        FragmentContainer.startActivity(MainActivity.this, PreAlarmFragment.class, dpw);
                        break;
                    case R.id.action_hint:
                        Bundle bundle = new Bundle();
                        bundle.putString("title","天气提示");
                        bundle.putString("tag","zb");
                        FragmentContainer.startActivity(MainActivity.this,PreAlarmFragment.class,bundle);
                        break;
                    case R.id.action_disa:
                        FragmentContainer.startActivity(MainActivity.this, DisaPrevFragment.class);
                        break;
                    case R.id.action_travel:
                        FragmentContainer.startActivity(MainActivity.this, TravelGuideFragment.class);
                        break;
                    case R.id.action_upload:
                        FragmentContainer.startActivity(MainActivity.this, InterUploadListFragment.class);
                        break;
                    case R.id.action_share:
                        ShareFragment.newInstance().show(getSupportFragmentManager().beginTransaction(),"Dialog");
                        break;
                }


                // Returning false leaves the chosen item unchecked in the drawer.
                return false;
            }
        });

        // Shows the home button, which the drawer toggle draws as its hamburger icon and handles
        // in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Permissions are checked before the location client is started at the end of onCreate.
        PermissionUtils.checkPermission(this);

        progress = findViewById(R.id.progress);

        layout = (SlidingUpPanelLayout)findViewById(R.id.main_slide_layout);
        layout.addPanelSlideListener(this);
        layout.setScrollableViewHelper(new ScrollableViewHelper() {
            @Override
            public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {

                return super.getScrollableViewScrollPosition(scrollableView, isSlidingUp);
            }
        });
        // The panel lies over the map instead of shrinking it, so the map keeps its full height.
        layout.setOverlayed(true);
        panel = findViewById(R.id.main_panel);

        panelTitle = (TextView)findViewById(R.id.panel_title);

        scrollView = (ScrollView) findViewById(R.id.poi_scroll);

        mapView = (MapView)findViewById(R.id.main_mapview);
        // The map starts at zoom 9 until the first fix zooms to 13.
        MapUtils.initMap(mapView, 9f);
        mapView.getMap().setOnMapStatusChangeListener(this);
        mapView.getMap().setOnMarkerClickListener(this);
        mapView.getMap().setOnMapClickListener(this);
        // markup returns early while the map has no rect, so it runs again once the map has
        // loaded.
        mapView.getMap().setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                markup();
            }
        });
        mapView.getMap().setMyLocationEnabled(true);
        mapView.getMap().setOnMyLocationClickListener(this);
        // Normal mode with the direction arrow enabled and the default location icon.
        mapView.getMap().setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,true,null));

        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(this);

        locationBtn = (ImageButton)findViewById(R.id.main_location);
        // Tag 0 means a click recentres on the fix; tag 1 means a click requests a new fix.
        locationBtn.setTag(0);
        locationBtn.setOnClickListener(this);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        panelToolbarContainer = findViewById(R.id.panel_toolbar_container);
        panelToolbar = (Toolbar)findViewById(R.id.panel_toolbar);
        DrawerArrowDrawable arrowDrawable = new DrawerArrowDrawable(BMapManager.getContext());
        // Progress 1 draws the arrow shape, used as a back arrow that collapses the expanded
        // panel.
        arrowDrawable.setProgress(1f);
        panelToolbar.setNavigationIcon(arrowDrawable);
        panelToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        searchView = (SearchView)findViewById(R.id.searchview);
        // A picked result follows the same path as a tapped marker: it is added to the map if not
        // yet shown, selected through onMarkerClick, then zoomed to 19.
        searchView.setOnSearchItemClickListener(new SearchView.OnSearchItemClickListener() {
            @Override
            public void onSearchItemClick(PoiMarker marker) {
                if (marker.getMarker() == null){
                    marker.add(mapView);
                }
                onMarkerClick(marker.getMarker());
                MapUtils.centerAndZoom(mapView,marker.getCoordinate(),19);
            }
        });

        // Location updates arrive in onReceiveLocation; the version check starts in parallel.
        locationClient = MapUtils.newLocationClient(this,0);
        locationClient.registerLocationListener(this);
        locationClient.start();
        checkVersion();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keeps the search bar visibility and locating state across recreation, because the slide
        // callbacks set the visibility only while the panel moves.
        savedInstanceState.putInt("visibility",searchbar.getVisibility());
        savedInstanceState.putBoolean("isLocating",isLocating);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        searchbar.setVisibility(savedInstanceState.getInt("visibility"));
        // Defaults to false if the key is missing.
        isLocating = savedInstanceState.getBoolean("isLocating",false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MapView must receive the activity lifecycle calls to pause and resume its rendering.
        mapView.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // The orientation sensor is registered on resume and removed on stop.
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer state once the saved state has been restored.
        drawerToggle.syncState();
    }
    // When using the ActionBarDrawerToggle, you must call it during
    // onConfigurationChanged.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Menu icons are tinted with the drawer arrow's colour so the toolbar icons match.
        ViewUtils.tintAllMenuIcons(drawerToggle.getDrawerArrowDrawable().getColor(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A loading item shows until the first fix, then the search item; the close item shows
        // only while the title's tag is Boolean.TRUE.
        menu.findItem(R.id.action_loading).setVisible(isLocating);
        menu.findItem(R.id.action_search).setVisible(!isLocating);
        menu.findItem(R.id.action_close).setVisible(Boolean.TRUE.equals(title.getTag()));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Read before the toggle handles the click, since the toggle itself opens or closes the
        // drawer.
        boolean drawerVisible = drawerLayout.isDrawerVisible(navigationView);
        if (drawerToggle.onOptionsItemSelected(item)) {
            // The toggle has closed an open drawer; only a closed one is opened here.
            if (!drawerVisible)
                drawerLayout.openDrawer(navigationView);
            return true;
        }
        // Only search is handled here; other items go to the superclass.
        switch (item.getItemId()){
            case R.id.action_search:
                searchView.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped first, including request results and the back-press reset,
        // so none of them touch views after destruction.
        handler.removeCallbacksAndMessages(null);
        RequestTask.cancel(requestTask,requestVersionTask);
        if(routePlanSearch != null) {
            routePlanSearch.destroy();
        }
        // Location updates are stopped and the location layer is turned off before the map view is
        // destroyed.
        locationClient.unRegisterLocationListener(this);
        locationClient.stop();
        BaiduMapNavigation.finish(this);
        mapView.getMap().setMyLocationEnabled(false);
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title:
                searchView.show();
                break;
            case R.id.main_location:
                // With tag 0, a click only recentres and does nothing before the first fix; with
                // tag 1, it clears the map and asks for a new fix.
                if (locationBtn.getTag().equals(0)){
                    if (locData != null){
                        MapUtils.center(mapView,new LatLng(locData.latitude,locData.longitude));
                    }
                }else {
                    requestLocation();
                }
                break;
            case R.id.poi_route:
                // Plans a driving route from the current fix to the selected place marker, so both
                // locData and point must be set; the reply arrives in onGetDrivingRouteResult.
                progress.setVisibility(View.VISIBLE);
                layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                PlanNode stNode = PlanNode.withLocation(new LatLng(locData.latitude,locData.longitude));
                PlanNode enNode = PlanNode.withLocation(point.getPosition());
                routePlanSearch.drivingSearch(new DrivingRoutePlanOption()
                        .from(stNode)
                        .to(enNode));
                break;
            case R.id.poi_navigation:
                // Navigation opens only if the map app's package is installed; otherwise, or if
                // the app cannot navigate, a dialog offers its download page.
                if (isAvailable(this,"com.baidu.BaiduMap")) {
                    LatLng pt1 = new LatLng(locData.latitude, locData.longitude);
                    // The highlight marker shares the selected place's position, since addMarker
                    // copies it.
                    LatLng pt2 = marker.getPosition();
                    NaviParaOption para = new NaviParaOption().startPoint(pt1).endPoint(pt2);
                    try {
                        BaiduMapNavigation.openBaiduMapNavi(para, MainActivity.this);
                    } catch (BaiduMapAppNotSupportNaviException e) {
                        showDialog();
                    }
                }else {
                    showDialog();
                }
                break;
            case R.id.poi_note:
                Bundle data = new Bundle();
                data.putString("title","旅游指南");
                // The button's tag carries the guide URL shown in the web screen.
                data.putString("url",(String)view.getTag());
                FragmentContainer.startActivity(this, WebFragment.class, data);
                break;
            case R.id.list_item_route_content:
                // The clicked route row's tag is the index of the route line chosen from the
                // dialog.
                addRoute((Integer)view.getTag());
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // MOVE stores the latest finger position in downX and downY, so at UP the difference
        // covers only the last step; for a last move at x=100 and UP at x=96, disX is 4, above 3,
        // so the panel stays locked, while UP at x=98 gives 2 and unlocks it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                downX = event.getX();
                downY = event.getY();
                layout.setTouchEnabled(false);
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();

                float disX = downX - upX;
                float disY = downY - upY;
                if (Math.abs(disX) > SWIPE_MIN_DISTANCE_X) {
                    layout.setTouchEnabled(false);
                } else {
                    layout.setTouchEnabled(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                layout.setTouchEnabled(true);
                break;
            default:
                break;
        }
        // Returning false lets the touched view still handle the event.
        return false;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // For the orientation sensor, the first value is the azimuth in degrees.
        double x = sensorEvent.values[SensorManager.DATA_X];
        // Only changes above one degree update the arrow; with lastX 90.4 and x 91.7, the change
        // is 1.3 and direction becomes 91.
        if (Math.abs(x - lastX) > 1.0) {
            direction = (int) x;
            if (locData != null){
                // Position and accuracy are kept and only the heading changes, so the arrow turns
                // without moving the location dot.
                MyLocationData data = new MyLocationData.Builder()
                        .accuracy(locData.accuracy)
                        .direction(direction)
                        .latitude(locData.latitude)
                        .longitude(locData.longitude)
                        .build();
                mapView.getMap().setMyLocationData(data);
                locData = data;
            }
        }
        // lastX is updated on every event, so the comparison is always with the previous reading,
        // not the last applied one.
        lastX = x;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Any callback, good or bad, ends the locating state and swaps the loading item for
        // search.
        isLocating = false;
        supportInvalidateOptionsMenu();
        // Server errors and any type other than GPS, offline or network fixes switch the button to
        // reload mode, hide progress and show a message.
        if (location.getLocType() == BDLocation.TypeServerError){
            locationBtn.setTag(1);
            locationBtn.setImageResource(R.drawable.ic_reload);
            progress.setVisibility(View.GONE);
            Toast.makeText(this,"请您检查是否禁用获取位置信息权限，尝试重新请求定位！",Toast.LENGTH_LONG).show();
        }else if(!Sets.newHashSet(BDLocation.TypeGpsLocation,BDLocation.TypeOffLineLocation,BDLocation.TypeNetWorkLocation).contains(location.getLocType())){
            locationBtn.setTag(1);
            locationBtn.setImageResource(R.drawable.ic_reload);
            progress.setVisibility(View.GONE);
            Toast.makeText(this,"位置信息获取失败，请重试！",Toast.LENGTH_LONG).show();
        }else {
            // Only accepted fix types reach this branch, so the coordinates here are used for the
            // marker distances.
            addr = location.getCity() + location.getDistrict() + location.getStreet();
            LatLng coordinate = new LatLng(location.getLatitude(),location.getLongitude());
            locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(direction)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            searchView.setLocData(locData);
            mapView.getMap().setMyLocationData(locData);
            // Centres and zooms to 13 on every good fix.
            MapUtils.centerAndZoom(mapView,coordinate,13);

            // Each good fix starts a new place-list request for the city area with status 1; the
            // arg1 0 branch of the handler parses its reply.
            requestTask = new RequestTask(handler,
                    new JSONArrayRequest(HttpUrl.parse(Servers.get(Servers.SERVICE) + "/service/placename?areaName=乌鲁木齐市")
                            .newBuilder()
                            .addQueryParameter("status","1")
                            .build())
            );
            requestTask.start();
        }
    }

    @Override
    public void onConnectHotSpotMessage(String s, int i) {
    }

    @Override
    public void onPanelSlide(View parent, float slideOffset) {

        // Below half open, the search bar slides in and the panel toolbar is hidden; at half or
        // more, the bar slides out and the toolbar fades in.
        if (slideOffset >= 0) {
            if (slideOffset < 0.5f){

                // An animation starts only when the bar is not already in the target state and no
                // earlier one is still running; visibility changes only at its end.
                if (searchbar.getVisibility() != View.VISIBLE && (slideIn == null || slideIn.hasEnded())) {
                    slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_top_in);
                    slideIn.setAnimationListener(new OnAnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            searchbar.setVisibility(View.VISIBLE);
                        }
                    });
                    searchbar.startAnimation(slideIn);
                }
                panelToolbarContainer.setVisibility(View.GONE);
            }else {
                if (searchbar.getVisibility() != View.GONE && (slideOut == null || slideOut.hasEnded())) {
                    slideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_top_out);
                    slideOut.setAnimationListener(new OnAnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            searchbar.setVisibility(View.GONE);
                        }
                    });
                    searchbar.startAnimation(slideOut);
                }
                panelToolbarContainer.setVisibility(View.VISIBLE);
                // Maps offsets from 0.5 to 1 onto alpha 0 to 1; an offset of 0.75 gives (0.25) × 2
                // = 0.5.
                float alpha =  (slideOffset - 0.5f ) * (1f/(1f - 0.5f));
                panelToolbarContainer.setAlpha(alpha);
            }
        }

        // While the shown part of the panel is no taller than its collapsed height, the location
        // button's bottom margin follows the panel top plus size_medium; for a 1920 px layout with
        // the panel top at 1720, the margin is 200 px plus that dimension.
        if ((layout.getHeight() - panel.getTop()) <= layout.getPanelHeight()){
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) locationBtn.getLayoutParams();
            lp.bottomMargin = Math.round(layout.getHeight() - panel.getTop() + getResources().getDimension(R.dimen.size_medium));
            locationBtn.setLayoutParams(lp);
        }

       // Slide events are forwarded to the panel fragment when it implements the slide listener.
       Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
       if (fragment instanceof SlidingUpPanelLayout.PanelSlideListener){
           SlidingUpPanelLayout.PanelSlideListener listener = (SlidingUpPanelLayout.PanelSlideListener) fragment;
           listener.onPanelSlide(panel,slideOffset);
       }
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED){
            // setStatusBarColor exists only from Lollipop, so older devices keep their status bar
            // colour.
            if(Utils.hasLollipop()){
                getWindow().setStatusBarColor(ContextCompat.getColor(MainActivity.this,R.color.md_grey_300));
            }
        }

        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            if (Utils.hasLollipop()) {
                getWindow().setStatusBarColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark));
            }
            // Posted so the panel content scrolls back to its top after the collapse has been
            // applied.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
        }
        // State changes are forwarded to the panel fragment as well.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment instanceof SlidingUpPanelLayout.PanelSlideListener){
            SlidingUpPanelLayout.PanelSlideListener listener = (SlidingUpPanelLayout.PanelSlideListener) fragment;
            listener.onPanelStateChanged(panel,previousState,newState);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on the map shows a hidden panel collapsed; from any other state, including
        // expanded, it hides the panel.
        layout.setPanelState(layout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN
                ? SlidingUpPanelLayout.PanelState.COLLAPSED : SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // After every pan or zoom, markers are redrawn for the new visible area.
        markup();
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        progress.setVisibility(View.GONE);
        // Any error code, including an ambiguous address, shows not found and stops; only NO_ERROR
        // goes on.
        if (result == null ||  result.error != SearchResult.ERRORNO.NO_ERROR
                || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            Toast.makeText(MainActivity.this,"抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // No route shows the message, one route is drawn at once, and several open
            // RouteDialog, whose choice comes back through onClick into addRoute.
            if (result.getRouteLines().size() == 0){
                Toast.makeText(MainActivity.this,"抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            }else if (result.getRouteLines().size() == 1){
                nowResultDrive = result;
                addRoute(0);
            } else {
                nowResultDrive = result;
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                RouteDialog.newInstance(Lists.newArrayList(nowResultDrive.getRouteLines())).show(ft,"dialog");
            }
        }
    }

    /**
     * which must be a valid index into nowResultDrive's route lines; the old route is removed
     * first, so at most one route is on the map.
     */
    public void addRoute(int which){
        if (routeOverlay != null){
            routeOverlay.removeFromMap();
        }
        DrivingRouteOverlay overlay = new DrivingRouteOverlay(mapView.getMap());
        routeOverlay = overlay;
        overlay.setData(nowResultDrive.getRouteLines().get(which));
        overlay.addToMap();
        overlay.zoomToSpan();
        // markup is posted so it runs after zoomToSpan has changed the map view.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                markup();
            }
        });
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    @Override
    public boolean onMyLocationClick() {
        // Tapping the location dot opens the location panel.
        showLocationFragment();
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Extras tag 1 marks a place marker, which is highlighted and shown; 999 marks the
        // highlight itself, which is only shown; markers without extras or with other tags are
        // ignored.
        Bundle extra =  marker.getExtraInfo();
        if (extra != null){
            int tag = extra.getInt("tag",0);
            switch (tag){
                case 1:
                    addMarker(marker);
                    showPoiFragment(marker);
                    break;
                case 999:
                    showPoiFragment(marker);
                    break;
            }
        }
        // Returning false leaves the map's default marker handling in place.
        return false;
    }

    private void showLocationFragment(){
        panelTitle.setText(addr);
        layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        // The location panel has its own collapsed height.
        layout.setPanelHeight((int)getResources().getDimension(R.dimen.loc_panel_height));

        if (nearest != null) {
            // The location fragment is shown only when the nearest place is 20000 m or closer;
            // otherwise only the title and panel change.
            if (nearest.getDistance() <= 20000) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
                // Added when the panel has no fragment and replaced otherwise, so only one
                // fragment is held under TAG.
                if (fragment == null) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.main_panel_content, LocFragment.newInstance(locData.latitude, locData.longitude, nearest.getAreaId(),addr,nearest.getStaId()), TAG)
                            .commit();
                } else {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.main_panel_content, LocFragment.newInstance(locData.latitude, locData.longitude, nearest.getAreaId(),addr,nearest.getStaId()), TAG)
                            .commit();
                }
            }
        }
    }

    private void showPoiFragment(Marker marker){
        panelTitle.setText("详情");
        layout.setTouchEnabled(true);
        Bundle extra = marker.getExtraInfo();
        layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        // Place details use a different collapsed height from the location panel.
        layout.setPanelHeight(getResources().getDimensionPixelSize(R.dimen.poi_panel_height));
        MapUtils.center(mapView,marker.getPosition());
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment == null){
            // The place comes from the Parcelable under "PlaceName" in the marker's extras, which
            // the highlight marker also carries.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_panel_content, PoiFragment.newInstance(extra.<PoiMarker>getParcelable("PlaceName")),TAG)
                    .commit();
        }else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_panel_content, PoiFragment.newInstance(extra.<PoiMarker>getParcelable("PlaceName")),TAG)
                    .commit();
        }
    }

    /**
     * Swaps the selection: clears any route and the old highlight, hides the tapped marker, shows
     * the previously selected one again unless it is the same marker, then draws a highlight at
     * the tapped position.
     */
    public void addMarker(Marker marker){
        if (routeOverlay != null){
            routeOverlay.removeFromMap();
        }
        if (this.marker != null){
            this.marker.remove();
        }
        if (marker != null){
            marker.setVisible(false);
        }
        if (this.point != null && this.point != marker){
            this.point.setVisible(true);
        }

        this.point = marker;
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.ic_mark_location);
        Bundle extra = new Bundle();
        // The highlight copies the tapped marker's extras and changes the tag to 999, so clicking
        // it shows details without calling addMarker again.
        extra.putAll(point.getExtraInfo());
        extra.putInt("tag",999);
        OverlayOptions option = new MarkerOptions()
                .position(marker.getPosition())
                .icon(bitmap)
                .extraInfo(extra)
                .flat(true)
                .zIndex(999);
        this.marker = (Marker)mapView.getMap().addOverlay(option);
    }

    @Override
    public void onMessageConfirm(int tag) {
        // Confirming the update message opens the update download.
        FragmentUtils.showUpdateDownload(MainActivity.this);

    }

    public void requestLocation(){
        progress.setVisibility(View.VISIBLE);
        // All overlays are cleared before asking for a new fix; the progress view is hidden by the
        // error branch of onReceiveLocation or by the handler's finally block.
        mapView.getMap().clear();
        locationClient.requestLocation();
    }

    public void markup(){
        // Takes the ids stored inside the visible rectangle from PointHelper and shows or removes
        // each matching marker by the map's current bounds; nothing happens before any places have
        // loaded or while the map has no rect.
        Pair<LatLng,LatLng> rect = MapUtils.getRect(mapView.getMap());
        if (markers.isEmpty() || rect == null){
            return;
        }
        HashSet<String> staIds = PointHelper.getInstance(BMapManager.getContext()).getStaIdsInRect(rect);
        LatLngBounds bounds = mapView.getMap().getMapStatus().bound;
        for (String id : staIds){
            PoiMarker poi = markers.get(id);
            // The selected place is skipped so it stays hidden under its highlight.
            if (poi.getMarker() != null && poi.getMarker().equals(point)){
                continue;
            }
            if (!bounds.contains(poi.getCoordinate())){
                poi.remove();
            }else {
                poi.add(mapView);
            }
        }
    }

    public void showDialog(){
        // Offers the map app's download page in a browser; cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您尚未安装百度地图或版本过低，点击确认进入下载页？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent browserIntent = new Intent("android.intent.action.VIEW",
                        Uri.parse("http://map.baidu.com/zt/qudao/map/html/index.html"));
                startActivity(browserIntent);
            }
        });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public void checkVersion(){
        // arg1 1 sends the reply to the version branch of the handler.
        requestVersionTask = new RequestTask(handler,1,
                new JSONObjectRequest(Servers.get(Servers.SERVICE) + "/service/apk/travel/latest"));
        requestVersionTask.start();
        // The usage report, with the telephony subscriber id as sn, is sent from a separate
        // thread; any failure, including a missing phone permission, is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
                    TextRequest requestTask = new TextRequest(Servers.get(Servers.SERVICE) + "/service/app/usage?sn=" + telephonyManager.getSubscriberId()
                    + "&type=1");
                    requestTask.execute();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * True only during the 2000 ms after a first back press with the panel not expanded.
     */
    boolean closeable = false;

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel; otherwise the first press arms closeable and
        // shows a hint, and a second press within 2000 ms closes the activity.
        if (layout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
            layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }else if (closeable){
            super.onBackPressed();
        }else {
            closeable = true;
            Toast.makeText(this,"再按一次退出程序",Toast.LENGTH_SHORT).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeable = false;
                }
            },2000);
        }
    }

    /**
     * Returns true only when an installed package has exactly this name; an empty or null list
     * gives false.
     */
    private boolean isAvailable(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                String packName = pInfo.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);
    }
}
