/*
 * Shows the signed-in user's parking history as a list and turns a tapped entry into a "find my
 * car" flow. getMyParkLog posts the page number pi and page size ps, fills mMessageItems with
 * MessageItem wrappers, and MyParkListAdapterV3 renders that same list. Sliding a row open exposes
 * a delete area; deleteParkLog removes the record on the server before deleteAnimation drops it
 * locally. onItemClick stores the record id in the plid field, which getCarByNumberOfParkingSpaces
 * and modifyParkStatus read later, so the tap must come first. Results from the launched screens
 * either update one row or close this activity.
 */
package com.garravio.brinotra.user.park;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.ParkData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.entity.MessageItem;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.park.ParkByBeaconsActivity;
import com.garravio.brinotra.park.ParkGetCarMapActivityV3;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.SlideView;
import com.garravio.brinotra.widget.XListView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, pull-to-refresh and row-click listener, so each callback below is wired
 * to a widget in onCreate.
 */
public class MyParkListActivityV3 extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private Header mHeader;
    private XListView mListView;
    private MyParkListAdapterV3 mAdapter;
    /**
     * The one row whose slide is currently open; opening another row closes it first.
     */
    private SlideView mLastSlideViewWithStatusOn;

    /**
     * Id of the record last tapped in onItemClick; -1 until then.
     */
    private int plid = -1;

    /**
     * Shared with the adapter, so any change here needs notifyDataSetChanged to show.
     */
    private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
    /**
     * Set by onRefresh and cleared when a successful response arrives; while true the full-page
     * loading view is not shown and old rows are cleared.
     */
    public boolean refresh = false;
    /**
     * Page number sent as "pi", starting at 1; page 1 always replaces the current rows.
     */
    public int pi = 1;
    public int ps = 10;
    /**
     * One Animation instance reused for every delete, so its listener is replaced on each
     * deleteAnimation call.
     */
    private Animation animation;
    private LoadingView mLoadingView;
    private LoadingDialog delDialog;
    private LoadingDialog getDialog;
    /**
     * Request code for detail screens; onActivityResult uses it to tell a row update from a close.
     */
    public static final int PARK_LIST_REFRESH = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_parking_list_v3);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.my_park_invoice_activity_v3_my_parking_log);
        mListView = (XListView) findViewById(R.id.myparking_list);
        // Tapping the failure state repeats the same request with the current pi and refresh
        // values.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getMyParkLog();

            }
        });
        animation = AnimationUtils.loadAnimation(this, R.anim.push_out);
        setAdapter();
        // The first request is sent before the listeners below are attached; its result arrives on
        // a later callback, so the order is harmless.
        getMyParkLog();
        mHeader.setLeftClickListener(this);
        mListView.setXListViewListener(this);
        // Loading more by pulling up is turned off, so onLoadMore is reached only if this is
        // enabled elsewhere.
        mListView.setPullLoadEnable(false);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        }
    }

    private void setAdapter() {
        mAdapter = new MyParkListAdapterV3(MyParkListActivityV3.this, mMessageItems, new SlideView.OnSlideListener() {

            @Override
            public void onSlide(View view, int status) {
                // Closes the previously opened row when a different row slides, keeping at most
                // one open.
                if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                    mLastSlideViewWithStatusOn.shrink();
                }

                // 2: the item has been slid open
                if (status == 2) {
                    mLastSlideViewWithStatusOn = (SlideView) view;
                }
            }
        }, new MyParkListAdapterV3.OnDeleteItem() {
            @Override
            public void onDeleteItem(View view, int position) {
                MessageItem item = mMessageItems.get(position);
                // Deletion uses the row's own "id" as a string, not the plid field, so it works
                // without a prior tap.
                String plid = item.jsonObject.optString("id");
                deleteFollow(plid, position, view);
            }
        });
        mListView.setAdapter(mAdapter);
    }

    private void getMyParkLog() {
        // Only a first-page load that is not a pull-to-refresh shows the full-page loading view.
        if (pi == 1) {
            if (!refresh) {
                mLoadingView.setShowLoading(true);
            }
        }
        // For the first page this sends pi="1" and ps="10".
        Map<String, String> map = new HashMap<String, String>();
        map.put("pi", pi + "");
        map.put("ps", ps + "");
        WebAPI.getInstance(MyParkListActivityV3.this).requestPost(Constant.PARKLOG_MYPARKLIST, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String arg0) {
                Common.println("arg0" + arg0);
                try {
                    // The loading view is hidden before parsing, so a JSONException below leaves
                    // the list as it was with no message.
                    mLoadingView.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(arg0);
                    int result = CheckCallback.checkHttpResult(MyParkListActivityV3.this, jsonObject);
                    if (result == 1) {
                        JSONArray arr = jsonObject.getJSONArray("d");
                        // A refresh or first page empties the list before appending; later pages
                        // append after existing rows.
                        if (refresh || pi == 1) {
                            refresh = false;
                            // removeAll with the list itself empties it in place, keeping the
                            // adapter's reference valid.
                            mMessageItems.removeAll(mMessageItems);
                        }
                        if (arr != null && arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                MessageItem mi = new MessageItem();
                                mi.jsonObject = arr.getJSONObject(i);
                                mMessageItems.add(mi);
                            }
                            mAdapter.notifyDataSetChanged();
                            onLoad();
                        } else {
                            mLoadingView.setNoData();
                            onLoad();
                        }
                    } else {
                        onLoad();
                        // For a non-success result the server's message is shown in the loading
                        // view.
                        mLoadingView.setMessage(CheckCallback.getMessage(MyParkListActivityV3.this, jsonObject));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only the spinner is stopped; the current rows stay as they
                // were.
                mLoadingView.setShowLoading(false);
            }
        });
    }

    /**
     * Thin wrapper that logs and forwards to deleteParkLog with the same arguments.
     */
    private void deleteFollow(String plid, final int position, final View view) {
        Common.println("deleteFollow");
        deleteParkLog(plid, position, view);
    }

    private void deleteAnimation(final int position, final View view) {
        // The listener is set after the animation starts; it is still in place when the animation
        // ends, so removal fires once.
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes by the position captured when the delete was tapped, so earlier removals
                // in the same session can shift which row this index names.
                mMessageItems.remove(position);
                mAdapter.notifyDataSetChanged();
                if (mMessageItems.size() == 0) {
                    mLoadingView.setNoData();
                }
            }
        });
    }

    /**
     * Server delete first, local removal only after success: a failed or rejected request leaves
     * the row in place.
     */
    private void deleteParkLog(final String plid, final int position, final View view) {
        delDialog = new LoadingDialog();
        delDialog.progressDialogShow(MyParkListActivityV3.this, getResources().getString(R.string.my_park_invoice_activity_v3_delete), new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                delDialog.progressDialogDismiss();
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("plid", plid);
        WebAPI.getInstance(MyParkListActivityV3.this).requestPost(Constant.PARKLOG_DELETE, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                delDialog.progressDialogDismiss();
                Common.println(arg0);
                try {
                    JSONObject jsonObject = new JSONObject(arg0);
                    int result = CheckCallback.checkHttpResult(MyParkListActivityV3.this, jsonObject);
                    if (result == 1) {
                        deleteAnimation(position, view);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                delDialog.progressDialogDismiss();
            }
        });
    }

    /**
     * Looks up where the tapped car is parked and opens the map screen with that spot; gct selects
     * the endpoint and field layout.
     */
    private void getCarByNumberOfParkingSpaces(final int gct) {
        getDialog = new LoadingDialog();
        getDialog.progressDialogShowIsCancelable(MyParkListActivityV3.this, getResources().getString(R.string.my_park_invoice_activity_v3_looking_for_car), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDialog.progressDialogDismiss();
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        String url = Constant.PARKLOG_MYPARKLOGDETAILS;
        // gct 3 uses a different endpoint that takes the record id under "id"; every other gct
        // sends it as "plid".
        if (gct == 3) {
            url = Constant.GET_PARK_LOG_DETAILS;
            map.put("id", plid + "");
        } else {
            map.put("plid", plid + "");
        }
        // The record id is stored through ParkData before the request, so it is saved even if the
        // lookup fails.
        ParkData.setParkingRecord(MyParkListActivityV3.this, plid + "");
        WebAPI.getInstance(MyParkListActivityV3.this).requestPost(url, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Common.println(response);
                getDialog.progressDialogDismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = CheckCallback.checkHttpResult(MyParkListActivityV3.this, jsonObject);
                    if (result == 1) {
                        JSONObject parkModel = jsonObject.optJSONObject("d");
                        String parkId = parkModel.optString("pid");
                        String parkName = parkModel.optString("pno");
                        String floorId = parkModel.optString("fid");
                        String floorName = parkModel.optString("f");
                        // The two endpoints name floors differently: with gct 3 "fid" is the floor
                        // id and "f" its name, otherwise "f" is the id and "fn" the name.
                        if (gct == 3) {
                            floorId = parkModel.optString("fid");
                            floorName = parkModel.optString("f");
                        } else {
                            floorId = parkModel.optString("f");
                            floorName = parkModel.optString("fn");
                        }
                        String x = parkModel.optString("x");
                        String y = parkModel.optString("y");
                        MapPoint mp = new MapPoint();
                        mp.setName(parkName);
                        mp.setFid(floorId);
                        mp.setFloorName(floorName);
                        // Float.parseFloat throws NumberFormatException on an empty or non-numeric
                        // coordinate. That is not a JSONException, so it has its own catch below.
                        mp.setX(Float.parseFloat(x));
                        mp.setY(Float.parseFloat(y));
                        mp.setIndustry(getResources().getString(R.string.my_park_invoice_activity_v3_parking_lot));
                        mp.setAddr(getResources().getString(R.string.my_park_invoice_activity_v3_unkown));
                        // The same point is passed as both start and stop, so the map opens on the
                        // car's spot alone.
                        Intent intent = new Intent(MyParkListActivityV3.this, ParkGetCarMapActivityV3.class);
                        intent.putExtra("start_point", mp.asSaveString());
                        intent.putExtra("stop_point", mp.asSaveString());
                        // Request code 200 is not PARK_LIST_REFRESH, so a result code of 200 from
                        // the map closes this list in onActivityResult.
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
            public void onErrorResponse(VolleyError volleyError) {
                getDialog.progressDialogDismiss();
            }
        });
    }

    /**
     * Marks the tapped record as left by writing today's value into "lt", then redraws.
     */
    private void modifyParkStatus() {
        try {
            for (int i = 0; i < mMessageItems.size(); i++) {

                MessageItem mi = mMessageItems.get(i);
                JSONObject jsonObject = mi.jsonObject;
                // Matches the numeric "id" against plid; only the first match is changed.
                if (plid == jsonObject.optInt("id")) {
                    // Removing and re-adding at index i keeps the row in its original place.
                    mMessageItems.remove(mi);
                    jsonObject.put("lt", Common.getToday());
                    mi.jsonObject = jsonObject;
                    mMessageItems.add(i, mi);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Common.println("requestCode:" + requestCode + ":resultCode:" + resultCode);
        // A detail screen returning 200 updates one row in place; any other request returning 200
        // ends this activity, and other result codes are ignored.
        if (requestCode == PARK_LIST_REFRESH && resultCode == 200) {
            modifyParkStatus();
        } else {
            if (resultCode == 200) {
                finish();
            }
        }
    }

    @Override
    public void onRefresh() {
        Common.println("onRefresh");
        refresh = true;
        // A refresh always restarts at page 1, whatever page was loaded last.
        pi = 1;
        getMyParkLog();
    }

    @Override
    public void onLoadMore() {
        Common.println("onLoadMore");
        // Stops the footer indicator and advances pi, so the next getMyParkLog call asks for the
        // following page.
        onLoad();
        pi++;
    }

    /**
     * Ends both pull indicators; called on every response path of getMyParkLog.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        try {
            Common.println("mMessageItems:" + mMessageItems);
            // The list-view position is one ahead of mMessageItems, so position 1 maps to index 0.
            MessageItem mi = mMessageItems.get(arg2 - 1);
            JSONObject jsonObject = mi.jsonObject;
            Common.println("jsonObject:" + jsonObject);
            if (jsonObject != null) {
                // Stored in the field because getCarByNumberOfParkingSpaces and modifyParkStatus
                // read plid rather than taking it as an argument.
                plid = jsonObject.optInt("id");
                // getInt throws when "pkt" or "pty" is missing; the catch below then opens
                // nothing.
                int pkt = jsonObject.getInt("pkt");
                int pty = jsonObject.getInt("pty");
                Intent intent = null;
                // pty 1 branches on gct; any other pty opens the outdoor details screen.
                if (pty == 1) {
                    int gct = jsonObject.optInt("gct");
                    if (gct == 0) {
                        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ParkOutsideFindCar, getLocalClassName());
                        intent = new Intent(this, MyParkOutdoorDetailsActivityV2.class);
                        // Only this branch passes the extra "pid" and "carPark" values.
                        intent.putExtra("pid", jsonObject.optInt("pkid"));
                        intent.putExtra("carPark", pkt);
                    } else if (gct == 1) {//地图
                        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ParkCarByMapBtn, this.getLocalClassName());
                        getCarByNumberOfParkingSpaces(gct);
                    } else if (gct == 2) {
                    } else if (gct == 3) { //车位ID
                        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ParkCarByCarLotBtn, this.getLocalClassName());
                        getCarByNumberOfParkingSpaces(gct);
                    } else if (gct == 5) {//蓝牙
                        // API level 18 is where Android's Bluetooth Low Energy support begins;
                        // older devices fall back to the map lookup.
                        if (SystemInfoUtil.getSDKCode() >= 18) {
                            intent = new Intent(this, ParkByBeaconsActivity.class);
                        }else{
                            getCarByNumberOfParkingSpaces(gct);
                        }
                    }
                } else {//室外
                    Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ParkOutsideFindCar, getLocalClassName());
                    intent = new Intent(this, MyParkOutdoorDetailsActivityV2.class);
                }
                // Branches that only start a network lookup leave intent null and launch nothing
                // here.
                if (intent != null) {
                    intent.putExtra("plid", plid);
                    // Every screen opened here gets plid and PARK_LIST_REFRESH, so a result of 200
                    // updates the row.
                    startActivityForResult(intent, PARK_LIST_REFRESH);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
