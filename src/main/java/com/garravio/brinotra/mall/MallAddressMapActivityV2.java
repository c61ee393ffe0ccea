/*
 * Shows how to reach a destination: a Baidu map with one marker, then subway, bus and driving
 * directions inside a scroll view, and a button that starts navigation from the user's location.
 * onCreate reads every value from the intent, then calls getView, setupViews and
 * setOnClickListener in that order, because the last two use the views that getView looks up. The
 * tag extras choose which section the scroll view moves to when the window first changes focus. A
 * touch listener on the map's first child stops the scroll view from taking over drags on the map.
 */
package com.garravio.brinotra.mall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.map.BaiduMapView;
import com.garravio.brinotra.map.CoorInfo;
import com.garravio.brinotra.widget.header.Header;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;

public class MallAddressMapActivityV2 extends BaseActivity implements View.OnClickListener {
	BitmapDescriptor mMarkerImg = BitmapDescriptorFactory.fromResource(R.drawable.ic_poi_marker);
	private BaiduMapView baiduMapView;
	private MapView mMapView;
	private Header header;
	private double dLat, dLng;
	private String strTitle, subwayInfo, busInfo, drivingInfo, mapTag,busTag,swTag,driveTag;
	private ArrayList<CoorInfo> coorInfo = new ArrayList<CoorInfo>();
	private TextView arriveToDestination, subway, bus, driving,location;
	private Button navigation;
	private ScrollView scrollView;
	private LinearLayout busLayout,subwaylayout,driveLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_introduce_new_detial);
		Intent intent = getIntent();
		dLat = intent.getDoubleExtra("dLat", 0);
		dLng = intent.getDoubleExtra("dLng", 0);
		strTitle = intent.getStringExtra("title");
		subwayInfo = intent.getStringExtra("subway");
		busInfo = intent.getStringExtra("bus");
		drivingInfo = intent.getStringExtra("drive");
		// Only whether each tag is empty is checked; its content is never read.
		mapTag = intent.getStringExtra("map");
		busTag = intent.getStringExtra("bustag");
		swTag = intent.getStringExtra("swtag");
		driveTag = intent.getStringExtra("drtag");
		coorInfo.add(new CoorInfo(dLat, dLng, strTitle, mMarkerImg));
		getView();
		setupViews();
		setOnClickListener();
	}
	
	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
	}
	/**
	 * Counts focus changes so that the initial scroll runs once, on the first change, after layout
	 * has set the sections' getTop positions.
	 */
	int focusCount=0;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		focusCount++;
		if(focusCount==1){
			// These checks do not exclude each other, so a later smoothScrollTo replaces an
			// earlier target. For example, if both swTag and driveTag are set, the view ends at
			// driveLayout.
			if(!TextUtils.isEmpty(mapTag))
				scrollView.smoothScrollTo(0, mMapView.getTop()); 
			if(!TextUtils.isEmpty(swTag))
				scrollView.smoothScrollTo(0, subwaylayout.getTop());
			if(!TextUtils.isEmpty(busTag))
				scrollView.smoothScrollTo(0, busLayout.getTop());
			if(!TextUtils.isEmpty(driveTag))
				scrollView.smoothScrollTo(0, driveLayout.getTop());
		}
	}

	private void getView(){
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		header = (Header) findViewById(R.id.header);
		arriveToDestination = (TextView) findViewById(R.id.arrive_to_destination);
		navigation = (Button) findViewById(R.id.btn_navigation);
		bus = (TextView) findViewById(R.id.bus_info);
		driving = (TextView) findViewById(R.id.driving_info);
		subway = (TextView) findViewById(R.id.subway_info);
		subwaylayout= (LinearLayout) findViewById(R.id.subway);
		busLayout = (LinearLayout) findViewById(R.id.bus);
		driveLayout = (LinearLayout) findViewById(R.id.drive);
	}
	
	private void setOnClickListener(){
		header.setLeftClickListener(this);
		navigation.setOnClickListener(this);
		// The first child of the MapView is the surface that receives touches on the map.
		View view = mMapView.getChildAt(0);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a gesture is in progress the scroll view may not intercept it, so vertical
                // drags pan the map. On ACTION_UP interception is allowed again.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                	scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                	scrollView.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the event to the map, which still handles panning and
                // zooming.
                return false;
            }
        });
	}
	
	private void setupViews() {
		header.setHeaderText(R.string.mall_address_map_activity_v2_how_arrive);
		arriveToDestination.setText(strTitle);

		baiduMapView = new BaiduMapView(this, mMapView, coorInfo);
		baiduMapView.setupMap();
		
		// A missing extra gives null, and the TextView then shows empty text.
		subway.setText(subwayInfo);
		bus.setText(busInfo);
		driving.setText(drivingInfo);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_back:
			finish();
			break;
		case R.id.btn_navigation:
			baiduMapView.getMyLocationAndNav(true);
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// The map is destroyed before the marker bitmap is recycled.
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
