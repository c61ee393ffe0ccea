/*
 * Lists the user's parking records and routes a tapped record to the right find-car screen.
 * getMyParkLog fetches the list into mArrayList, which MyParkListAdapterV2 displays. The adapter's
 * click listener reads the record's JSON from the view tag and stores its "id" in plid. It then
 * opens a details or beacon screen directly, or calls getCarByNumberOfParkingSpaces, which fetches
 * the car's coordinates and opens the map screen. onActivityResult uses the same plid: result 200
 * on PARK_LIST_REFRESH stamps that record's "lt" with today, and result 1003 reopens the map
 * screen with the points it returns.
 */
package com.garravio.brinotra.user.park;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.ParkData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.park.ParkByBeaconsActivity;
import com.garravio.brinotra.park.ParkGetCarMapActivityV2;
import com.garravio.brinotra.user.action.UserActions.UserActionEnum;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 停车记录列表界面
 *
 */
public class MyParkListActivityV2 extends BaseActivity implements OnClickListener{
    private Header mHeader;
    private LoadingView mLoadingView;
    private ListView mListView;
    /**
     * Built in setAdapter over mArrayList, so list changes show only after notifyDataSetChanged.
     */
    private MyParkListAdapterV2 mAdapter;
    private ArrayList<JSONObject> mArrayList;
    private LoadingDialog getDialog;
    /**
     * The record tapped last; read later by getCarByNumberOfParkingSpaces and modifyParkStatus.
     */
    private int plid = -1;
    /**
     * Request code for the screens opened from the list; a result of 200 on it marks the record in
     * modifyParkStatus.
     */
    public static final int PARK_LIST_REFRESH = 300;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_parking_list_v2);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.my_park_invoice_activity_v2_my_parking_log);
        mListView = (ListView) findViewById(R.id.myparking_list);
        mLoadingView.setOnLoadFailClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyParkLog();
            }
        });
        // The list request runs before setAdapter creates mArrayList. This works because its
        // response listener only runs after onCreate has returned, and by then both the list and
        // the adapter exist.
        getMyParkLog();
        setAdapter();
        mHeader.setLeftClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.new_back){
            finish();
        }
    }
    
    private void setAdapter(){
        mArrayList = new ArrayList<JSONObject>();
        mAdapter = new MyParkListAdapterV2(this, mArrayList, new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each row view is tagged with its record object; an untagged view is ignored.
                    JSONObject jsonObject = (JSONObject) v.getTag();
                    if(jsonObject != null){
                        plid = jsonObject.optInt("id");
                        // getInt throws when "t" or "pty" is missing, so such a tap ends in the
                        // catch below and opens nothing.
                        int t = jsonObject.getInt("t");
                        int pty = jsonObject.getInt("pty");
                        Intent intent = null;
                        if(pty == 1){
                            // For "pty" 1 the app's mid value is compared with "42" and "48", and
                            // a match opens the beacon screen without looking at "gct".
                            if(Common.getMid(MyParkListActivityV2.this).equals("42") || Common.getMid(MyParkListActivityV2.this).equals("48")){
                                intent = new Intent(MyParkListActivityV2.this, ParkByBeaconsActivity.class);
                            } else {
                                int gct = jsonObject.optInt("gct");
                                // Route by "gct": 0 opens outdoor details. 1 and 3 fetch
                                // coordinates and open the map from the response, so intent stays
                                // null. 2 and any other value do nothing.
                                if(gct == 0){
                                    Common.uploadBehavior(getApplicationContext(), UserActionEnum.ParkOutsideFindCar, getLocalClassName());
                                    intent = new Intent(MyParkListActivityV2.this, MyParkOutdoorDetailsActivity.class);
                                }else if(gct == 1){
                                    Common.uploadBehavior(getApplicationContext(), UserActionEnum.ParkCarByMapBtn, getLocalClassName());
                                    getCarByNumberOfParkingSpaces(gct);
                                }else if(gct == 2){
                                    
                                }else if(gct == 3){
                                    Common.uploadBehavior(getApplicationContext(), UserActionEnum.ParkCarByCarLotBtn, getLocalClassName());
                                    getCarByNumberOfParkingSpaces(gct);
                                }
                            }
                        } else {
                            Common.uploadBehavior(getApplicationContext(), UserActionEnum.ParkOutsideFindCar, getLocalClassName());
                            intent = new Intent(MyParkListActivityV2.this, MyParkOutdoorDetailsActivity.class);
                        }
                        // A null intent means the map screen is opened asynchronously or the tap
                        // had no target.
                        if(intent != null){
                            intent.putExtra("plid", plid);
                            startActivityForResult(intent, PARK_LIST_REFRESH);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mListView.setAdapter(mAdapter);
    }
    
    /**
     * Fetches one record's position and opens the map screen with it as both the start and stop
     * point. The "gct" value picks the endpoint and the JSON keys.
     */
    private void getCarByNumberOfParkingSpaces(final int gct){
        getDialog = new LoadingDialog();
        // Tapping the cancelable dialog only dismisses it. The request still runs, and a late
        // success still opens the map.
        getDialog.progressDialogShowIsCancelable(MyParkListActivityV2.this, getResources().getString(R.string.my_park_invoice_activity_v2_looking_for_car), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog.progressDialogDismiss();
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        String url = Constant.PARKLOG_MYPARKLOGDETAILS;
        // gct 3 uses GET_PARK_LOG_DETAILS with key "id"; every other value uses
        // PARKLOG_MYPARKLOGDETAILS with key "plid".
        if(gct == 3){
            url = Constant.GET_PARK_LOG_DETAILS;
            map.put("id", plid+"");
        } else {
            map.put("plid", plid+"");
        }
        // Stored before the request is sent, so it is saved even when the lookup later fails.
        ParkData.setParkingRecord(this, plid+"");
        WebAPI.getInstance(this).requestPost(url, map,
            new Response.Listener<String>() {
                
                @Override
                public void onResponse(String res) {
                    Common.println(res);
                    getDialog.progressDialogDismiss();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(res);
                        int m = CheckCallback.checkHttpResult(MyParkListActivityV2.this, jsonObject);
                        if(m == 1){
                            JSONObject data = jsonObject.optJSONObject("d");
                            String pid = data.optString("pid");
                            String name = data.optString("pno");
                            String fid = "";
                            String fname = "";
                            // The two endpoints name floor fields differently: gct 3 reads the
                            // floor id from "fid" and the name from "f". The others read the id
                            // from "f" and the name from "fn".
                            if(gct == 3){
                                fid = data.optString("fid");
                                fname = data.optString("f");
                            }else{
                                fid = data.optString("f");
                                fname = data.optString("fn");
                            }
                            String x = data.optString("x");
                            String y = data.optString("y");
                            
                            MapPoint mp = new MapPoint();
                            mp.setName(name);
                            mp.setFid(fid);
                            mp.setFloorName(fname);
                            // An empty or non-numeric "x" or "y" throws NumberFormatException. It
                            // is not a JSONException, so it has its own catch below.
                            mp.setX(Float.parseFloat(x));
                            mp.setY(Float.parseFloat(y));
                            mp.setIndustry(getResources().getString(R.string.my_park_invoice_activity_v2_parking_lot));
                            mp.setAddr(getResources().getString(R.string.my_park_invoice_activity_v2_unkown));
                            
                            Intent intent = new Intent(MyParkListActivityV2.this,ParkGetCarMapActivityV2.class);
                            // The same point is passed as both start and stop.
                            intent.putExtra("start_point", mp.asSaveString());
                            intent.putExtra("stop_point", mp.asSaveString());
                            // Request code 200 is not PARK_LIST_REFRESH, so only a 1003 result
                            // from this screen is acted on.
                            startActivityForResult(intent, 200);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError err) {
                    getDialog.progressDialogDismiss();
                }
            });
    }
    
    private void getMyParkLog(){
        mLoadingView.setShowLoading(true);
        WebAPI.getInstance(this).requestPost(Constant.PARKLOG_MYPARKLIST , new HashMap<String, String>(),
                new Response.Listener<String>() {
                    
                    @Override
                    public void onResponse(String res) {
                        Common.println(res);
                        try {
                            mLoadingView.setVisibility(View.GONE);
                            JSONObject jsonObject = new JSONObject(res);
                            int m = CheckCallback.checkHttpResult(MyParkListActivityV2.this, jsonObject);
                            if (m == 1) {
                                // getJSONArray throws if "d" is absent or not an array; the catch
                                // then leaves the loading view hidden.
                                JSONArray arr = jsonObject.getJSONArray("d");
                                if (arr != null && arr.length() > 0) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        // Rows are appended to the existing list, not replacing
                                        // it.
                                        mArrayList.add(arr.getJSONObject(i));
                                    }
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    // An empty array shows the no-data state instead of an empty
                                    // list.
                                    mLoadingView.setNoData();
                                }
                            } else if (m == -1) {
                                mLoadingView.setShowLoading(false);
                            } else if (m == -2) {
                                mLoadingView.setMessage(CheckCallback.getMessage(MyParkListActivityV2.this, jsonObject));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        mLoadingView.setShowLoading(false);
                    }
                });
    }
    
    /**
     * Finds the first row whose "id" equals plid and sets its "lt" to today's date. Removing it
     * and adding it back at index i keeps its position. The method returns after the first match;
     * with no match nothing changes.
     */
    private void modifyParkStatus(){
    	try {
    		for(int i = 0; i < mArrayList.size(); i++){
    			JSONObject jsonObject = mArrayList.get(i);
    			if(plid == jsonObject.optInt("id")){
    				mArrayList.remove(jsonObject);
    				jsonObject.put("lt", Common.getToday());
    				mArrayList.add(i, jsonObject);
    				mAdapter.notifyDataSetChanged();
    				return;
    			}
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Common.println("requestCode:"+requestCode+":resultCode:"+resultCode);
        // A 200 result counts only for PARK_LIST_REFRESH requests.
        if(requestCode == PARK_LIST_REFRESH && resultCode == 200){
            modifyParkStatus();
        } else if(resultCode == 1003 && data != null){
    		String sStr = data.getStringExtra("start_point");
            String eStr = data.getStringExtra("stop_point");
            Common.println("devuser-SearchCar-onActResuolt0-sStr: " + sStr);
            Common.println("devuser-SearchCar-onActResuolt0-eStr: " + eStr);
    		Intent intent = new Intent(MyParkListActivityV2.this,ParkGetCarMapActivityV2.class);
                intent.putExtra("start_point", sStr);
                intent.putExtra("stop_point", eStr);
                startActivityForResult(intent, PARK_LIST_REFRESH);
        }
    }
    
}
