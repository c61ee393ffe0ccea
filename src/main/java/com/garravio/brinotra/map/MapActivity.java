/*
 * Reads the map request from the launching Intent and hosts one of two map fragments in
 * R.id.map_frame. ReleaseConfig.isOldMap picks between the older MapFragment, configured through
 * its constructor and setters, and MapFragmentV2, configured through an argument Bundle. When
 * service_path is set, the start and stop points are parsed from saved strings first, and the
 * start point's floor and a fixed type replace the Intent values. Back key presses go to whichever
 * fragment the same check selects, and on destroy Bluetooth is switched off if isOpenedBT was set.
 */
package com.garravio.brinotra.map;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.util.Common;

/**
 * 地图Fragment的容器
 * 这里是地图相关功能的入口
 */
public class MapActivity extends BaseFragmentActivity {

	private FragmentTransaction ft;
	private MapFragment mMapFragment;
	private MapFragmentV2 mMapFragmentV2;
	
	private String mid;
	private String fid = "0";
	private int sid;
	private MallConfig mMallConfig;
	private int mType = -1;
	private String floorname = "";
	private String strShopName = "";
	private boolean mServicePath = false;
	private MapPoint mStartPoint = null;
	private MapPoint mStopPoint = null;
	private int firstChoose = 0;
	private boolean choosePoint = false;
	private boolean isStart = false;
	private boolean isEnd = false;
	
	BluetoothAdapter mBlueAdapter ;
	private boolean isOpenedBT = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);
		Intent intent = getIntent();
		mMallConfig = new MallConfigDB(this).getMallConfig();
		sid = intent.getIntExtra("sid", 0);
		fid = intent.getStringExtra("floor");
		mType = intent.getIntExtra("choose_type",-1);
		mServicePath = intent.getBooleanExtra("service_path", false);
		choosePoint = intent.getBooleanExtra("choosePoint", false);
		isStart = intent.getBooleanExtra("isStart", false);
		isEnd = intent.getBooleanExtra("isEnd", false);
		mid = Common.getMid(this);
		firstChoose = intent.getIntExtra("first_choose", 3);
		Common.println("MapActivity--firstChoose: "+firstChoose);
		// With a service path, fid comes from the start point rather than the Intent. Otherwise a
		// missing or empty floor falls back to "0".
		if(mServicePath){
			String startS = intent.getStringExtra("start_point");
			String endS = intent.getStringExtra("stop_point");
			startForNavigation(startS,endS);
		}else{
			if(TextUtils.isEmpty(fid)){
				fid = "0";
			}
		}
		floorname = intent.getStringExtra("floorname");
		strShopName = intent.getStringExtra("strShopName");
		// Both fragments are created, so neither field is null in onKeyDown. The old-map branch
		// then replaces mMapFragment with a configured instance.
		mMapFragment = new MapFragment();
		mMapFragmentV2 = new MapFragmentV2();
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		//使用老版地图时显示MapFragment，否则显示MapFragmentV2
		if(ReleaseConfig.isOldMap(this)){
			mMapFragment = new MapFragment(mid, sid, fid, mType, true);
			mMapFragment.setFloorName(floorname);
			mMapFragment.setStartType(mType);
			mMapFragment.setFirstChoose(firstChoose);
			if(mServicePath){
				mMapFragment.setNavigationPoint(mStartPoint, mStopPoint);
				mMapFragment.requestPath(mStartPoint, mStopPoint);
			}
			ft.replace(R.id.map_frame, mMapFragment, "map_fragment");
			
		}else{
			Bundle bundle = new Bundle();
			bundle.putString("mid", mid);
			bundle.putString("fid", fid);
			bundle.putInt("sid", sid);
			bundle.putInt("mType", mType);
			bundle.putBoolean("isShowBack", true);
			bundle.putBoolean("choosePoint", choosePoint);
			bundle.putBoolean("isEnd", isEnd);
			bundle.putBoolean("isStart",isStart);
			if(mServicePath){
				// The two points are set only by startForNavigation, which ran earlier under the
				// same flag, so they are non-null here.
				bundle.putString("start_point", mStartPoint.asSaveString());
				bundle.putString("stop_point", mStopPoint.asSaveString());
			}
			mMapFragmentV2.setArguments(bundle);
			ft.replace(R.id.map_frame, mMapFragmentV2, "map_fragment");
		}
		// The transaction commits even if the activity state was already saved, at the risk of
		// being lost on restore.
		ft.commitAllowingStateLoss();
	}

	/**
	 * 显示路径规划地图的准备工作
	 * 设置起点与终点
	 * @param startS
	 * @param endS
	 */
	private void startForNavigation(String startS, String endS) {
		// The floor follows the start point, and mType becomes 4, which the fragment later
		// receives as its type.
		mStartPoint = new MapPoint(startS);
		mStopPoint = new MapPoint(endS);
		fid = mStartPoint.getFid();
		mType = 4;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The fragment's onBackDown result decides whether the key is consumed. The fragment
			// is picked by the same isOldMap check as in onCreate, so the two must agree.
			return ReleaseConfig.isOldMap(this)?mMapFragment.onBackDown():mMapFragmentV2.onBackDown();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Bluetooth is turned off only when isOpenedBT shows this activity switched it on.
		closeBluetooth();
		super.onDestroy();
	}
	
	private void isSupportBeacons(){
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		boolean supportBeacons = false;
		// Beacons need API level JELLY_BEAN_MR2 or later, and the mall config must also enable
		// indoor location.
		if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			supportBeacons = true;
		}
		boolean isSupportBeacons = isIndoorLocationSupported() && supportBeacons;
		if(isSupportBeacons){
			mBlueAdapter = BluetoothAdapter.getDefaultAdapter();
			if (!mBlueAdapter.isEnabled()) {
				//强制开启蓝牙,然后退出时关闭
				isOpenedBT = true;
				mBlueAdapter.enable();
			}
		}
	}
	
	private boolean isIndoorLocationSupported(){
		return mMallConfig.getIndoorLocation();
	}
	
	private void closeBluetooth(){
		if(isOpenedBT){
			mBlueAdapter.disable();
		}
	}
}
