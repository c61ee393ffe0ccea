/*
 * Lets the user pick a party size from 1 to 12 in a six-column grid. It then either returns the
 * size to the caller or, when a store id was passed in, opens the menu list for that size. getData
 * builds the options locally, so no request is made. onItemClick uses the "sid" extra to choose
 * between the two paths, and both close the screen.
 */
package com.garravio.brinotra.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预定人数
 */
public class FoodScheduledPersonActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private Header mHeader;
    private GridView mGridView;
    private FoodScheduledPersonAdapter mAdapter;
    private LoadingView mLoadingView;

    private List<JSONObject> list;

    /**
     * Result code returned with the chosen size. It differs from SIT (200) and TIME (500) in the
     * sibling pickers.
     */
    public static final int PERSON = 100;

    /**
     * Size chosen earlier by the caller. -1 means none; any other value starts the matching option
     * checked.
     */
    private int selectId = -1;
    /**
     * Store id. When it is set, a tap opens FoodIntelligentMenuListActivity instead of returning a
     * result.
     */
    private int sid = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_scheduled_person_activity);
        selectId = getIntent().getIntExtra("selectId", -1);
        sid = getIntent().getIntExtra("sid", -1);
        getViews();
        setOnClickListener();
        setAdapter();
        getData();
    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.food_scheduled_person_activity_header_text);
        mGridView = (GridView) findViewById(R.id.grid);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        int c = Common.getWidth(this) / 90;
        mGridView.setNumColumns(6);
        Common.println("c::::::::::" + c + ":::::" + Common.getWidth(this));
    }

    private void setOnClickListener() {
        mHeader.setLeftClickListener(this);
        mGridView.setOnItemClickListener(this);
    }

    private void setAdapter() {
        list = new ArrayList<JSONObject>();
        mAdapter = new FoodScheduledPersonAdapter(this, list);
        mGridView.setAdapter(mAdapter);
    }

    private void getData() {
        // Each option sets "n" (the size shown) and "id" both to i, so a selectId of 4 checks the
        // option for 4 people. When a selection exists, only the matching option gets "t".
        for (int i = 1; i <= 12; i++) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("n", i);
                jsonObject.put("id", i);
                if (selectId == -1) {
                    jsonObject.put("t", 0);
                } else {
                    Common.println("selectId::::::::" + selectId + "::::" + jsonObject.optInt("id"));
                    if (selectId == jsonObject.optInt("id")) {
                        jsonObject.put("t", 1);
                    }
                }
                list.add(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                // A failed put stops the loop, so the grid may hold fewer than twelve options.
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
        int position, long id) {
        // With a store id, the chosen size is passed on as "number" together with "sid", and no
        // result is set before finish.
        if (sid != -1) {
            Intent intent = new Intent(this, FoodIntelligentMenuListActivity.class);
            intent.putExtra("number", list.get(position).optInt("n"));
            intent.putExtra("sid", sid);
            startActivity(intent);
        } else {
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.FoodBookPeopleChooseBtn,
                    getLocalClassName());
            Intent intent = new Intent();
            // The result is set before the flags are rewritten, so the returned JSON keeps the
            // tapped option's old "t" value.
            intent.putExtra("data", list.get(position).toString());
            setResult(PERSON, intent);
            // Only the tapped position keeps t=1, and the list is refilled with the same objects
            // before the notify, as in the box picker.
            List<JSONObject> l = new ArrayList<JSONObject>();
            try {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject jo = list.get(i);
                    if (i == position) {
                        jo.put("t", 1);
                    } else {
                        jo.put("t", 0);
                    }
                    l.add(jo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            list.removeAll(list);
            for (int i = 0; i < l.size(); i++) {
                list.add(l.get(i));
            }
            mAdapter.notifyDataSetChanged();
        }
        // Both paths close this screen, so after a store-id tap the menu list takes its place.
        finish();
    }
}
