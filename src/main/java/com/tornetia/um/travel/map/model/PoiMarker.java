/*
 * Pairs a place record with its map marker, icon and a distance used for ordering. add draws the
 * marker only while the object is flagged as removed, and remove takes it off the map and recycles
 * the icon, so the two calls alternate. A new object starts flagged as removed so the first add
 * shows it. compareTo orders by distance, nearest first when sorted.
 */
package com.tornetia.um.travel.map.model;

import android.os.Bundle;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.tornetia.um.travel.R;
import com.tornetia.um.travel.domain.PlaceName;

public class PoiMarker extends PlaceName implements Comparable<PoiMarker> {
	
	private Marker marker;
	private boolean removed;
	
	private double distance;
	
	private BitmapDescriptor bitmap;
	
	public PoiMarker(Integer id, String name, String address, String phone,
			String detail, Double lat, Double lon, Integer areaId,
			String staId, Integer type, String tag) {
		super(id, name, address, phone, detail, lat, lon, areaId, staId,
				type, tag);
		// Starts flagged as removed so that the first add call is not skipped.
		this.removed = true;
	}

	public Marker getMarker() {
		return marker;
	}

	public synchronized void remove() {
		
		// The flag is set before touching the marker, so a later add redraws even if removal
		// throws; exceptions are only printed.
		removed = true;
		try {
			if (marker != null) {
				marker.remove();
			}
			recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setVisible(boolean visibility) {
		
		// Requires add or setMarker to have run first, since marker is null before that.
		marker.setVisible(visibility);
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public double getDistance() {
		return this.distance;
	}
	
	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
		}
	}
	
	public void add(MapView mapView) {
		if (!removed) {
			return;
		}
		Bundle b = new Bundle();
		// The marker carries this place under key PlaceName, with tag 1, so it can be read back
		// from the marker's extra info.
		b.putParcelable("PlaceName", this);
		b.putInt("tag", 1);
		int resMark = R.drawable.ic_mark_place;
		// Types 1 to 4 each pick their own icon; any other type keeps the generic place icon.
		switch (this.getType()) {
		case 1:
			resMark = R.drawable.ic_mark_agk;
			break;
		case 2:
			resMark = R.drawable.ic_mark_agn;
			break;
		case 3:
			resMark = R.drawable.ic_mark_ago;
			break;
		case 4:
			resMark = R.drawable.ic_mark_agl;
			break;
		default:
			break;
		}
		// Each add creates a new descriptor; the one held here is recycled by remove.
		bitmap = BitmapDescriptorFactory.fromResource(resMark);
		OverlayOptions option = new MarkerOptions().position(new LatLng(getLat(), getLon())).icon(bitmap).flat(true).extraInfo(b);
		this.setMarker((Marker) mapView.getMap().addOverlay(option));
	}

	public void setMarker(Marker marker) {
		// Storing a marker marks the object as shown, so add skips until remove is called.
		this.removed = false;
		this.marker = marker;
	}

	public LatLng getCoordinate() {
		return new LatLng(this.getLat(), this.getLon());
	}
	@Override
	public int compareTo(PoiMarker another) {
		
		// Ascending by distance, which is 0 until setDistance is called.
		return Double.compare(this.distance, another.distance);
	}

}
