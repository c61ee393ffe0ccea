/*
 * Shows one parked-car position on a Baidu map and offers navigation to it. onCreate reads the
 * latitude and longitude extras and wraps them in a single CoorInfo marker. It binds the header
 * and buttons, and only then builds a BaiduMapView around the map view and that one-entry list.
 * The lifecycle callbacks forward pause, resume and destroy to that BaiduMapView, and the click
 * handler routes the header action to getNav and the locate button to moveToMyLocation.
 */
package com.garravio.brinotra.user.park;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.map.BaiduMapView;
import com.garravio.brinotra.map.CoorInfo;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;

public class MyParkNavActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Target coordinates taken from the "lat" and "lng" extras; a missing extra defaults to 0,
     * which would put the marker at latitude 0, longitude 0.
     */
    private double dParkLat, dParkLng;

    /**
     * Marker icon loaded once per activity instance and handed to the marker; it is recycled in
     * onDestroy.
     */
    BitmapDescriptor imgParkIcon = BitmapDescriptorFactory.fromResource(R.drawable.ico_poi_pressed);

    private MapView mMapView;

    private View btnBack;
    private TextView btnNav;

    private TextView headerTitle;

    private ImageButton btnLocal;

    private BaiduMapView baiduMapView;

    private ArrayList<CoorInfo> coorInfo = new ArrayList<CoorInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.park_nav);

        Intent it = getIntent();
        dParkLat = it.getDoubleExtra("lat", 0);
        dParkLng = it.getDoubleExtra("lng", 0);

        // The marker gets an empty title, so the list holds exactly one point: the parked
        // position.
        coorInfo.add(new CoorInfo(dParkLat, dParkLng, "", imgParkIcon));

        // Must run before the map is built, because it assigns mMapView, which BaiduMapView
        // receives on the next step.
        setupViews();

        // 初始化地图
        baiduMapView = new BaiduMapView(this, mMapView, coorInfo);
        baiduMapView.setupMap();
        baiduMapView.getMyLocationAndNav(false);
    }

    protected void setupViews() {
        mMapView = (MapView) findViewById(R.id.bmapsView);
        btnLocal = (ImageButton) findViewById(R.id.park_nav_btnlocal);


        btnBack = findViewById(R.id.new_back);
        btnNav = (TextView) findViewById(R.id.right_text);
        // Reuses the shared header: the share view is shown, the right image is hidden and the
        // right text becomes the navigation action.
        findViewById(R.id.new_share).setVisibility(View.VISIBLE);
        ImageView mNews = (ImageView)findViewById(R.id.right_img);
        mNews.setVisibility(View.GONE);
        btnNav.setText(R.string.my_park_nav_activity_nav);
        btnNav.setVisibility(View.VISIBLE);
        headerTitle = (TextView) findViewById(R.id.text);
        headerTitle.setText(R.string.my_park_nav_activity_drive_line);

        btnBack.setOnClickListener(this);
        btnNav.setOnClickListener(this);
        btnLocal.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        // The map wrapper is torn down first, and the icon it was given is released only after the
        // map is destroyed.
        baiduMapView.onDestroy();
        super.onDestroy();
        imgParkIcon.recycle();
    }

    @Override
    protected void onPause() {
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        baiduMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        baiduMapView.onResume();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id; clicks from any other id do nothing.
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.right_text) {
            baiduMapView.getNav();
        } else if (v.getId() == R.id.park_nav_btnlocal) {
            baiduMapView.moveToMyLocation();
        }
    }

}
