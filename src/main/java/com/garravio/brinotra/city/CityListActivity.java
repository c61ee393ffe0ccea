/*
 * Lets the user pick a city from a server-supplied grid or take the city reported by Baidu
 * location. onCreate reads the current city from the intent, binds views, starts the list request,
 * builds the adapter and starts location. Whichever city is chosen has a resource suffix string
 * removed, is saved through MallData, and the activity finishes with result CITY_LIST. The list
 * response fills the same cityJsonArray instance the adapter was built with.
 */
package com.garravio.brinotra.city;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.location.BaiduLocationAPI;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市列表
 */
public class CityListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /** 返回结果码 */
    public static final int CITY_LIST = 1000;

    /** GridView */
    private GridView mGridView;
    /** 城市列表数组 */
    private JSONArray cityJsonArray;
    /** Adapter */
    private CityListAdapter mAdapter;
    /** TextView：titleContent */
    private TextView text;
    /** TextView：定位城市、刷新 */
    private TextView cityText, refresh;
    /** LinearLayout：返回键 */
    private LinearLayout back;
    /**
     * Starts as the intent's city and is overwritten by a successful location. A tap on the
     * location text saves this value.
     */
    private String city;
    private LoadingView mLoadingView;
    public final int GET_CITYLIST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_list);

        // May be null if the caller passed no extra; onClick checks for empty before saving.
        city = getIntent().getStringExtra("city");
        getViews();
        setOnClickListener();
        // The request is asynchronous, so its response arrives after setAdapter below has created
        // cityJsonArray and mAdapter, which the callback uses.
        getCityList();
        setAdapter();
        mallLocation();
    }

    /**
     * findViewById
     */
    private void getViews() {

        mGridView = (GridView) findViewById(R.id.grid);
        // Lays the city names out in three columns.
        mGridView.setNumColumns(3);
        text = (TextView) findViewById(R.id.text);
        cityText = (TextView) findViewById(R.id.city);
        refresh = (TextView) findViewById(R.id.refresh);
        text.setText(R.string.city_list_activity_choose_city);
        back = (LinearLayout) findViewById(R.id.new_back);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Retry from the failed-load state reissues the same request.
                getCityList();
            }
        });
    }

    /**
     * setOnClickListener
     */
    private void setOnClickListener() {

        back.setOnClickListener(this);
        refresh.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
        cityText.setOnClickListener(this);
    }

    /**
     * setAdapter
     */
    private void setAdapter() {
        // The adapter keeps this instance, and getCityList appends into it and calls
        // notifyDataSetChanged. Replacing the array later would detach it from the adapter.
        cityJsonArray = new JSONArray();
        mAdapter = new CityListAdapter(this, cityJsonArray, city);
        mGridView.setAdapter(mAdapter);
    }

    /**
     * 百度定位当前城市
     */
    private void mallLocation() {

        // Shows a pending state and hides refresh, so it cannot be tapped again while a request
        // runs.
        cityText.setText(Html.fromHtml("GPS定位城市:" + "<font color=\"#999999\">" + "定位中..." + "</font>"));
        refresh.setVisibility(View.GONE);

        final BaiduLocationAPI bdLocation = BaiduLocationAPI.getInstance(this);
        bdLocation.requestLocationInfo(new BaiduLocationAPI.SuccessLocationListenner() {

            @Override
            public void onReceiveLocation(BDLocation location) {

                // Stops the location client on the first callback, so each mallLocation call
                // yields one result.
                bdLocation.stop();
                // A null location or an empty city counts as failure. Both branches show refresh
                // again so the user can retry.
                if (location != null && !TextUtils.isEmpty(location.getCity())) {

                    Common.println("室外室内定位成功");
                    // Overwrites the intent's city, so tapping the location text now saves the
                    // located city.
                    city = location.getCity();
                    cityText.setText(Html.fromHtml(getResources().getString(R.string.city_list_activity_position_city)
                        + "<font color=\"#DF380F\">" + city + "</font>"));
                    refresh.setVisibility(View.VISIBLE);
                    
                } else {

                    cityText.setText(Html.fromHtml(getResources().getString(R.string.city_list_activity_position_city)
                        + "<font color=\"#999999\">"
                        + getResources().getString(R.string.city_list_activity_fail)
                        + "</font>"));
                    Common.println("室外室内定位失败");
                    refresh.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.new_back) {

            finish();
        } else if (v.getId() == R.id.refresh) {

            mallLocation();
        } else if (v.getId() == R.id.city) {

            // With no city, nothing is saved, but the activity still returns CITY_LIST and closes.
            if (!TextUtils.isEmpty(city)) {

                // replace removes every occurrence of the suffix string, not only a trailing one.
                if (city.contains(getResources().getString(R.string.city_list_activity_city))) {
                    city = city.replace(getResources().getString(R.string.city_list_activity_city), "");
                }
                MallData.setCity(this, city);
            }
            setResult(CITY_LIST);
            finish();
        }
    }

    /**
     * 获取城市列表
     */
    protected void getCityList() {

        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        WebAPI.getInstance(this).requestPost(Constant.GET_CITYLIST_V2, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // checkHttpResult yields a code. On 1 the list is shown, and on -1 loading is
                    // switched off. Other codes leave the loading view as it is.
                    int code = CheckCallback.checkHttpResult(CityListActivity.this, jsonObject);
                    if (code == 1) {

                        mLoadingView.setVisibility(View.GONE);
                        JSONArray jsonArray = jsonObject.getJSONArray("d");
                        if (jsonArray == null || jsonArray.length() == 0 || jsonArray.equals("null")) {
                            mLoadingView.setNoData();
                        } else {

                            // Appends the items to the existing array without clearing it first.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                cityJsonArray.put(jsonArray.get(i));
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    } else if (code == -1) {

                        mLoadingView.setShowLoading(false);
                    }
                } catch (JSONException e) {

                    // A parse failure is only printed; the loading view keeps its state.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Common.println("error:" + error.getMessage());
                // Network errors switch off the loading state that was set at the start of the
                // request.
                mLoadingView.setShowLoading(false);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

        // optString returns an empty string for an out-of-range position, which the empty check
        // below treats as no selection.
        if (cityJsonArray != null) {

            Common.println(cityJsonArray.optString(position));
            // This local variable shadows the field, so the field keeps the located or intent
            // city.
            String city = cityJsonArray.optString(position);
            if (!TextUtils.isEmpty(city)) {

                if (city.contains(getResources().getString(R.string.city_list_activity_city))) {
                    city = city.replace(getResources().getString(R.string.city_list_activity_city), "");
                }
                MallData.setCity(this, city);
            }
            setResult(CITY_LIST);
            finish();
        }
    }
}
