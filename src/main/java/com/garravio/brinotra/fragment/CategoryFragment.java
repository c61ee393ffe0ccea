/*
 * Shows a grid of categories loaded from the server and reports the one the user taps.
 * onCreateView runs first to find the grid, then onActivityCreated links the adapter to a list it
 * shares with it, sets the column count, starts the request and installs the click handler.
 * Selection is kept in each entry's "isCheck" key; both the response handler and the click handler
 * rewrite it for every entry, so at most one entry is marked.
 */
package com.garravio.brinotra.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CategoryFragment extends Fragment {

	private Activity mActivity;
	private GridView mGridView;
	private View view;
	private CategoryAdapter cAdapter;
	private ArrayList<JSONObject> list;
	private IItmeClickCallBackListener listener;

	public CategoryFragment() {

	}

	/**
	 * The listener may be null, as it is after the no-argument constructor; taps then only move
	 * the check mark.
	 */
	public CategoryFragment(IItmeClickCallBackListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity = getActivity();
		list = new ArrayList<JSONObject>();
		cAdapter = new CategoryAdapter(mActivity, list);
		mGridView.setAdapter(cAdapter);

		// Widths above 720, as Common.getWidth reports them, get 4 columns and all others get 3;
		// for example 1080 gives 4 and 720 gives 3.
		if (Common.getWidth(mActivity) > 720) {
			mGridView.setNumColumns(4);
		} else {
			mGridView.setNumColumns(3);
		}

		getData();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView, final int position, long id) {

				try {
					for (int i = 0; i < list.size(); i++) {
						if (i == position) {
							list.get(i).put("isCheck", true);
						} else {
							list.get(i).put("isCheck", false);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The delay lets the grid redraw the new check mark before the listener runs; the
				// Handler is created on the main thread, so the callback runs there about 100 ms
				// later.
				cAdapter.notifyDataSetChanged();

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (listener != null) {
							listener.onItmeClickCallBackListener(list.get(position));
						}
					}
				}, 100);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.category_grid, container, false);
		mGridView = (GridView) view.findViewById(R.id.gridview);
		return view;
	}

	/**
	 * Posts an empty parameter map. When "m" is 1, it appends each object of the "c" array to the
	 * shared list, clears every "isCheck" and marks the first entry. Other "m" values, parse
	 * errors and network errors leave the grid unchanged.
	 */
	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();

		WebAPI.getInstance(mActivity).requestPost(Constant.GET_CATEGORY, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				boolean isSuccess = true;

				Common.println("response:" + response);
				JSONObject json;
				try {

					json = new JSONObject(response);
					if (json.getInt("m") != 1) {
						isSuccess = false;
					}

					if (isSuccess) {

						for (int i = 0; i < json.optJSONArray("c").length(); i++) {

							list.add(json.optJSONArray("c").optJSONObject(i));
						}

						for (int i = 0; i < list.size(); i++) {
							list.get(i).put("isCheck", false);
						}
						// Preselects the first category when the "c" array is not empty.
						if (!list.isEmpty()) {
							list.get(0).put("isCheck", true);
						}
						cAdapter.notifyDataSetChanged();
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

	public interface IItmeClickCallBackListener {

		void onItmeClickCallBackListener(JSONObject model);
	}
}
