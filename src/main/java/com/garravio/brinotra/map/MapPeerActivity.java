/*
 * Shows nearby peers on the indoor map and refreshes them every 30 seconds. A background thread
 * posts MSG_PEER_REQUEST to a handler built on the UI thread for as long as isRunning stays true.
 * Each message requests one location fix and one peer list. The fix draws this device and stores
 * its fid. Up to six peer positions are written into truePoints and drawn with the matching colour
 * from iconIds and the last stored fid.
 */
package com.garravio.brinotra.map;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivono.sdk.bean.LocationInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapPeerActivity extends BaseFragmentActivity {
	private MapPeerFragment mFragment;
	private FragmentTransaction ft;

	private Handler mHandle = null;

	private Thread mThread = null;
	private boolean isRunning = false;
	/**
	 * Floor id passed along with the peer points. It is "0" until a fix arrives and is emptied
	 * when an indoor fix has no info.
	 */
	private String fid="0";
	private String mid="0";

	private static final int MSG_PEER_REQUEST = 0x4D2;
	/**
	 * 30 000 ms between requests; the first is posted as soon as the thread starts.
	 */
	private static final int DELAY_TIME = 30 * 1000;

	private static int[] iconIds = null;
	private static PointF[] truePoints = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mid=Common.getMid(this);
		// Seven slots: the peer loop below writes indices 0 to 5, one icon each, and the last slot
		// stays (0,0) to end the list. This device's position is drawn apart.
		iconIds = new int[7];
		truePoints= new PointF[7];
		setContentView(R.layout.map_activity);
		mFragment = new MapPeerFragment(mid,true);
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		ft.replace(R.id.map_frame, mFragment, "map_fragment");
		ft.commitAllowingStateLoss();
		iconIds[0] = R.drawable.ic_peer_blue;
		iconIds[1] = R.drawable.ic_peer_red;
		iconIds[2] = R.drawable.ic_peer_purple;
		iconIds[3] = R.drawable.ic_peer_grey;
		iconIds[4] = R.drawable.ic_peer_green;
		iconIds[5] = R.drawable.ic_peer_orange;

		mHandle = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case MSG_PEER_REQUEST:
					getLocation();
					getPeerData();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		};

		startThread();
	}

	// Posts a peer refresh request every DELAY_TIME ms while the activity is alive
	private void startThread() {
		mThread = new Thread() {

			@Override
			public void run() {
				// isRunning is checked only between sleeps, so after onDestroy the thread may wait
				// up to DELAY_TIME before it exits.
				while (isRunning) {
					Message msg = Message.obtain();
					msg.what = MSG_PEER_REQUEST;

					mHandle.sendMessage(msg);
					try {
						Thread.sleep(DELAY_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				super.run();
			}
		};
		isRunning = true;
		mThread.start();
	}

	private void drawPeer(PointF[] pt,int[] resIds,String fid) {

		if (mFragment != null) {
			mFragment.drawPeer(pt,resIds,fid);
		}
	}

	@Override
	protected void onDestroy() {
		isRunning = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The fragment's onBackDown decides whether Back counts as handled; the activity's
			// default handling is not run for this key.
			return mFragment.onBackDown();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops location updates on the first callback. Only indoor results act: a non-null fix draws
	 * this device with arrow_2x and stores its fid, while a null one empties fid and shows a
	 * toast.
	 */
	private void getLocation() {
		SingleLocation.getInstance(MapPeerActivity.this).requestLocation(new SingleLocation.SingleLocationListener()
		{
			

			@Override
			public void onSingleLocationLocation(boolean isIndoor,
					LocationInfo info) {
				SingleLocation.getInstance(getApplicationContext()).stopLocation();
				if (isIndoor){

					PointF ptF=new PointF();
					if (info != null ) {
						ptF.x = (float) info.getX();
						ptF.y =(float) info.getY();
						fid=String.valueOf(info.getFid());
						mFragment.drawLocation(ptF, R.drawable.arrow_2x,fid);
						System.out.println("devtag - location: "+ String.valueOf(ptF)+" fid:"+fid);
					} else {
						ptF.x = 0;
						ptF.y = 0;
						fid="";
						Common.println("定位失败");
						Toast.makeText(getApplicationContext(),R.string.map_peer_activity_loc_failed,Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * A reply succeeds only when m is 1, and its d array must then exist, or the JSONException is
	 * printed and nothing is drawn. Points are cleared, then at most six entries are copied: with
	 * nine entries only the first six appear. A missing x or y becomes -1.
	 */
	private void getPeerData() {
		HashMap<String, String> params = new HashMap<String, String>();
		WebAPI.getInstance(getApplicationContext()).requestPost(
				Constant.SHLF_GET_PEER_LOC_LIST, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						try {
							JSONObject j=new JSONObject(result);

							if(j.optInt("m", -1)==1){
								JSONArray jArray=j.getJSONArray("d");
								if (jArray != null) {
									clearPeerData();
									int len = jArray.length();
									if (len > 6) {
										len = 6;
									}
									for (int i = 0; i < len; i++) {
										JSONObject jObj = jArray
												.getJSONObject(i);
										double x = jObj.optDouble("x", -1);
										double y = jObj.optDouble("y", -1);
										PointF pt=new PointF();
										pt.x=(float) x;
										pt.y=(float) y;
										truePoints[i] = pt;
									}
									drawPeer(truePoints,iconIds,fid);
								}
							}else {

								Toast.makeText(getApplicationContext(),
										R.string.map_peer_activity_get_peer_failed,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError err) {
						System.out.println("devtag - peer - err: "+ err.getMessage());
						Toast.makeText(
								getApplicationContext(),
								R.string.map_peer_activity_get_peer_failed,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void clearPeerData() {
		if (truePoints != null) {
			// 清成(0,0)：MapView.drawPeer 遇到(0,0)即结束
			for (int i = 0; i < truePoints.length; i++) {
				truePoints[i] = new PointF();
			}
		}
	}
}
