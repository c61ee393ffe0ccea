/*
 * Shows one mall location as a marker on a Baidu map, under a header with a back action and a
 * navigation action. onCreate reads latitude, longitude and title from the launching intent and
 * wraps them with the marker bitmap into a one-element CoorInfo list. setupViews hands that list
 * to BaiduMapView, and the activity's pause, resume and destroy callbacks are passed on to
 * BaiduMapView.
 */
package com.garravio.brinotra.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.map.BaiduMapView;
import com.garravio.brinotra.map.CoorInfo;
import com.garravio.brinotra.widget.header.Header;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;

public class MallAddressMapActivity extends BaseActivity implements View.OnClickListener {
	BitmapDescriptor mMarkerImg = BitmapDescriptorFactory.fromResource(R.drawable.ic_poi_marker);
	private BaiduMapView baiduMapView;
	private MapView mMapView;
	private Header header;
	private double dLat, dLng;
	private String strMallName;
	private ArrayList<CoorInfo> coorInfo = new ArrayList<CoorInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_addressmap);
		Intent intent = getIntent();
		// Missing extras default to 0, so an intent without coordinates builds the marker at
		// latitude 0, longitude 0.
		dLat = intent.getDoubleExtra("dLat", 0);
		dLng = intent.getDoubleExtra("dLng", 0);
		strMallName = intent.getStringExtra("title");
		coorInfo.add(new CoorInfo(dLat, dLng, strMallName,mMarkerImg));
		setupViews();
	}
	
	private void setupViews(){
		mMapView = (MapView) findViewById(R.id.bmapsView);
		header = (Header) findViewById(R.id.header);
		header.setHeaderText(R.string.mall_address_map_activity_map);
		header.setRightText(R.string.mall_address_map_activity_navigation);
		header.setLeftClickListener(this);
		header.setRightClickListener(this);
		
		// coorInfo must already hold the marker here, because it is passed in before setupMap
		// runs.
		baiduMapView = new BaiduMapView(this, mMapView, coorInfo);
		baiduMapView.setupMap();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_back:
			finish();
			break;
		// The navigation action in the header arrives with this id and asks BaiduMapView to locate
		// the user and navigate.
		case R.id.new_share:
			baiduMapView.getMyLocationAndNav(true);
			break;

		}
	}

	@Override
	protected void onDestroy() {
		// The map is torn down first, so the marker bitmap is recycled only after the map that
		// draws it is gone.
		baiduMapView.onDestroy();
		super.onDestroy();
		mMarkerImg.recycle();
	}

	@Override
	protected void onPause() {
		baiduMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		baiduMapView.onResume();
		super.onResume();
	}
}
