/*
 * Shows a weather panel and a photo gallery for one place, held in a parcelable PlaceName that is
 * kept across recreation through saved state. onViewCreated fills the labels, sizes the gallery,
 * and starts four RequestTasks: live data, a WEATHER service keyed by area id, the place's image
 * list, and a WEATHER service keyed by station id. Their replies meet in the shared handler, which
 * routes by task id. Image-list replies refill the ImageAdapter, whose pages load thumbnails
 * through an ImageFetcher built in onCreate. The gallery and the v1 and v2 views appear only while
 * the sliding panel is at least half open.
 */
package com.tornetia.um.travel.ui.fragment.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.tornetia.um.travel.R;
import com.tornetia.um.travel.core.Application;
import com.tornetia.um.travel.core.Servers;
import com.tornetia.um.travel.domain.FileAttr;
import com.tornetia.um.travel.domain.PlaceName;
import com.tornetia.um.travel.image.ImageCache;
import com.tornetia.um.travel.image.ImageFetcher;
import com.tornetia.um.travel.map.MapUtils;
import com.tornetia.um.travel.request.JSONArrayRequest;
import com.tornetia.um.travel.request.JSONObjectRequest;
import com.tornetia.um.travel.request.RequestBase;
import com.tornetia.um.travel.request.RequestTask;
import com.tornetia.um.travel.request.ResponseEntry;
import com.tornetia.um.travel.ui.FragmentContainer;
import com.tornetia.um.travel.ui.image.ImageDetailActivity;
import com.tornetia.um.travel.ui.main.MainActivity;
import com.tornetia.um.travel.util.DateUtils;
import com.tornetia.um.travel.util.StringUtils;
import com.tornetia.um.travel.ui.view.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class PoiFragment extends WeatherFragment implements View.OnClickListener {

	/**
	 * Every request URL, label and click action reads this object.
	 */
	PlaceName placeName;
	RequestTask requestLiveTask;
	RequestTask requestWpTask;
	RequestTask requestRFFCTask;
	RequestTask requestImageListTask;
	RequestTask requestSPCCTask;
	/**
	 * Created in onViewCreated and refilled by handler case 2.
	 */
	ImageAdapter adapter;
	TextView name;
	TextView addr;
	TextView detail;
	Button note;
	ImageButton phone;
	View container;
	ViewPager pager;
	TextView pagerIndicator;
	View pagerProgress;
	View v1, v2;
	ImageFetcher fetcher;

	/**
	 * Cases 0 to 3 match the ids given to the four tasks started in onViewCreated. Each case hides
	 * its progress view in finally, even when the reply could not be processed.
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
							processLive((List) msg.obj, new LatLng(placeName.getLat(), placeName.getLon()));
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
						JSONObject o = (JSONObject) ((ResponseEntry) msg.obj).getResponseBody();
						// If the reply has no items key, the current pages stay as they are, and
						// the progress view is still hidden.
						if (o.has("items")) {
							adapter.clear();
							JSONArray list = o.getJSONArray("items");
							for (int i = 0; i < list.length(); i++) {
								JSONObject b = list.getJSONObject(i);
								// A missing or mistyped key throws, which skips the notify and the
								// page reset below; the catch only prints the exception.
								adapter.addAttr(new FileAttr(b.getInt("id"), b.getString("name"), b.getLong("size"), b.getString("type")));
							}
							adapter.notifyDataSetChanged();
							// Returns to the first image of the new list without a scroll
							// animation.
							pager.setCurrentItem(0, false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (pagerProgress != null) {
							pagerProgress.setVisibility(View.GONE);
						}
					}
					break;
				}
				case 3: {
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
	 * Stored under the key PlaceName, which onCreate reads back on first creation.
	 */
	public static PoiFragment newInstance(Parcelable parcelable) {
		PoiFragment fragment = new PoiFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("PlaceName", parcelable);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After recreation, the saved copy written by onSaveInstanceState is used instead of the
		// arguments.
		if (savedInstanceState == null) {
			placeName = getArguments().getParcelable("PlaceName");
		} else {
			placeName = savedInstanceState.getParcelable("PlaceName");
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), Application.IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(getActivity(), 0.25f);
		// Thumbnails are requested at screen width by half that width. The cache params pass 0.25
		// as the memory cache share.
		fetcher = new ImageFetcher(getActivity(), width, width / 2);
		fetcher.setLoadingImage(R.drawable.empty_photo);
		fetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves placeName so onCreate can restore it after recreation.
		outState.putParcelable("PlaceName", placeName);
		super.onSaveInstanceState(outState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_poi_panel, container, false);
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		name = (TextView) view.findViewById(R.id.poi_name);
		addr = (TextView) view.findViewById(R.id.poi_addr);
		phone = (ImageButton) view.findViewById(R.id.poi_phone);
		phone.setOnClickListener(this);
		name.setText(placeName.getName());
		addr.setText(placeName.getAddress());
		this.container = view.findViewById(R.id.poi_pager_container);
		// The cast requires the container's parent to be a LinearLayout. The height is 9/16 of the
		// screen width; for example, 1080 px gives 9720 / 16 = 607 after integer division.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.container.getLayoutParams();
		int width = ViewUtils.getDisplayMetrics().widthPixels;
		params.height = width * 9 / 16;
		this.container.setLayoutParams(params);
		pager = (ViewPager) view.findViewById(R.id.poi_pager);
		// The hosting activity must implement OnTouchListener, or this cast throws.
		pager.setOnTouchListener((View.OnTouchListener) getActivity());
		pager.setAdapter(adapter = new ImageAdapter());
		pagerProgress = view.findViewById(R.id.poi_pager_progress);
		pagerIndicator = (TextView) view.findViewById(R.id.poi_pager_indicator);
		detail = (TextView) view.findViewById(R.id.poi_detail);
		detail.setOnClickListener(this);
		detail.setText(placeName.getDetail());
		v1 = view.findViewById(R.id.v1);
		v1.setVisibility(View.GONE);
		v2 = view.findViewById(R.id.v2);
		v2.setVisibility(View.GONE);

		// Route, navigation and note clicks go to the activity, which must implement
		// OnClickListener. For that reason, the note URL is carried as the button's tag.
		view.findViewById(R.id.poi_route).setOnClickListener((View.OnClickListener) getActivity());
		view.findViewById(R.id.poi_navigation).setOnClickListener((View.OnClickListener) getActivity());
		note = (Button) view.findViewById(R.id.poi_note);
		note.setOnClickListener((View.OnClickListener) getActivity());
		note.setTag(Servers.get(Servers.WEATHER) + "/service/note/" + placeName.getId());

		// Only type 2 sets the button's text and shows it; for any other type, its visibility
		// stays as the layout defines it.
		if (placeName.getType() == 2) {
			note.setText("旅游指南");
			note.setVisibility(View.VISIBLE);
		}

		// This is the same corner-ordering and six-minute step back as in LocFragment, applied to
		// the place's coordinates.
		LatLng[] latLngs = MapUtils.regionRange(new LatLng(placeName.getLat(), placeName.getLon()), MainActivity.RANGE);
		double minLat = Math.min(latLngs[0].latitude, latLngs[1].latitude);
		double maxLat = Math.max(latLngs[0].latitude, latLngs[1].latitude);
		double minLon = Math.min(latLngs[0].longitude, latLngs[1].longitude);
		double maxLon = Math.max(latLngs[0].longitude, latLngs[1].longitude);

		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, -6);

		requestLiveTask = new RequestTask(handler, 0, new RequestBase[]{
				new JSONObjectRequest(HttpUrl.parse(Servers.get(Servers.SUN) + "/service/sss").newBuilder()
						.addQueryParameter("date", String.format("%1$tY%1$tm%1$td", c))
						.addQueryParameter("lat", String.valueOf(placeName.getLat()))
						.addQueryParameter("lng", String.valueOf(placeName.getLon()))
						.build()),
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
				new JSONObjectRequest(HttpUrl.parse(Servers.get(Servers.WEATHER) + "/service/wp/" + placeName.getAreaId()).newBuilder().build())
		});
		requestWpTask.start();

		// Unlike the other tasks, this request is built from a plain string URL rather than an
		// HttpUrl.
		requestImageListTask = new RequestTask(handler, 2, new RequestBase[]{
				new JSONObjectRequest(Servers.get(Servers.WEATHER) + "/service/placename/image/list/" + placeName.getId())
		});
		requestImageListTask.start();

		requestSPCCTask = new RequestTask(handler, 3, new RequestBase[]{
				new JSONArrayRequest(HttpUrl.parse(Servers.get(Servers.WEATHER) + "/service/spcc").newBuilder()
						.addQueryParameter("staId", placeName.getStaId())
						.build())
		});
		requestSPCCTask.start();
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		super.onPanelSlide(panel, slideOffset);
		// Hides the gallery, v1 and v2 below half open, matching the GONE state set in
		// onViewCreated. They show at exactly 0.5 and above.
		if (slideOffset >= 0.5) {
			container.setVisibility(View.VISIBLE);
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.VISIBLE);
		} else {
			container.setVisibility(View.GONE);
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
			case R.id.poi_phone:
				// An empty phone number shows a toast; any other value opens the dialer with a
				// tel: URI, without placing the call.
				if (StringUtils.isEmpty(placeName.getPhone())) {
					Toast.makeText(getContext(), "未提供电话号码", Toast.LENGTH_SHORT).show();
				} else {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + placeName.getPhone())));
				}
				break;
			case R.id.poi_detail:
				// The brief opens only when the detail text runs to two or more lines. Its key is
				// placeName with a lower-case p, unlike the PlaceName key used for this fragment's
				// own arguments.
				if (detail.getLineCount() >= 2) {
					Bundle args = new Bundle();
					args.putParcelable("placeName", placeName);
					FragmentContainer.startActivity(getActivity(), BriefFragment.class, args);
				}
				break;
		}
	}

	@Override
	public void onDestroyView() {
		// The tasks are cancelled here because the handler writes into this panel's views and the
		// adapter.
		RequestTask.cancel(requestLiveTask, requestWpTask, requestRFFCTask, requestSPCCTask, requestImageListTask);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// The fetcher is created in onCreate, so its cache is cleared here rather than in
		// onDestroyView.
		fetcher.clearCache();
		super.onDestroy();
	}

	/**
	 * Keeps one FileAttr per gallery page, in the order they were added, and builds each page as a
	 * bare ImageView.
	 */
	public class ImageAdapter extends PagerAdapter {

		List<FileAttr> attrs = new ArrayList<>();

		/**
		 * Notifies at once, so the pager drops its pages and the indicator shows 0 before new
		 * items are added.
		 */
		public void clear() {
			attrs.clear();
			notifyDataSetChanged();
		}

		/**
		 * Does not notify; the caller must call notifyDataSetChanged after the last add, as
		 * handler case 2 does.
		 */
		public void addAttr(FileAttr attr) {
			attrs.add(attr);
		}

		@Override
		public Object instantiateItem(ViewGroup collection, final int position) {
			ImageView v = new ImageView(getContext());
			v.setScaleType(ImageView.ScaleType.CENTER_CROP);
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The URL list is built at click time from every current attr, so the viewer
					// gets the full gallery and opens at this page's position.
					List<String> urls = new ArrayList<>();
					for (FileAttr attr : attrs) {
						urls.add(String.format("%s/service/placename/image/viewer?recId=%d&imageId=%d&type=%s",
								Servers.get(Servers.WEATHER), placeName.getId(), attr.getId(), attr.getType()));
					}
					Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
					intent.putExtra("extra_image", position);
					intent.putExtra("urls", urls.toArray(new String[0]));
					startActivity(intent);
				}
			});
			FileAttr attr = attrs.get(position);
			// Thumbnails use a separate viewer path that carries no type parameter, while full
			// images pass the attr's type.
			fetcher.loadImage(String.format("%s/service/placename/image/thumb/viewer?recId=%d&imageId=%d", Servers.get(Servers.WEATHER),
					placeName.getId(), attr.getId()), v);
			collection.addView(v);
			return v;
		}

		@Override
		public int getCount() {
			return attrs.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key returned by instantiateItem is the ImageView itself, so a page matches only
			// its own view.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((View) view);
		}

		@Override
		public int getItemPosition(Object o) {
			// Returning POSITION_NONE makes the pager destroy and rebuild every page on each
			// notify, so a reloaded list never keeps old images.
			return POSITION_NONE;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Updates the indicator with the page count on every notify, including the 0 shown
			// right after clear.
			pagerIndicator.setText(String.format("共%d张图片", getCount()));
		}
	}
}
