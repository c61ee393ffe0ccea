/*
 * Loads and shows the details of one parking record at an outdoor lot, and decides what the
 * payment button does. onCreate reads "plid", "pid" and "carPark" from the intent and calls
 * getMallParkInfo, which posts pid and carPark to PARK_DETAILS. On success it keeps mcq and pt,
 * saves the response fields through ParkData and toggles the payment button from "sp". It then
 * chains getMyParkLogDetails, which posts plid and fills the name, address, entry time, position
 * and picture. A payment tap before the first response finds pt at -1 and mcq false, so no branch
 * runs.
 */
package com.garravio.brinotra.user.park;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.ParkData;
import com.garravio.brinotra.park.ParkFeeUtil;
import com.garravio.brinotra.park.ParkPaymentInstructionsActivity;
import com.garravio.brinotra.park.SearchCarByPaymentActivityV2;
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
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车详情：
 * <p>
 */
public class MyParkOutdoorDetailsActivityV2 extends BaseActivity implements View.OnClickListener {

    private Header mHeader;
    private NetworkImageView img;
    private TextView parkName;
    private TextView address;
    private TextView time;
    private TextView info;
    private TextView payment;
    private LoadingView mLoadingView;
    /**
     * plid keys the log-details request and pid keys the park-details request; each is 0 when the
     * intent lacks it.
     */
    private int plid = 0;
    private int pid = 0;
    /**
     * pt and mcq are overwritten by the park-details response and steer parkPayment.
     */
    private int pt = -1;
    private boolean mcq = false;
    /**
     * cpt is only read from the response and then saved through ParkData.
     */
    private int cpt = -1;
    /**
     * Read from the "carPark" extra but sent under the "pt" key; the pt field above holds a
     * different value that comes back in the response.
     */
    private int carParkType = -1;

