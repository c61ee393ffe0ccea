/*
 * Shows a cinema's movies in two switchable views: a pull-to-refresh list whose network request is
 * keyed on the "sid" extra, and a poster gallery built from the same loaded rows. When data loads,
 * movieList is pointed at the loaded rows, and the rows whose "today" and "tomorrow" flags are
 * both false are copied into bigMovieList, so both lists hold the same JSONObject instances.
 * Tapping a row in either view opens MovieDetailsActivityV3 with request code 5. The result
 * adjusts that movie's "l" count in place and refreshes both adapters, and the header's right
 * button toggles which view is visible.
 */
package com.garravio.brinotra.movie;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.MovieGallery;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefreshForMovie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieListActivityV3 extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	/**
	 * Cinema id from the launching Intent, 0 when the extra is absent; it is sent as the request
	 * parameter and forwarded to the details screen.
	 */
	private int sid = 0;

	private FrameLayout bigList;
	private LinearLayout smallList;
	private MovieGallery mGallery;
	private LinearLayout promptLin;
	private Header header;
	/**
	 * movieList holds every loaded row, header rows included; bigMovieList is a filtered subset of
	 * the same objects that the gallery adapter holds, so it is cleared and refilled rather than
	 * replaced.
	 */
	private ArrayList<JSONObject> movieList, bigMovieList;

	private MovieListSmallAdapterV3 smallAdapter;
	private MovieListBigAdapterV3 bigAdapter;

	/**
	 * Result code that makes onActivityResult finish this screen too, so a started screen can
	 * close both at once.
	 */
	public static final int CLOSE_ALL = 3333;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_list_v3);
		movieList = new ArrayList<JSONObject>();
		bigMovieList = new ArrayList<JSONObject>();
		sid = getIntent().getIntExtra("sid", 0);

		// getViews runs first because initMovieList, setOnClickListener and setBigAdapter all use
		// the views it looks up.
		getViews();
		initMovieList(sid);
		setOnClickListener();
		setBigAdapter();
	}

	private void getViews() {
		mGallery = (MovieGallery) findViewById(R.id.gallery);
		promptLin = (LinearLayout) findViewById(R.id.movie_prompt);
		bigList = (FrameLayout) findViewById(R.id.big_fra);
		smallList = (LinearLayout) findViewById(R.id.small_lin);
		header = (Header) findViewById(R.id.header);
		header.setHeaderText(R.string.movie_list_activity_v3_hot_movie);
		header.setRightText(R.string.movie_list_activity_v3_poster);
	}

	private void setOnClickListener() {
		header.setLeftClickListener(this);
		header.setRightClickListener(this);
		mGallery.setOnItemClickListener(this);
	}

	private void setBigAdapter() {
		bigAdapter = new MovieListBigAdapterV3(bigMovieList, MovieListActivityV3.this, mGallery);
		mGallery.setAdapter(bigAdapter);
	}

	private void initMovieList(int sid) {
		Map<String, String> map = new HashMap<String, String>();
		// The id goes into the request as text, e.g. 12 becomes "12".
		map.put("sid", sid + "");

		smallAdapter = new MovieListSmallAdapterV3(MovieListActivityV3.this, movieList);
		PullToRefreshForMovie PullToRefresh = new PullToRefreshForMovie(MovieListActivityV3.this);
		// The pull view is given movieList and smallAdapter and reports taps and loaded rows back
		// through the listener below.
		smallList.addView(PullToRefresh.getView(Constant.GET_CINEMA_MOVIE_LIST, map, movieList, smallAdapter, new PullToRefreshForMovie.IPullToRefreshListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores taps that arrive before any rows have loaded or at a position past the
				// last loaded row.
				if (movieList.size() != 0 && position < movieList.size()) {
					JSONObject jsonObject = movieList.get(position);
					Common.println("jsonObject:" + jsonObject);
					int fid = jsonObject.optInt("id");
					// Rows whose "id" is missing or 0 open nothing.
					if (fid != 0) {
						String day = jsonObject.optString("day");
						Intent intent = new Intent(MovieListActivityV3.this, MovieDetailsActivityV3.class);
						intent.putExtra("sid", sid);
						intent.putExtra("fid", fid);
						intent.putExtra("day", day);
						// "pr" is forwarded only when the key exists and its text is non-empty.
						if (jsonObject.has("pr")) {
							String pr = jsonObject.optString("pr");
							if (!TextUtils.isEmpty(pr)) {
								intent.putExtra("pr", pr);
							}
						}
						// Request code 5 is the one onActivityResult matches to update like
						// counts.
						startActivityForResult(intent, 5);
					}
				}
			}

			@Override
			public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
				// Later taps, setVisibility and onActivityResult read movieList, so it must point
				// at the freshly loaded rows.
				movieList = mArrayList;
				bigMovieList.clear();
				for (int i = 0; i < mArrayList.size(); i++) {
					// Drops the today and tomorrow header rows. The gallery adapter holds
					// bigMovieList by reference, so the list is refilled in place and then
					// notified.
					if (!mArrayList.get(i).optBoolean("today") && !mArrayList.get(i).optBoolean("tomorrow")) {
						bigMovieList.add(mArrayList.get(i));
					}
				}

				Common.println("bigMovieList == " + bigMovieList);
				bigAdapter.notifyDataSetChanged();
				promptLin.removeAllViews();

				for (int i = 0; i < bigMovieList.size(); i++) {
					ImageView img = new ImageView(MovieListActivityV3.this);
					img.setImageResource(R.drawable.ic_cancel);
					img.setPadding(5, 0, 5, 0);
				}
			}
		}));
	}

	/**
	 * Toggles only once rows have loaded. The right header text names the view the next tap will
	 * show: "poster" while the list is visible, "list" while the gallery is.
	 */
	public void setVisibility() {
		if (movieList.size() > 0) {
			if (bigList.getVisibility() == View.VISIBLE) {
				bigList.setVisibility(View.GONE);
				smallList.setVisibility(View.VISIBLE);
				header.setRightText(R.string.movie_list_activity_v3_poster);
			} else {
				bigList.setVisibility(View.VISIBLE);
				smallList.setVisibility(View.GONE);
				header.setRightText(R.string.movie_list_activity_v3_list);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// new_back closes the screen; new_share switches between the gallery and the list.
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			setVisibility();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Marks the indicator at the selected position and clears all others; with promptLin empty
		// the loop does nothing.
		for (int i = 0; i < promptLin.getChildCount(); i++) {
			if (position == i) {
				((ImageView) promptLin.getChildAt(i)).setImageResource(R.drawable.ic_selected);
			} else {
				((ImageView) promptLin.getChildAt(i)).setImageResource(R.drawable.ic_cancel);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 5) {
			if (data != null) {
				try {
					int fid = data.getIntExtra("fid", 0);
					boolean bool = data.getBooleanExtra("like", false);
					// A fid of 0 means the result named no movie, so nothing changes.
					if (fid != 0) {
						for (int i = 0; i < movieList.size(); i++) {
							JSONObject jsonObject = movieList.get(i);
							if (fid == jsonObject.optInt("id")) {
								int l = jsonObject.optInt("l");
								// Adds or removes one from "l" according to the "like" flag. A
								// result below zero is not stored; e.g. l 0 with like false gives
								// -1, and the row stays unchanged.
								if (bool) {
									l++;
								} else {
									l--;
								}
								if (l >= 0) {
									jsonObject.put("l", l);
									// Gallery rows are the same JSONObjects, so one update shows
									// in both adapters.
									smallAdapter.notifyDataSetChanged();
									bigAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Checked regardless of request code or data, so any child returning CLOSE_ALL closes this
		// screen too.
		if (resultCode == CLOSE_ALL) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Gallery positions index bigMovieList, the list its adapter was built on, not movieList.
		JSONObject jsonObject = bigMovieList.get(position);
		Common.println("jsonObject:" + jsonObject);
		int fid = jsonObject.optInt("id");
		if (fid != 0) {
			String day = jsonObject.optString("day");
			Intent intent = new Intent(MovieListActivityV3.this, MovieDetailsActivityV3.class);
			intent.putExtra("sid", sid);
			intent.putExtra("fid", fid);
			intent.putExtra("day", day);
			if (jsonObject.has("pr")) {
				String pr = jsonObject.optString("pr");
				if (!TextUtils.isEmpty(pr)) {
					intent.putExtra("pr", pr);
				}
			}
			startActivityForResult(intent, 5);
		}
	}
}
