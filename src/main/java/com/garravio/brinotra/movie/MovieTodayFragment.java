/*
 * Loads the screenings of one film at one cinema for a single date and lists them with pull to
 * refresh. The date is today's unless a presale date pr is given, in which case pr is sent
 * instead. After each load, onDataLoaded decorates every row with flags the adapter can read: the
 * response's "pt", a "showMovieThis" marker on the first sellable row and a "mark" for the first
 * row of each time-of-day group. A row click opens seat choice only when online seat choice is
 * offered, the row is sellable and its "s" count is positive.
 */
package com.garravio.brinotra.movie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
 * Shows one day's screenings for the film and cinema. The constructors also store their values as
 * the fragment's arguments, which a copy that the system makes through the empty constructor reads
 * back.
 */
@SuppressLint("ValidFragment")
public class MovieTodayFragment extends Fragment {

    private View view;
    private Activity mActivity;
    private LinearLayout lin;

    private ArrayList<JSONObject> arrayList;
    private MovieSubprimeAdapterV2 mAdapter;
    private int fid;
    private int sid;
    private String movieName;
    private String cinemaName;
    /**
     * Empty means today's date is queried; only the six-argument constructor sets a presale date
     * here.
     */
    private String pr = "";
    private int seatShow;// 0：不提供在线选座
    private boolean isBooking;

    public MovieTodayFragment() {
    }

    /**
     * Leaves pr as "", so this fragment queries today's date.
     */
    public MovieTodayFragment(int fid, int sid, String movieName, String cinemaName, boolean isBooking) {
        this.movieName = movieName;
        this.cinemaName = cinemaName;
        this.fid = fid;
        this.sid = sid;
        this.isBooking = isBooking;
        keepArguments();
    }

    public MovieTodayFragment(int fid, int sid, String movieName, String cinemaName, boolean isBooking, String pr) {
        this.movieName = movieName;
        this.cinemaName = cinemaName;
        this.fid = fid;
        this.sid = sid;
        this.pr = pr;
        this.isBooking = isBooking;
        keepArguments();
    }

