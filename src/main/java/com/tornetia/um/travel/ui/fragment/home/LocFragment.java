/*
 * Shows the weather panel for one coordinate passed in through newInstance's arguments.
 * onViewCreated starts three RequestTasks: live data from the SUN and CIMISS servers, and two
 * WEATHER services keyed by area id and station id. Each task reports to the shared handler, which
 * routes by task id to methods inherited from WeatherFragment and then hides that task's progress
 * view. onDestroyView cancels all three tasks together.
 */
package com.tornetia.um.travel.ui.fragment.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;
import com.tornetia.um.travel.R;
import com.tornetia.um.travel.core.Servers;
import com.tornetia.um.travel.map.MapUtils;
import com.tornetia.um.travel.request.JSONArrayRequest;
import com.tornetia.um.travel.request.JSONObjectRequest;
import com.tornetia.um.travel.request.RequestBase;
import com.tornetia.um.travel.request.RequestTask;
import com.tornetia.um.travel.request.ResponseEntry;
import com.tornetia.um.travel.ui.main.MainActivity;
import com.tornetia.um.travel.util.DateUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class LocFragment extends WeatherFragment {

	/**
	 * Ids 0, 1 and 2 given to these tasks in onViewCreated are the msg.arg1 values the handler
	 * switches on.
	 */
	RequestTask requestLiveTask;
	RequestTask requestWpTask;
	RequestTask requestSPCCTask;

	/**
	 * Ids 0 and 1 are processed only when msg.what is 1. Any exception from a cast or from parsing
	 * is printed, and the finally block hides that task's progress view either way, so each reply
	 * ends its spinner.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				default:
					break;
				case 0: {
					try {
						if (msg.what == 1) {
							// The coordinates are read again from the arguments, so these must
							// still hold the lat and lon keys written by newInstance.
							processLive((List) msg.obj, new LatLng(getArguments().getDouble("lat"), getArguments().getDouble
									("lon")));
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (liveProgress != null) {
							liveProgress.setVisibility(View.GONE);
						}
					}
					break;
				}
				case 1: {
					try {
						if (msg.what == 1) {
							JSONObject o = (JSONObject) ((ResponseEntry) msg.obj).getResponseBody();
							processWp(o);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (wpProgress != null) {
							wpProgress.setVisibility(View.GONE);
						}
					}
					break;
				}
				case 2: {
					try {
						JSONArray a = (JSONArray) ((ResponseEntry) msg.obj).getResponseBody();
						wpDAdapter.loadData(a);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (wpDProgress != null) {
							wpDProgress.setVisibility(View.GONE);
						}
					}
					break;
				}
			}
		}
	};

	/**
	 * onViewCreated and the handler read these five keys back, so a fragment built without this
	 * factory has no arguments to read.
	 */
	public static LocFragment newInstance(double lat, double lon, int areaId, String addr, String staId) {
		Bundle args = new Bundle();
		args.putDouble("lat", lat);
		args.putDouble("lon", lon);
		args.putInt("areaId", areaId);
		args.putString("addr", addr);
		args.putString("staId", staId);
		LocFragment fragment = new LocFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_loc_panel, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		double lat = getArguments().getDouble("lat");
		double lon = getArguments().getDouble("lon");
		LatLng latLng = new LatLng(lat, lon);
		// The two corners may come back in either order, so min and max are taken per axis to form
		// the box for the CIMISS query.
		LatLng[] latLngs = MapUtils.regionRange(latLng, MainActivity.RANGE);
		double minLat = Math.min(latLngs[0].latitude, latLngs[1].latitude);
		double maxLat = Math.max(latLngs[0].latitude, latLngs[1].latitude);
		double minLon = Math.min(latLngs[0].longitude, latLngs[1].longitude);
		double maxLon = Math.max(latLngs[0].longitude, latLngs[1].longitude);

		// Going back six minutes can also move the date: at 00:03 on the 5th, c becomes 23:57 on
		// the 4th, so the date parameter names the 4th.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, -6);

		// Locale.US keeps a dot as the decimal separator on any device locale, and %.4f rounds
		// 30.123456 to 30.1235. The times pattern ends in literal 0000, so its minutes and seconds
		// are always zero.
		requestLiveTask = new RequestTask(handler, 0, new RequestBase[]{
				new JSONObjectRequest(HttpUrl.parse(Servers.get(Servers.SUN) + "/service/sss").newBuilder()
						.addQueryParameter("date", String.format("%1$tY%1$tm%1$td", c))
						.addQueryParameter("lat", String.valueOf(lat))
						.addQueryParameter("lng", String.valueOf(lon)).build()),
				new JSONObjectRequest(HttpUrl.parse(Servers.get(Servers.CIMISS) + "?dataFormat=json").newBuilder()
					.addQueryParameter("interfaceId", "getSurfEleInRectByTime")
					.addQueryParameter("dataCode", "SURF_CHN_MUL_HOR")
					.addQueryParameter("elements",
							"Station_Name,Station_Id_C,Station_levl,Lat,Lon,Alti," +
									"TEM,TEM_Min,TEM_Max,RHU,PRS,PRE_1h,WIN_D_Avg_10mi,WIN_S_Avg_10mi,VIS,WEP_Now,Snow_Depth,GST")
					.addQueryParameter("minLat", String.format(Locale.US, "%.4f", minLat))
					.addQueryParameter("minLon", String.format(Locale.US, "%.4f", minLon))
					.addQueryParameter("maxLat", String.format(Locale.US, "%.4f", maxLat))
					.addQueryParameter("maxLon", String.format(Locale.US, "%.4f", maxLon))
					.addQueryParameter("times", DateUtils.formatGmtDate(c, "yyyyMMddHH0000"))
					.build(),
						RequestBase.URLType.CIMISS_TEXT)
		});
		requestLiveTask.start();

		requestWpTask = new RequestTask(handler, 1, new RequestBase[]{
				new JSONObjectRequest(HttpUrl.parse(Servers.get(Servers.WEATHER) + "/service/wp/" + getArguments().getInt("areaId")).newBuilder()
						.build())
		});
		requestWpTask.start();

		requestSPCCTask = new RequestTask(handler, 2, new RequestBase[]{
				new JSONArrayRequest(HttpUrl.parse(Servers.get(Servers.WEATHER) + "/service/spcc").newBuilder()
						.addQueryParameter("staId", getArguments().getString("staId"))
						.build())
		});
		requestSPCCTask.start();
	}

	@Override
	public void onDestroyView() {
		// All three tasks are cancelled here because the handler writes into this panel's views.
		RequestTask.cancel(requestLiveTask, requestWpTask, requestSPCCTask);
		super.onDestroyView();
	}
}
