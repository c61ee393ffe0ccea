/*
 * Shows several parking spots, passed in as a JSON array, as markers on a Baidu map; tapping one
 * opens the car-finding screen for that spot. getData parses the "data" extra into both jsonArray
 * and the CoorInfo list, so the two stay in the same order and a marker's index also selects its
 * JSON object. setupViews then builds the BaiduMapView with a marker click listener.
 * onActivityResult closes this screen when the started screen returns result code 200. Pause,
 * resume and destroy are forwarded to the map wrapper.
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
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.park.ParkGetCarMapActivityV3;
import com.garravio.brinotra.util.Common;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyParkNavActivityV2 extends BaseActivity implements View.OnClickListener {

    BitmapDescriptor imgParkIcon = BitmapDescriptorFactory.fromResource(R.drawable.ico_poi_pressed);

    private MapView mMapView;

    private View btnBack;
    private TextView btnNav;

    private TextView headerTitle;

    private ImageButton btnLocal;

    private BaiduMapView baiduMapView;

    private ArrayList<CoorInfo> coorInfo = new ArrayList<CoorInfo>();

    /**
     * Parsed "data" extra, kept so the marker click listener can look up a spot's raw fields by
     * index; it stays null if parsing fails.
     */
    private JSONArray jsonArray = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.park_nav);

        getData();

        setupViews();

    }

    /**
     * 得到传递过来的数据
     */
    private void getData() {
        String data = this.getIntent().getStringExtra("data");
        try {
            // A malformed extra makes the constructor throw JSONException; it is only printed,
            // leaving coorInfo empty and the map without markers.
            jsonArray = new JSONArray(data);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);

                // optDouble gives NaN for a missing lat or lng, and the label appends two spaces
                // and an arrow, so "n" of "B2" is shown as "B2  >" and a missing "n" as "  >".
                coorInfo.add(new CoorInfo(jsonObject.optDouble("lat"), jsonObject.optDouble("lng"),
                        jsonObject.optString("n") + "  >", imgParkIcon));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void setupViews() {
        mMapView = (MapView) findViewById(R.id.bmapsView);
        btnLocal = (ImageButton) findViewById(R.id.park_nav_btnlocal);


        btnBack = findViewById(R.id.new_back);
        btnNav = (TextView) findViewById(R.id.right_text);
        findViewById(R.id.new_share).setVisibility(View.VISIBLE);
        ImageView mNews = (ImageView)findViewById(R.id.right_img);
        mNews.setVisibility(View.GONE);
        btnNav.setText(R.string.my_park_nav_activity_v2_nav);
        btnNav.setVisibility(View.VISIBLE);
        headerTitle = (TextView) findViewById(R.id.text);
        headerTitle.setText(R.string.my_park_nav_activity_v2_drive_line);

        // 初始化地图
        baiduMapView = new BaiduMapView(this, mMapView, coorInfo);
        // The listener reads an "index" int from the marker's extra bundle and uses it as a
        // position in jsonArray; getData filled coorInfo and jsonArray in one loop, so marker i
        // and JSON object i describe the same spot.
        baiduMapView.setupMap(new BaiduMapView.OnItemClickListerner() {

            @Override
            public void itemClick(Marker marker) {
                Bundle bundle = marker.getExtraInfo();

                // Linear scan to the matching index: for index 2, objects 0 and 1 are skipped, the
                // point is built from object 2, and the loop breaks.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);

                    Common.println("jsonObject:" + jsonObject);

                    if (i == bundle.getInt("index")) {

                        String pno = jsonObject.optString("pno");
                        String fid = jsonObject.optString("fid");
                        String floorName = jsonObject.optString("f");
                        // Coordinates are read as strings here and parsed to float for the
                        // MapPoint x and y.
                        String x = jsonObject.optString("lat");
                        String y = jsonObject.optString("lng");

                        MapPoint mp = new MapPoint();
                        mp.setName(pno);
                        mp.setFid(fid);
                        mp.setFloorName(floorName);
                        mp.setX(Float.parseFloat(x));
                        mp.setY(Float.parseFloat(y));
                        mp.setIndustry(getResources().getString(R.string.my_park_nav_activity_v2_parking));
                        mp.setAddr(getResources().getString(R.string.my_park_nav_activity_v2_unkown));

                        Intent intent = new Intent(MyParkNavActivityV2.this, ParkGetCarMapActivityV3.class);
                        intent.putExtra("start_point", mp.asSaveString());
                        // The same point is passed as both start and stop.
                        intent.putExtra("stop_point", mp.asSaveString());
                        // Request code 200; onActivityResult checks only the result code, not this
                        // request code.
                        startActivityForResult(intent, 200);

                        break;
                    }

                }

            }
        }, R.drawable.ic_map_popup);
        baiduMapView.getMyLocationAndNav(false);

        btnBack.setOnClickListener(this);
        btnNav.setOnClickListener(this);
        btnLocal.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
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
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.right_text) {
            baiduMapView.getNav();
        } else if (v.getId() == R.id.park_nav_btnlocal) {
            baiduMapView.moveToMyLocation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Common.println("resultCoderesultCoderesultCode:" + resultCode);

        // Only result code 200 from the started screen closes this one as well; any other code,
        // including a cancel, keeps the map open.
        if (resultCode == 200) {
            finish();
        }

    }
}