    /** Stores the fields as the fragment's arguments, which a copy rebuilt by the system reads back. */
    private void keepArguments() {
        Bundle args = new Bundle();
        args.putInt("fid", fid);
        args.putInt("sid", sid);
        args.putString("movieName", movieName);
        args.putString("cinemaName", cinemaName);
        args.putBoolean("isBooking", isBooking);
        // Written even when empty, so reading it back gives "" rather than null.
        args.putString("pr", pr);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The system rebuilds this fragment through the empty constructor; the arguments keep
        // the film and cinema.
        Bundle args = getArguments();
        // Null only when the empty constructor was used without arguments; the fields then keep
        // their defaults.
        if (args != null) {
            fid = args.getInt("fid");
            sid = args.getInt("sid");
            movieName = args.getString("movieName");
            cinemaName = args.getString("cinemaName");
            isBooking = args.getBoolean("isBooking");
            pr = args.getString("pr");
        }
        // Kept for the click and load callbacks, which need a Context.
        mActivity = getActivity();
        view = inflater.inflate(R.layout.movie_subprime_v2, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getViews();
    }

    /**
     * Needs the view inflated in onCreateView and an attached activity, which is why it runs from
     * onActivityCreated.
     */
    private void getViews() {

        Common.println("today pr == " + pr);
        lin = (LinearLayout) view.findViewById(R.id.lin);
        arrayList = new ArrayList<JSONObject>();
        mAdapter = new MovieSubprimeAdapterV2(mActivity, arrayList);

        // Request parameters for Constant.MOVIE_SUBPRIME: film, cinema and date, with the ids sent
        // as decimal strings.
        Map<String, String> map = new HashMap<String, String>();
        map.put("fid", fid + "");
        map.put("sid", sid + "");
        if (TextUtils.isEmpty(pr)) {
            map.put("dt", Common.getToday());
        } else {
            map.put("dt", pr);
        }
        // This local view is the list built by PullToRefresh without paging, not the inflated
        // layout held in the field of the same name.
        View view = new PullToRefresh(mActivity).getViewNoPaging(Constant.MOVIE_SUBPRIME, map, arrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // 不提供在线选座
                if (seatShow == 0) {
                    Toast.makeText(mActivity, getResources().getString(R.string.movie_today_fragment_not_provide_online_shopping), Toast.LENGTH_SHORT).show();
                } else if (arrayList.size() != 0) {
                    JSONObject jsonObject = arrayList.get(arg2);
                    try {
                        // The film, cinema and ids are written into the row object itself, so they
                        // stay on it and travel to seat choice inside "info".
                        jsonObject.put("n", movieName);
                        jsonObject.put("c", cinemaName);
                        jsonObject.put("sid", sid);
                        jsonObject.put("fid", fid);
                        // getInt throws if "s" or "b" is missing; the catch then only logs, and
                        // the click has no effect.
                        int min = jsonObject.getInt("s");
                        int b = jsonObject.getInt("b");
                        // For example, s=5 and b=1 opens seat choice, b=0 shows the not-sold
                        // toast, and s=0 with b=1 does nothing.
                        if (min > 0 && b == 1) {
                            Intent intent = new Intent(mActivity, ChoiceMovieActivityV2.class);
                            Common.println("info == " + jsonObject.toString());
                            intent.putExtra("info", jsonObject.toString());
                            intent.putExtra("isBooking", isBooking);
                            // Started from the fragment, so any result with code 3333 is routed
                            // back to this fragment.
                            startActivityForResult(intent, 3333);
                        } else if (b == 0) {
                            Toast.makeText(mActivity, getResources().getString(R.string.movie_today_fragment_not_provide_sold_ticket), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
                // "sss" is read on every load and decides the first branch of onItemClick; a
                // missing key gives 0, so no online seat choice.
                seatShow = jsonObject.optInt("sss");
                // Replacing the field makes later clicks index the list just loaded.
                arrayList = mArrayList;
                int whichMoon = 0;
                int whichSun = 0;
                boolean whichSrat = true;
                boolean whichEnd = true;
                try {
                    for (int i = 0; i < arrayList.size(); i++) {
                        // The response's top-level "pt" is copied into each row; a missing value
                        // becomes 0.
                        arrayList.get(i).put("pt", jsonObject.optInt("pt"));

                        // Only the first row with b == 1 gets showMovieThis 1; later sellable rows
                        // and rows with b == 0 get 0, and other b values get no key.
                        int b = arrayList.get(i).optInt("b");
                        //0：不可售、1：可售
                        if (b == 1) {
                            if (whichSrat) {
                                arrayList.get(i).put("showMovieThis", 1);
                                whichSrat = false;
                            } else {
                                arrayList.get(i).put("showMovieThis", 0);
                            }
                        } else if (b == 0) {
                            arrayList.get(i).put("showMovieThis", 0);
                        }

                        // Rows with an "st" start time get a mark: the first early row 1, the
                        // first late row 1, the first row in between 0, every later row of a group
                        // -1; an early check wins if both are true. Rows classed early, early,
                        // middle and late in order get 1, -1, 0 and 1.
                        if (arrayList.get(i).optString("st") != null && !arrayList.get(i).optString("st").equals("")) {
                            boolean mor = Common.isBeforeSix(Common.formatDateTime(arrayList.get(i).optString("st"), "HH:mm"));
                            boolean night = Common.isAfterSix(Common.formatDateTime(arrayList.get(i).optString("st"), "HH:mm"));
                            if (mor) {
                                if (whichMoon == 0) {
                                    whichMoon++;
                                    arrayList.get(i).put("mark", 1);
                                } else {
                                    arrayList.get(i).put("mark", -1);
                                }
                            } else if (night) {
                                if (whichEnd) {
                                    whichEnd = false;
                                    arrayList.get(i).put("mark", 1);
                                } else {
                                    arrayList.get(i).put("mark", -1);
                                }
                            } else {
                                if (whichSun == 0) {
                                    whichSun++;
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

                // The adapter is told to redraw only after every row carries its extra keys.
                mAdapter.notifyDataSetChanged();
            }
        });
        // The pull-to-refresh list is placed inside the lin container of this fragment's layout.
        lin.addView(view);
    }
}
