/*
 * Shows the details of one outdoor parking record identified by the "plid" extra and lets the user
 * end that record. onCreate binds the views and immediately posts a details request. The response
 * fills the name, description and thumbnail, and for type 2 it stores coordinates that the
 * navigation button later passes to MyParkNavActivity. The loading view covers the content until a
 * successful response hides it, and its failure click re-runs the same request. The find button
 * posts a leave request and, on success, finishes with result code 200.
 */
package com.garravio.brinotra.user.park;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyParkOutdoorDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView park_pick_img_v2;
    private TextView park_pick_text_v2, park_pick_name_v2;
    private RelativeLayout park_pick_layout_v2;
    private LinearLayout park_pick_nav_layout_v2, park_pick_find_layout_v2;
    private LoadingDialog dialog;

    private LoadingView mLoadingView;
    private Header mHeader;

    /**
     * Parking record id from the "plid" extra, defaulting to 0; it is sent as a string in both the
     * details request and the leave request.
     */
    private int plid;

    private double dLat, dLng;
    /**
     * Set to true once a successful type 2 response has stored dLat and dLng, and never cleared
     * afterwards, so a later reload keeps the earlier coordinates.
     */
    private boolean hasLocation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.park_get_car_outdoor);

        plid = getIntent().getIntExtra("plid", 0);

        initView();

        getMyParkLogDetails();


    }

    private void initView() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.my_park_outdoor_details_activity_get_car);
        park_pick_img_v2 = (ImageView) findViewById(R.id.park_pick_img_v2);
        park_pick_text_v2 = (TextView) findViewById(R.id.park_pick_text_v2);
        park_pick_name_v2 = (TextView) findViewById(R.id.park_pick_name_v2);
        park_pick_layout_v2 = (RelativeLayout) findViewById(R.id.park_pick_layout_v2);
        park_pick_nav_layout_v2 = (LinearLayout) findViewById(R.id.park_pick_nav_layout_v2);
        park_pick_find_layout_v2 = (LinearLayout) findViewById(R.id.park_pick_find_layout_v2);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);

        park_pick_nav_layout_v2.setOnClickListener(this);
        park_pick_find_layout_v2.setOnClickListener(this);
        park_pick_img_v2.setOnClickListener(this);
        // Tapping the failed-load view repeats the details request with the same plid.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getMyParkLogDetails();
            }
        });
        // The header's left control also routes to onClick on this activity.
        mHeader.setLeftClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.park_pick_layout_v2) {

        } else if (v.getId() == R.id.park_pick_find_layout_v2) {
            pick();
        } else if (v.getId() == R.id.park_pick_nav_layout_v2) {

            // dLat and dLng stay 0 unless the details call succeeded with type 2. Otherwise
            // navigation is not started.
            if (hasLocation) {
                Intent it = new Intent(MyParkOutdoorDetailsActivity.this, MyParkNavActivity.class);
                it.putExtra("lat", dLat);
                it.putExtra("lng", dLng);
                startActivity(it);
            }

        } else if (v.getId() == R.id.park_pick_img_v2) {

            // The tag holds the "p" value stored by the details response, so before that response
            // arrives the tap does nothing.
            if (v.getTag() != null) {
                Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd, getLocalClassName());
                DownImage.getInstance(MyParkOutdoorDetailsActivity.this).viewPhotos(v.getTag().toString());
            }
        }
    }

    private void getMyParkLogDetails() {
        // Shows the loading state on every call, including retries from the failure view.
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        // Request parameters are strings, so plid 15 is sent as "15".
        map.put("plid", plid + "");
        WebAPI.getInstance(MyParkOutdoorDetailsActivity.this).requestPost(Constant.PARKLOG_MYPARKLOGDETAILS, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Common.println(result);
                JSONObject jObj;
                try {
                    jObj = new JSONObject(result);
                    // A result of 1 from checkHttpResult means success; any other value puts
                    // CheckCallback's message into the loading view, which stays visible.
                    if (CheckCallback.checkHttpResult(MyParkOutdoorDetailsActivity.this, jObj) == 1) {
                        mLoadingView.setVisibility(View.GONE);
                        // The payload "d" carries its own "d" field, the description, alongside
                        // "t", "n" and "p". getInt and getString throw if any of these is missing,
                        // and the catch only logs, so fields set before the throw remain on
                        // screen.
                        JSONObject model = jObj.getJSONObject("d");
                        int type = model.getInt("t");
                        park_pick_name_v2.setText(model.getString("n"));
                        String strDesc = model.getString("d");
                        park_pick_text_v2.setText(strDesc);
                        park_pick_img_v2.setTag(model.getString("p"));
                        // Loads "p" as a 30 by 30 thumbnail; the bitmap is applied only when one
                        // arrives, and an error leaves the image unchanged.
                        DownImage.getInstance(MyParkOutdoorDetailsActivity.this).singleDownloadImg(model.getString("p"), 30, 30,
                                new ImageLoader.ImageListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError arg0) {
                                    }

                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
                                        if (arg0.getBitmap() != null) {
                                            park_pick_img_v2.setImageBitmap(arg0.getBitmap());
                                        }
                                    }
                                });
                        // only type 2 carries coordinates for navigation
                        if (type == 2) {
                            dLat = model.getDouble("lat");
                            dLng = model.getDouble("lng");
                            hasLocation = true;
                        }
                    } else {
                        mLoadingView.setMessage(CheckCallback.getMessage(MyParkOutdoorDetailsActivity.this, jObj));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A network failure only clears the loading state; unlike success, the loading
                // view is not set to GONE.
                mLoadingView.setShowLoading(false);
            }
        });
    }

    private void pick() {
        // The behavior is recorded before the request, so it is logged even if leaving fails.
        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ParkOutsideEnd, getLocalClassName());
        // A new dialog is created on each tap and kept in the field so both callbacks can dismiss
        // it.
        dialog = new LoadingDialog();
        dialog.progressDialogShow(this);
        final Map<String, String> map = new HashMap<String, String>();
        map.put("plid", plid + "");
        WebAPI.getInstance(MyParkOutdoorDetailsActivity.this).requestPost(Constant.PARKLOG_LEAVE, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // The dialog is dismissed on every response before parsing, so it closes even when
                // the body is not valid JSON.
                dialog.progressDialogDismiss();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    if (CheckCallback.checkHttpResult(MyParkOutdoorDetailsActivity.this, jsonObject) == 1) {
                        // Result code 200 tells the caller the record was ended; any other outcome
                        // keeps this screen open with no result set.
                        setResult(200);
                        finish();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A network failure only closes the dialog; the record stays open and the user can
                // tap again.
                dialog.progressDialogDismiss();
            }
        });
    }

}
