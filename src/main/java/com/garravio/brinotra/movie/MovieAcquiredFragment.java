/*
 * Lists the screenings of film fid at cinema sid for the date from Common.getAcquired, using
 * PullToRefresh without paging. When data loads, it stores "sss" as seatShow and copies "pt" into
 * each row. It also marks the first bookable row and the first row of each time band, then
 * notifies the adapter. A tap shows a toast when seatShow is 0. Otherwise it adds the names and
 * ids to the row and opens seat choice when "s" > 0 and "b" is 1. The values are restored from the
 * arguments in onCreateView, and onActivityCreated then builds the list from the inflated view.
 */
package com.garravio.brinotra.movie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.movie.seat.ChoiceMovieActivityV2;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已上映fm
 */
@SuppressLint("ValidFragment")
public class MovieAcquiredFragment extends Fragment {
	private View view;
	private LinearLayout lin;
	private Activity mActivity;
	private MovieSubprimeAdapterV2 mAdapter;
	private ArrayList<JSONObject> arrayList;
	/**
	 * Sent as request parameters and copied into a tapped row before it is passed on.
	 */
	private int fid, sid;
	/**
	 * Stays 0 until data loads, so a tap before then only shows the not-supported toast.
	 */
	private int seatShow;
	private String movieName,cinemaName;
	/**
	 * Passed unchanged to ChoiceMovieActivityV2.
	 */
	private boolean isBooking;
	/**
	 * Empty constructor for fragment re-creation; onCreateView then reads fid, sid and the names
	 * from the arguments that the other constructor stored.
	 */
	public MovieAcquiredFragment(){
		
	}
	/**
	 * The same values are stored in the arguments so that a fragment re-created by the system gets
	 * them back.
	 */
	public MovieAcquiredFragment(int fid,int sid,String movieName,String cinemaName,boolean isBooking){
		this.movieName=movieName;
		this.cinemaName=cinemaName;
		this.fid=fid;
		this.sid=sid;
		this.isBooking=isBooking;
		Bundle args = new Bundle();
		args.putInt("fid", fid);
		args.putInt("sid", sid);
		args.putString("movieName", movieName);
		args.putString("cinemaName", cinemaName);
		args.putBoolean("isBooking", isBooking);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The system rebuilds this fragment through the empty constructor; the arguments keep
		// the film and cinema.
		Bundle args = getArguments();
		// When there are no arguments, fid and sid stay 0 and both names stay null.
		if (args != null) {
			fid = args.getInt("fid");
			sid = args.getInt("sid");
			movieName = args.getString("movieName");
			cinemaName = args.getString("cinemaName");
			isBooking = args.getBoolean("isBooking");
		}
		mActivity = getActivity();
		view = inflater.inflate(R.layout.movie_subprime_v2, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getViews needs the view inflated in onCreateView, so it must run after it.
		getViews();
	}

	/**
	 * 获取控件信息
	 */
	private void getViews() {
		lin=(LinearLayout)view.findViewById(R.id.lin);
		arrayList = new ArrayList<JSONObject>();
		mAdapter = new MovieSubprimeAdapterV2(mActivity, arrayList);
		
		Map<String,String> params=new HashMap<String, String>();
		params.put("fid", ""+fid);
		params.put("sid", ""+sid);
		// The date for the acquired screenings comes from Common.getAcquired.
		params.put("dt", Common.getAcquired());
		PullToRefresh.IPullToRefreshListener mIPullToRefreshListener=new PullToRefresh.IPullToRefreshListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (seatShow == 0) { // 不支持网上选座
					Toast.makeText(mActivity,getResources().getString(R.string.movie_acquired_fragment_not_support_online_shopping), Toast.LENGTH_SHORT).show();
				} else {
					JSONObject object = arrayList.get(position);
					try {
						// The row object in the list is changed in place, so these keys stay on it
						// for later taps.
						object.put("n", movieName);
						object.put("c", cinemaName);
						object.put("sid", sid);
						object.put("fid", fid);
						// getInt throws when "s" or "b" is missing; the catch below then just
						// logs, and nothing opens.
						int state = object.getInt("s");
						int support = object.getInt("b");
						// With s > 0 and b == 1, seat choice opens; with b == 0, a toast is shown;
						// with s <= 0 and b == 1, nothing happens.
						if (state > 0 && support == 1) {
							Intent intent = new Intent(mActivity,
									ChoiceMovieActivityV2.class);
							intent.putExtra("info", object.toString());
							intent.putExtra("isBooking",isBooking);
							// Started from the fragment with request code 3333.
							startActivityForResult(intent, 3333);
						} else if (support == 0) {
							Toast.makeText(
									mActivity,
									getResources()
											.getString(
													R.string.movie_acquired_fragment_not_support_ticket),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onDataLoaded(JSONObject response, ArrayList<JSONObject> mArrayList) {
				seatShow = response.optInt("sss");
				// Later taps index into this list.
				arrayList = mArrayList;
				
				boolean showMovieThis = true;
				boolean isFirstMorning = true, isFirstAfternoon = true, isFirstEvening = true;

				try {
					for (int i = 0; i < arrayList.size(); i++) {
						arrayList.get(i).put("pt", response.optInt("pt"));
						int b = arrayList.get(i).optInt("b"); 
						// showMovieThis is 1 only on the first row with b == 1. For b values 0, 1,
						// 1 the rows get 0, 1, 0, and a row with any other b gets no key.
						if(b == 1){
							if (showMovieThis) {
								arrayList.get(i).put("showMovieThis", 1);
								showMovieThis = false;
							} else {
								arrayList.get(i).put("showMovieThis", 0);
							}
						}else if(b == 0){
							arrayList.get(i).put("showMovieThis", 0);
						}
						
						// Only rows with a non-empty "st" get a mark.
						if (arrayList.get(i).optString("st") != null && !arrayList.get(i).optString("st").equals("")) {
							boolean isBeforeSix = Common.isBeforeSix(Common.formatDateTime(arrayList.get(i).optString("st"), "HH:mm"));
							boolean isAfterSix = Common.isAfterSix(Common.formatDateTime(arrayList.get(i).optString("st"), "HH:mm"));
							// mark is 1 for the first before-six row and for the first after-six
							// row, 0 for the first row in neither band, and -1 for every later row
							// in its band. For three before-six rows followed by one after-six
							// row, the marks are 1, -1, -1, 1.
							if (isBeforeSix) {
								if (isFirstMorning) {
									isFirstMorning = false;
									arrayList.get(i).put("mark", 1);
								} else {
									arrayList.get(i).put("mark", -1);
								}
							} else if (isAfterSix) {
								if (isFirstAfternoon) {
									isFirstAfternoon = false;
									arrayList.get(i).put("mark", 1);
								} else {
									arrayList.get(i).put("mark", -1);
								}
							} else {
								if (isFirstEvening) {
									isFirstEvening = false;
									arrayList.get(i).put("mark", 0);
								} else {
									arrayList.get(i).put("mark", -1);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mAdapter.notifyDataSetChanged();
			}
		};
		PullToRefresh mPullToRefresh=new PullToRefresh(mActivity);
		// The list and adapter start empty, and PullToRefresh passes loaded rows back through
		// onDataLoaded.
		View view=mPullToRefresh.getViewNoPaging(Constant.MOVIE_SUBPRIME, params, arrayList, mAdapter, mIPullToRefreshListener);
		lin.addView(view);
	}
}
