/*
 * Loads tomorrow's screenings of one film at one cinema and lists them with pull to refresh,
 * always querying Common.getTomorrow(). Each loaded row gets the response's "pt", a
 * "showMovieThis" flag set only on the first sellable row, and a "mark" that singles out the first
 * row of each time-of-day group; the adapter then redraws. Clicking a row either opens seat choice
 * with the row's JSON, shows a toast, or does nothing, depending on the load's "sss" value and the
 * row's "s" and "b".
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
 * Tomorrow's screenings for the film and cinema. Like the today tab, the constructor also stores
 * its values as the fragment's arguments, read back when the system rebuilds the fragment.
 */
@SuppressLint("ValidFragment")
public class MovieTomorrowFragment extends Fragment {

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
     * Set from "sss" after each load; before any load it is 0, so clicks show the no-online-seat
     * toast.
     */
    private int seatShow;// 0：不提供在线选座
    private boolean isBooking;

    public MovieTomorrowFragment() {
    }

    /**
     * The arguments mirror the fields so a rebuilt fragment restores the same film and cinema in
     * onCreateView; there is no presale date for this tab.
     */
    public MovieTomorrowFragment(int fid, int sid, String movieName, String cinemaName, boolean isBooking) {
        this.movieName = movieName;
        this.cinemaName = cinemaName;
        this.fid = fid;
        this.sid = sid;
        this.isBooking = isBooking;
        Bundle args = new Bundle();
        args.putInt("fid", fid);
        args.putInt("sid", sid);
        args.putString("movieName", movieName);
        args.putString("cinemaName", cinemaName);
        args.putBoolean("isBooking", isBooking);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The system rebuilds this fragment through the empty constructor; the arguments keep
        // the film and cinema.
        Bundle args = getArguments();
        // Arguments are absent only when the empty constructor ran without them; the fields then
        // keep 0, null and false.
        if (args != null) {
            fid = args.getInt("fid");
            sid = args.getInt("sid");
            movieName = args.getString("movieName");
            cinemaName = args.getString("cinemaName");
            isBooking = args.getBoolean("isBooking");
        }
        // Kept for the callbacks, which need a Context for toasts and the seat-choice Intent.
        mActivity = getActivity();
        view = inflater.inflate(R.layout.movie_subprime_v2, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getViews reads the inflated view and the stored activity, so it runs once both exist.
        getViews();
    }

    private void getViews() {
        lin = (LinearLayout) view.findViewById(R.id.lin);

        arrayList = new ArrayList<JSONObject>();
        mAdapter = new MovieSubprimeAdapterV2(mActivity, arrayList);
        Map<String, String> map = new HashMap<String, String>();
        map.put("fid", fid + "");
        map.put("sid", sid + "");
        // The date sent is always tomorrow's, whatever the activity received.
        map.put("dt", Common.getTomorrow());
        // The local view is the list PullToRefresh builds and fills through the callbacks below.
        View view = new PullToRefresh(mActivity).getViewNoPaging(Constant.MOVIE_SUBPRIME, map, arrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (seatShow == 0) {
                    Toast.makeText(mActivity, getResources().getString(R.string.movie_tomorrew_fragment_not_provide_online_shopping), Toast.LENGTH_SHORT).show();
                } else {
                    // arg2 is used directly as an index into the list set by the last
                    // onDataLoaded.
                    JSONObject jsonObject = arrayList.get(arg2);
                    try {
                        // These keys are added to the row itself, so the film, cinema and ids go
                        // to seat choice inside the "info" string.
                        jsonObject.put("n", movieName);
                        jsonObject.put("c", cinemaName);
                        jsonObject.put("sid", sid);
                        jsonObject.put("fid", fid);
                        // A row missing "s" or "b" makes getInt throw; the catch only logs, so
                        // nothing opens.
                        int min = jsonObject.getInt("s");
                        int b = jsonObject.getInt("b");
                        // For example, s=3 with b=1 opens seat choice with request code 3333; b=0
                        // shows the not-sold toast; b=1 with s=0 does nothing.
                        if (min > 0 && b == 1) {
                            Intent intent = new Intent(mActivity, ChoiceMovieActivityV2.class);
                            intent.putExtra("info", jsonObject.toString());
                            intent.putExtra("isBooking", isBooking);
                            startActivityForResult(intent, 3333);
                        } else if (b == 0) {
                            Toast.makeText(mActivity, getResources().getString(R.string.movie_tomorrew_fragment_not_provide_sold_ticket), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
                // A missing "sss" gives 0, which makes every click show the no-online-seat toast.
                seatShow = jsonObject.optInt("sss");
                // Replacing the field lets clicks index the rows just loaded.
                arrayList = mArrayList;
                int whichMoon = 0;
                int whichSun = 0;
                boolean whichSrat = true;
                boolean whichEnd = true;
                try {
                    for (int i = 0; i < arrayList.size(); i++) {
                        // Copies the response's "pt" into each row, 0 when absent.
                        arrayList.get(i).put("pt", jsonObject.optInt("pt"));
                        // "b" decides sellability: the first row with 1 gets showMovieThis 1,
                        // later ones and rows with 0 get 0, other values get no key.
                        int b = arrayList.get(i).optInt("b");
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

                        // Only rows with a non-empty "st" get a mark: 1 for the first early and
                        // the first late row, 0 for the first row in between, -1 for each later
                        // row of the same group; early is checked before late.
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
                Common.println("arrayList:" + arrayList);
                // Redraws after every row has its added keys, so the adapter never sees a
                // half-decorated list.
                mAdapter.notifyDataSetChanged();
            }
        });
        // Puts the pull-to-refresh list inside the lin container of this fragment's layout.
        lin.addView(view);
    }
}
