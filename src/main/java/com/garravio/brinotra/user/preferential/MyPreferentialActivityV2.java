/*
 * Shows coupons under two tabs, tracking the current tab in type as "1" or "2"; each tab has its
 * own list. getList runs from onCreate, onRestart and each tab switch. It empties the current
 * tab's list, builds a new adapter over it, and gets from PullToRefresh a view that loads
 * Constant.MY_COUPONS with "t" set to type. That view replaces whatever lin held. Tapping a row
 * opens MyPreferentialDetailsActivityV2 with that record's "id".
 */
package com.garravio.brinotra.user.preferential;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyPreferentialActivityV2 extends BaseActivity implements View.OnClickListener {
	public LinearLayout back;
	public TextView txtTitle, textNew, textOld;
	public MyPreferentialAdapterV2 mAdapter;
	/**
	 * Starts at "1", so the first load fills newList; onClick then sets it from the clicked view's
	 * tag, so every comparison with "1" or "2" depends on those tags.
	 */
	private String type = "1";
	/**
	 * One list per tab; onDataLoaded may swap either reference for the list the loader returns, so
	 * code must read the fields rather than keep older references.
	 */
	private ArrayList<JSONObject> newList, oldList;
	private LinearLayout lin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both lists must exist before getList runs, since it clears one of them and hands it to
		// the adapter.
		setContentView(R.layout.my_preferential_activity_v2);
		newList = new ArrayList<JSONObject>();
		oldList = new ArrayList<JSONObject>();
		getViews();
		setOnClickListener();

		getList();
	}

	private boolean isNewList() {

		return type.equals("1");

	}

	public void getViews() {
		lin = (LinearLayout) findViewById(R.id.lin);
		back = (LinearLayout) findViewById(R.id.new_back);
		txtTitle = (TextView) findViewById(R.id.text);
		textNew = (TextView) findViewById(R.id.text_new);
		textOld = (TextView) findViewById(R.id.text_old);
		txtTitle.setText(R.string.my_preferential_activity_v2_my_preferential_tickets);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Fetches the current tab again each time the activity returns to the front.
		getList();

	}
	private void setOnClickListener() {
		back.setOnClickListener(this);
		textNew.setOnClickListener(this);
		textOld.setOnClickListener(this);

	}

	public final int GET_MYCOUPONS = 1;
    private void setAdapter() {

        if (type.equals("1")) {
            mAdapter = new MyPreferentialAdapterV2(this, newList);

        } else {
            mAdapter = new MyPreferentialAdapterV2(this, oldList);

        }
        mAdapter.setType(type);

    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.text_new) {
			// Acts only when the tab actually changes, so tapping the active tab does not reload.
			if (!type.equals("1")) {
				setTextInfo(R.id.text_new);
				type = v.getTag().toString();
				getList();
			}
		} else if (v.getId() == R.id.text_old) {
			if (!type.equals("2")) {
				type = v.getTag().toString();
				setTextInfo(R.id.text_old);
				getList();
			}

		}

	}

	/**
	 * Swaps text colour and background between the two tab labels, so the chosen one is red-filled
	 * with white text and the other is drawn the opposite way.
	 */
	private void setTextInfo(int id) {
		if (id == R.id.text_new) {
			textNew.setTextColor(getResources().getColor(R.color.white_text));
			textNew.setBackgroundResource(R.drawable.ic_red_left_radius);
			textOld.setTextColor(getResources().getColor(R.color.red_text));
			textOld.setBackgroundResource(R.drawable.ic_app_bg_right_radius);

		}
		if (id == R.id.text_old) {
			textOld.setTextColor(getResources().getColor(R.color.white_text));
			textOld.setBackgroundResource(R.drawable.ic_red_right_radius);
			textNew.setTextColor(getResources().getColor(R.color.red_text));
			textNew.setBackgroundResource(R.drawable.ic_app_bg_left_radius);
		}


	}

	public void getList() {

        // The old views are removed first so each reload leaves exactly one pull-to-refresh view
        // in lin.
        lin.removeAllViews();
        if (type.equals("1")) {
            // Only the active tab's list is cleared; the other keeps its last rows until its tab
            // is chosen again.
            newList.clear();
        } else {
            oldList.clear();
        }
        // A fresh adapter is built each time because the list it wraps depends on type.
        setAdapter();
        Map<String, String> map = new HashMap<String, String>();
        map.put("t", "" + type);

        View view =new PullToRefresh(this).getView(Constant.MY_COUPONS, map, isNewList()?newList : oldList,
                mAdapter, new PullToRefresh.IPullToRefreshListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View itemView,
                int position, long id) {
            JSONObject model;
            // The position indexes the active tab's list field, which holds whatever onDataLoaded
            // last stored.
            if (type.equals("1")) {
                model = newList.get(position);
            } else {
                model = oldList.get(position);
            }

            Common.println("model:" + model);
            Intent intent = new Intent(MyPreferentialActivityV2.this, MyPreferentialDetailsActivityV2.class);
            // optInt puts 0 in "tid" when the record has no "id".
            intent.putExtra("tid", model.optInt("id"));
            startActivity(intent);

        }

        @Override
        public void onDataLoaded(JSONObject jsonObject,
                ArrayList<JSONObject> mArrayList) {
            // Points the field at the loader's list so that later item clicks index the list
            // passed here.
            if (type.equals("1")) {
                newList = mArrayList;
            } else {
                oldList = mArrayList;
            }
        }
    });
    lin.addView(view);

       }

}
