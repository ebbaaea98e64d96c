/*
 * Static helpers for the Baidu location and map SDKs: configuring a location client, preparing a
 * MapView once, moving the camera, and turning coordinates, screen corners and address parts into
 * bounds or text. initMap copies a theme asset into external storage on first run, sets zoom
 * limits and gestures, then animates to defaultCentp at zoom 14. Each center or zoom call
 * afterwards builds a fresh MapStatus and animates to it, so calls made in quick succession each
 * queue their own animation. defaultCentp is the only shared state.
 */
package com.tornetia.um.travel.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.tornetia.um.travel.ui.view.ViewUtils;
import com.tornetia.um.travel.util.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class MapUtils {
	
	/**
	 * Public and non-final, so any caller can reassign it; initMap reads it each time it runs.
	 */
	public static LatLng defaultCentp = new LatLng(43.833430, 87.604342);
	
	/**
	 * 新建一个Client,不初始化location
	 * @param context
	 * @param scanSpan 定位请求的间隔
	 * @return
	 */
	public static LocationClient newLocationClient(Context context, int scanSpan) {
		// The client is only configured here, not started; the caller must register listeners and
		// start it, and results come back in the bd09ll system used by the map.
		LocationClient mLocationClient = new LocationClient(context); 
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving); //设置定位模式，高精度，低功耗，仅设备
		option.setScanSpan(scanSpan); //设置发起定位请求的间隔
		option.setCoorType("bd09ll"); //设置返回的定位结果坐标系
		option.setOpenGps(true); //设置是否使用gps
		option.setIsNeedAltitude(true); //设置是否需要海拔高度
		option.setIsNeedAddress(true); //设置是否需要地址信息
		option.setEnableSimulateGps(false); //设置是否需要过滤gps仿真结果
		option.setIgnoreKillProcess(false); //设置是否在stop的时候杀死定位进程
		option.SetIgnoreCacheException(false); //设置是否收集Crash信息
		option.setIsNeedLocationDescribe(true); //设置是否需要位置描述信息
		option.setProdName("QXInfo"); //设置发起定位请求的产品名称
		mLocationClient.setLocOption(option);
		return mLocationClient;
	}
	
	public static void initMap(MapView mapView, float zoomLevelMin) {
		
		// 打开地图比例尺控件
		mapView.showScaleControl(true);
		// 不显示缩放控件
		mapView.showZoomControls(false);
		
		// 将assets中的地图主题文件复制到外部存储
		File external = new File(Environment.getExternalStorageDirectory(), "com.tornetia.um.travel");
		// The mkdirs result is not checked; if it fails, the later write throws inside the try
		// block and is only printed.
		if (!external.exists()) {
			external.mkdirs();
		}
		String theme = "THEME_REFRESH_BLUE";
		File localThemeFile = new File(external, theme);
		// Copied only when absent, so an existing file, even one left partial by an earlier failed
		// write, is never replaced.
		if (!localThemeFile.exists()) {
			BufferedReader br = null;
			BufferedWriter bw = null;
			try {
				br = new BufferedReader(new InputStreamReader(mapView.getContext().getAssets().open("map/" + theme), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line = null;
				// readLine drops line terminators and the lines are joined with nothing between
				// them, so the copy has no newlines.
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(localThemeFile)));
				bw.write(new String(sb));
				bw.flush();
			} catch (IOException e) {
				// Failures are only logged; initMap goes on to configure the map either way.
				e.printStackTrace();
			} finally {
				// Each stream is closed in its own try so an error closing the reader still lets
				// the writer close.
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bw != null) {
					try {
						bw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// The upper zoom bound is fixed at 21; zoomLevelMin is the caller's lower bound.
		mapView.getMap().setMaxAndMinZoomLevel(21, zoomLevelMin);
		
		// 显示地图标注
		mapView.getMap().showMapPoi(true);
		
		// 允许拖动，缩放，禁止旋转
		UiSettings mapSetting = mapView.getMap().getUiSettings();
		mapSetting.setCompassEnabled(false); // 不显示指南针
		mapSetting.setRotateGesturesEnabled(false); // 禁止旋转
		mapSetting.setOverlookingGesturesEnabled(false); // 禁止拖动改变地图俯视角
		mapSetting.setScrollGesturesEnabled(true); // 启用拖拽
		mapSetting.setZoomGesturesEnabled(true); // 启用缩放
		
		// Ending with an animation to the default centre means a repeated initMap call also resets
		// the view.
		centerAndZoom(mapView, MapUtils.defaultCentp, 14);
		
	}
	
	public static void center(MapView mapView, BDLocation location) {
		// A null location is ignored and the map stays where it is.
		if (location != null) {
			MapUtils.center(mapView, new LatLng(location.getLatitude(), location.getLongitude()));
		}
	}
	
	public static void center(MapView mapView, LatLng centp) {
		MapStatus mapStatus = new MapStatus.Builder().target(centp).build();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
		mapView.getMap().animateMapStatus(mapStatusUpdate);
	}
	
	public static void zoom(MapView mapView, float zoom) {
		// Reuses the current centre as the target so only the zoom changes.
		MapStatus preMapStatus = mapView.getMap().getMapStatus();
		MapStatus mapStatus = new MapStatus.Builder().target(preMapStatus.target).zoom(zoom).build();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
		mapView.getMap().animateMapStatus(mapStatusUpdate);
	}
	
	public static void centerAndZoom(MapView mapView, BDLocation location, float zoom) {
		if (location != null) {
			centerAndZoom(mapView, new LatLng(location.getLatitude(), location.getLongitude()), zoom);
		}
	}
	
	public static void centerAndZoom(MapView mapView, LatLng centp, float zoom) {
		MapStatus mapStatus = new MapStatus.Builder().target(centp).zoom(zoom).build();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
		mapView.getMap().animateMapStatus(mapStatusUpdate);
	}

	/**
	 * 将radius公里转换成2个经纬度坐标
	 * 
	 * @return 返回LatLng[]
	 */
	public static LatLng[] regionRange(LatLng point, int radius) {
		double latitude = point.latitude;
		double longitude = point.longitude;
		// The east-west radius is taken as 6300 times cos(latitude), scaled by a further 0.7,
		// which widens the longitude span; near the poles cos tends to zero and the span grows
		// without bound.
		double dpmLatitude = 6300 * Math.cos(Math.toRadians(latitude)) * 0.7;
		// 180 * radius is computed as int before the division by a double; for radius 10 at
		// latitude 43.83 the latitude offset is 1800 / (π·6300) ≈ 0.0909°, and with dpmLatitude ≈
		// 3180 the longitude offset is about 0.180°.
		double minLatitude = latitude - 180 * radius / (Math.PI * 6300);
		double minLongitude = longitude - 180 * radius / (Math.PI * dpmLatitude);
		double maxLatitude = latitude + 180 * radius / (Math.PI * 6300);
		double maxLongitude = longitude + 180 * radius / (Math.PI * dpmLatitude);
		 // Element 0 is the south-west corner, element 1 the north-east corner.
		 return new LatLng[]{new LatLng(minLatitude, minLongitude), new LatLng(maxLatitude, maxLongitude)};
	 }
	
	public static String buildAddress(Address address){
		StringBuffer buffer = new StringBuffer();			
		// Parts are concatenated with no separator, and each null part is simply skipped.
		if(address.province != null) { //province information.
			buffer.append(address.province);
		}
		// The city is added only when province is also present.
		if(address.province != null 
				&& address.city != null){
			// For the four municipalities the province and city names repeat, so the city is left
			// out; a province and city both containing 北京 yield the name once.
			if (!(address.province.contains("北京") && address.city.contains("北京"))
					&& !(address.province.contains("上海") && address.city.contains("上海"))
					&& !(address.province.contains("天津") && address.city.contains("天津"))
					&& !(address.province.contains("重庆") && address.city.contains("重庆"))) {
				buffer.append(address.city);
			}
		}
		if(address.district != null) {
			buffer.append(address.district);
		}
		if(address.street != null) {
			buffer.append(address.street);
		}
		if(address.streetNumber != null) {
			buffer.append(address.streetNumber);
		}
		return new String(buffer);
	}
	
	public static Pair<LatLng, LatLng> getRect(BaiduMap aMap) {
		LatLng leftTop = null;
		LatLng rightBottom = null;
        Projection projection = aMap.getProjection();
        if (projection != null) {
           
        	// Returns null when the map has no projection yet; otherwise the screen's top-left and
        	// bottom-right corners as coordinates.
        	leftTop = projection.fromScreenLocation(new Point(0, 0));
        	DisplayMetrics dm = ViewUtils.getDisplayMetrics();
        	// Uses the full display size, not the MapView's size, so this corner matches the view
        	// only when the map fills the screen.
        	rightBottom = projection.fromScreenLocation(new Point(dm.widthPixels, dm.heightPixels));
        }
        return projection != null ? new Pair<LatLng, LatLng>(leftTop,  rightBottom) : null;
	}
	
	
}