    private ParkFeeUtil feeUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.park_get_car_outdoor_v2);
        plid = this.getIntent().getIntExtra("plid", 0);
        pid = this.getIntent().getIntExtra("pid", 0);
        carParkType = this.getIntent().getIntExtra("carPark", -1);
        feeUtil = new ParkFeeUtil(this);

        // initView must run first because getMallParkInfo uses mLoadingView at once.
        initView();
        getMallParkInfo();
    }

    private void initView() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.my_park_outdoor_details_activity_v2_stop_car_detail);
        img = (NetworkImageView) findViewById(R.id.img);
        parkName = (TextView) findViewById(R.id.park_name);
        address = (TextView) findViewById(R.id.address);
        time = (TextView) findViewById(R.id.time);
        info = (TextView) findViewById(R.id.info);
        payment = (TextView) findViewById(R.id.payment);

        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        // A retry restarts the whole chain from the park-details request.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMallParkInfo();
            }
        });
        mHeader.setLeftClickListener(this);
        payment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            this.finish();
        } else if (v.getId() == R.id.payment) {
            parkPayment();
        }
    }

    /**
     * When mcq is true, ParkFeeUtil.parkFeeV3(pt) handles payment for any pt. Otherwise pt 0 opens
     * the search screen for a result, pt 1 or 2 opens the instructions, and any other value,
     * including the default -1, does nothing. For example, mcq false and pt 2 opens
     * ParkPaymentInstructionsActivity.
     */
    private void parkPayment() {
        if (mcq) {
            feeUtil.parkFeeV3(pt);
        } else {
            if (pt == 0) {
                Intent intent = new Intent(this, SearchCarByPaymentActivityV2.class);
                // Request code 200; onActivityResult only checks the result code.
                startActivityForResult(intent, 200);
            } else if (pt == 2 || pt == 1) {
                Intent intent = new Intent(this, ParkPaymentInstructionsActivity.class);
                startActivity(intent);
            }
        }
    }

    private void getMallParkInfo() {
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("pid", pid + "");
        map.put("pt", carParkType + "");

        WebAPI.getInstance(this).requestPost(Constant.PARK_DETAILS, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                mLoadingView.setVisibility(View.GONE);
                Common.println(response);
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(response);
                    // Only a state of 1 is read as success here; any other state just shows the
                    // response message.
                    int state = CheckCallback.checkHttpResult(MyParkOutdoorDetailsActivityV2.this, jObj);
                    if (state == 1) {
                        jObj = jObj.optJSONObject("d");
                        // mcq is true only when "mcq" is exactly 1; a missing key gives 0, so
                        // false.
                        mcq = (jObj.optInt("mcq") == 1);
                        // A missing "pt" or "cpt" falls back to -1, which parkPayment ignores when
                        // mcq is false.
                        pt = jObj.optInt("pt", -1);
                        cpt = jObj.optInt("cpt", -1);
                        Log.v("----parkdebug----", jObj.optString("iv"));
                        // Every value is saved as a string, so mcq becomes "true" or "false" and a
                        // missing pt becomes "-1".
                        ParkData.setParkingMcq(MyParkOutdoorDetailsActivityV2.this, mcq + "");
                        ParkData.setParkingPt(MyParkOutdoorDetailsActivityV2.this, pt + "");
                        ParkData.setParkingCpt(MyParkOutdoorDetailsActivityV2.this, cpt + "");
                        ParkData.setParkingPpd(MyParkOutdoorDetailsActivityV2.this, jObj.optString("ppd"));
                        ParkData.setParkingPtd(MyParkOutdoorDetailsActivityV2.this, jObj.optString("ptd"));
                        ParkData.setParkingTt(MyParkOutdoorDetailsActivityV2.this, jObj.optString("tt"));
                        ParkData.setParkingSp(MyParkOutdoorDetailsActivityV2.this, jObj.optString("sp"));
                        ParkData.setParkingPltm(MyParkOutdoorDetailsActivityV2.this, jObj.optString("pltm"));
                        ParkData.setParkingPfn(MyParkOutdoorDetailsActivityV2.this, jObj.optString("pfn"));
                        ParkData.setParkingIv(MyParkOutdoorDetailsActivityV2.this, jObj.optString("iv"));
                        // The second request starts only from this success branch, so the log
                        // details never load when park details fail.
                        getMyParkLogDetails();
                        // optString gives "" for a missing "sp", so the button is shown only for
                        // the exact string "1".
                        if (jObj.optString("sp").equals("1")) {
                            payment.setVisibility(View.VISIBLE);
                        } else {
                            payment.setVisibility(View.GONE);
                        }

                    } else {
                        mLoadingView.setMessage(CheckCallback.getMessage(MyParkOutdoorDetailsActivityV2.this, jObj));
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed, and the screen is left with its loading
                    // view hidden.
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the loading indicator stops, and the fail-click listener can
                // retry.
                mLoadingView.setShowLoading(false);

            }
        });

    }

    private void getMyParkLogDetails() {
        // The loading view set to GONE by the first response is shown again for this request.
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("plid", plid + "");
        WebAPI.getInstance(this).requestPost(Constant.PARKLOG_MYPARKLOGDETAILS, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Common.println(response);
                try {
                    JSONObject jObj = null;
                    jObj = new JSONObject(response);
                    int state = CheckCallback.checkHttpResult(MyParkOutdoorDetailsActivityV2.this, jObj);
                    if (state == 1) {
                        // Unlike the first request, this hides the loading view only on success.
                        mLoadingView.setVisibility(View.GONE);
                        // getJSONObject and getString throw JSONException when "d" or any of its
                        // keys is absent, and that skips all the text and image filling below.
                        JSONObject model = jObj.getJSONObject("d");
                        parkName.setText(model.getString("n"));
                        address.setText(model.getString("a"));
                        // This "pt" is a date-time string that is formatted for display. It is
                        // unrelated to the numeric pt field.
                        time.setText(getResources().getString(R.string.my_park_outdoor_details_activity_v2_approach_time) + Common.formatDateTime(model.getString("pt"), "yyyy-MM-dd HH:mm"));
                        String strDesc = model.getString("pno");
                        // The position line is set only when "pno" is non-empty and is not the
                        // literal text "null"; otherwise the layout text stays.
                        if (!TextUtils.isEmpty(strDesc) && !strDesc.equals("null")) {
                            info.setText(getResources().getString(R.string.my_park_outdoor_details_activity_v2_position_info) + strDesc);
                        }

                        // The image URL goes through getURLpng2jpg and is fetched at the screen
                        // width.
                        String url = DownImage.getInstance(MyParkOutdoorDetailsActivityV2.this).getURLpng2jpg(model.getString("p"));
                        DownImage.getInstance(MyParkOutdoorDetailsActivityV2.this).singleDownloadImgFullByWidth(
                                url, Common.getWidth(MyParkOutdoorDetailsActivityV2.this), new ImageLoader.ImageListener() {

                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer container, boolean arg1) {
                                        // Volley's ImageLoader can call onResponse first with a
                                        // null bitmap, so only a real bitmap replaces the image.
                                        if (container.getBitmap() != null) {
                                            img.setImageBitmap(container.getBitmap());
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError arg0) {
                                    }
                                });

                    } else {
                        mLoadingView.setMessage(CheckCallback.getMessage(MyParkOutdoorDetailsActivityV2.this, jObj));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingView.setShowLoading(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that returns 200 makes this screen pass 200 to its own caller and close.
        if (resultCode == 200) {
            setResult(200);
            this.finish();
        }
    }
}
