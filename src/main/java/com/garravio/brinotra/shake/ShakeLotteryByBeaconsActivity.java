/*
 * Runs a shake-to-win screen that compares a nearby beacon with a beacon list fetched from the
 * server. onCreate first requests that list, which keeps the first entry's uuid and the whole
 * array, then installs a shake listener. A shake turns Bluetooth on if needed, starts a beacon
 * scan, shows a progress dialog, plays a sound and vibrates; after 2000 ms the vibration stops,
 * shake detection resumes and the player is released. Scan results travel to mHandler as Messages,
 * where the uuid, major and minor pick which prize dialog appears.
 */
package com.garravio.brinotra.shake;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garravio.bledetector.BluetoothPushManager;
import com.garravio.bledetector.IBeacon;
import com.garravio.bledetector.IBeaconDetectedListener;
import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.media.Media;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.ShakeListener;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShakeLotteryByBeaconsActivity extends BaseActivity{
	
	private MediaPlayer mMediaPlayer;
	private ShakeListener mShakeUtil;
	private LoadingDialog scanDialog;
	private LoadingDialog mLoadingDialog;
	private BluetoothPushManager mBluetoothPushManager;
	/**
	 * The prize beacons' UUID, taken from the server's beacon list; the prize branches compare with it.
	 */
	private String uuid = "";
	/**
	 * Holds the server's beacon list; it stays null until getData gets a response with result code
	 * 1.
	 */
	private JSONArray jsonArray = null;
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// what 1 carries a detected beacon's uuid, major and minor; what 2 means the scan
			// reported no beacon.
			if(msg.what==1){
				Bundle data = msg.getData();
				Common.println("摇一摇："+data.toString());
				
				String mUuid = data.getString("uuid");
				int major = data.getInt("major");
				int minor = data.getInt("minor");
				
				// A prize needs the server uuid, compared ignoring case, and major 100; the minor
				// then selects the prize, so minor 28 gives prize three and minor 13 falls through
				// to the not-prize dialog. A shake before getData finishes compares against an
				// empty uuid and always ends there.
				if(mUuid.equalsIgnoreCase(uuid) && major==100 && minor==11){
					mLoadingDialog.alertDialog(ShakeLotteryByBeaconsActivity.this, getResources().getString(R.string.shake_lottery_by_beacons_activity_prize_one),
							getResources().getString(R.string.shake_lottery_by_beacons_activity_ok));
					
				}else if(mUuid.equalsIgnoreCase(uuid) && major==100 && minor==12){
					mLoadingDialog.alertDialog(ShakeLotteryByBeaconsActivity.this, getResources().getString(R.string.shake_lottery_by_beacons_activity_prize_two),
							getResources().getString(R.string.shake_lottery_by_beacons_activity_ok));
					
				}else if(mUuid.equalsIgnoreCase(uuid) && major==100 && minor==28){
					mLoadingDialog.alertDialog(ShakeLotteryByBeaconsActivity.this, getResources().getString(R.string.shake_lottery_by_beacons_activity_prize_three),
							getResources().getString(R.string.shake_lottery_by_beacons_activity_ok));
					
				}else if(mUuid.equalsIgnoreCase(uuid) && major==100 && minor==5){
					mLoadingDialog.alertDialog(ShakeLotteryByBeaconsActivity.this, getResources().getString(R.string.shake_lottery_by_beacons_activity_prize_four),
							getResources().getString(R.string.shake_lottery_by_beacons_activity_ok));
					
				}else{
					mLoadingDialog.alertDialog(ShakeLotteryByBeaconsActivity.this, getResources().getString(R.string.shake_lottery_by_beacons_activity_not_prize),
							getResources().getString(R.string.shake_lottery_by_beacons_activity_ok));
				}
				
			}else if(msg.what==2){
				mLoadingDialog.alertDialog(ShakeLotteryByBeaconsActivity.this, getResources().getString(R.string.shake_lottery_by_beacons_activity_no_scan),
						getResources().getString(R.string.shake_lottery_by_beacons_activity_ok));
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_lottery_by_beacons_activity);
		getData();
		initShake();
	}
	
	private void getData(){
		// Posts an empty parameter map; the request runs asynchronously, so uuid and jsonArray may
		// still be unset when the first shake comes in.
		WebAPI.getInstance(this).requestPost(Constant.GROUPON_BEACONS, new HashMap<String,String>(), 
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int m = CheckCallback.checkHttpResult(ShakeLotteryByBeaconsActivity.this, jsonObject);
					if(m==1){
						// Only the first entry's uuid is used for the prize checks, even when "d"
						// holds more beacons.
						jsonArray = jsonObject.optJSONArray("d");
						if(jsonArray != null && jsonArray.length()>0)
							uuid = jsonArray.optJSONObject(0).optString("uuid");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				
			}
		});
	}
	
	/**
	 * 初始化摇一摇的方法
	 * */
	private void initShake() {
		// Two separate dialogs: scanDialog shows scan progress and mLoadingDialog shows the
		// result.
		scanDialog=new LoadingDialog();
		mLoadingDialog=new LoadingDialog();
		mShakeUtil = new ShakeListener(this, new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				
				//检查蓝牙是否开启或者设备是否支持ble
				if(Common.whetherOrNotOpenBt()){
					
					//判断蓝牙的开关
					if(!Common.isBtOpen()){Common.openBt();}
					
					// The manager is fetched with the application context, so it does not hold
					// this activity.
					mBluetoothPushManager = BluetoothPushManager.getInstance(getApplicationContext());
					// 开始搜索蓝牙信号量
					mBluetoothPushManager.startBltLocThread(new IBeaconDetectedListener() {
						@Override
						public void onDataReceived(boolean isOK, IBeacon mIBeacon) {
							Message msg = new Message();
							// The progress dialog is dismissed before either outcome is reported,
							// so a failed scan also closes it.
							scanDialog.progressDialogDismiss();
							if(isOK){
								Common.println(mIBeacon.toString());
								Bundle data = new Bundle();
								data.putString("uuid", mIBeacon.getProximityUuid());
								data.putInt("major", mIBeacon.getMajor());
								data.putInt("minor", mIBeacon.getMinor());
								
								msg.setData(data);
								msg.what=1;
								mHandler.sendMessage(msg);
							}else{
								msg.what=2;
								mHandler.sendMessage(msg);
							}
						}
						
						@Override
						public void onDataListReceived(boolean isOK, ArrayList<IBeacon> list) {
							// Runs only when both the server list and the scan list are non-empty.
							// Each server entry is checked against each scanned beacon by
							// lowercased uuid and by the string forms of major and minor, so
							// server minor "11" equals scanned minor 11 but "011" does not.
							if(jsonArray != null && jsonArray.length()>0 && list != null && list.size()>0){
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.optJSONObject(i);
									String serverUUID = jsonObject.optString("uuid").toLowerCase();
									String serverMajor = jsonObject.optString("major").toLowerCase();
									String serverMinor = jsonObject.optString("minor").toLowerCase();
									for (int j = 0; j < list.size(); j++) {
										IBeacon iBeacon = list.get(j);
										String scanUUID = iBeacon.getProximityUuid().toLowerCase();
										String scanMajor = String.valueOf(iBeacon.getMajor()).toLowerCase();
										String scanMinor = String.valueOf(iBeacon.getMinor()).toLowerCase();
										if(serverUUID.equals(scanUUID)&&serverMajor.equals(scanMajor)&&serverMinor.equals(scanMinor)){
										}
									}
								}
							}
						}
					});
					//显示进度条
					scanDialog.progressDialogShow(ShakeLotteryByBeaconsActivity.this);
					//启动媒体播放
					mMediaPlayer = getMedia();
					// Failures in prepare or start are only logged, so the shake flow goes on
					// without sound.
					try {
						mMediaPlayer.prepare();
						mMediaPlayer.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Shake detection stays off until the delayed task turns it back on, so
					// shaking again during these 2000 ms starts no second scan.
					mShakeUtil.stop();
					mShakeUtil.startVibrato();
					//两秒后停止震动、恢复摇一摇监听并释放播放器
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mShakeUtil.cancelVibrato();
							mShakeUtil.start();
							// Nulling the field makes getMedia build a new player on the next
							// shake.
							if (mMediaPlayer != null) {
								mMediaPlayer.release();
								mMediaPlayer = null;
							}
						}
					}, 2000);
				}
			}
		});
	}
	
	/**
	 * 获取媒体播放器的方法
	 * */
	private MediaPlayer getMedia() {
		// Creates the player only when none is held; while the field is non-null every call
		// returns the same instance.
		if (mMediaPlayer == null) {
			mMediaPlayer = new Media().createLocalMp3(this);
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					mMediaPlayer.release();
				}
			});
		}
		return mMediaPlayer;
	}
	
	@Override
	protected void onDestroy() {
		// Removes the pending 2000 ms task and any queued scan messages, so none of them runs
		// after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		if (mShakeUtil != null) {
			mShakeUtil.stop();
			mShakeUtil.cancelVibrato();
		}
		// Releases a player that is still held if the activity closes inside the 2000 ms window.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}
	
}
