/*
 * Lists the user's game prizes and opens the details screen for a tapped one. getData posts an
 * empty parameter map to the prize-list endpoint. A non-empty "d" array is kept in jsonArray, and
 * setGameView inflates one row per entry into prizeLin. Each row is tagged with its id and starts
 * MallGamePrizeDetailsActivity with that id as "aid". onRestart rebuilds the rows from the cached
 * jsonArray without a new request. sortDate builds sortArray, which setGameViewV2 renders with a
 * different row layout, so sortDate must run first.
 */
package com.garravio.brinotra.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallGamePrizeListActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back;
    /**
     * Last non-empty prize list; null until the first successful load, which onRestart checks.
     */
    private JSONArray jsonArray;
    private String url = "";
    private LinearLayout prizeLin;
    private LoadingView mLoadingView;
    private final int PRIZE_LIST = 1;// 奖品列表
    /**
     * Built by sortDate and read by setGameViewV2; null until sortDate runs.
     */
    private JSONArray sortArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_game_prize_list);
        back = (LinearLayout) findViewById(R.id.new_back);
        prizeLin = (LinearLayout) findViewById(R.id.prize_list_lin);
        TextView text = (TextView) findViewById(R.id.text);
        text.setText(getResources().getString(R.string.mall_game_prize_list_activity_gift));
        back.setOnClickListener(this);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        // A tap on the loading view's failure state retries the request.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        getData();
    }

    private void getData() {
        // Starts in the loading state; the callbacks either hide the view or switch it to no-data
        // or failure.
        mLoadingView.setShowLoading(true);
        Map<String, String> params = new HashMap<String, String>();
        WebAPI.getInstance(this).requestPost(Constant.PRIZE_LIST, params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // "m" equal to 1 means success; a missing "m" throws and is only
                            // logged by the catch below.
                            boolean result = jsonObject.getInt("m") == 1;

                            mLoadingView.setVisibility(View.GONE);
                            if (result) {
                                // An empty "d" shows the no-data state and leaves jsonArray
                                // unchanged, so onRestart redraws whatever list was cached before.
                                if (jsonObject.getJSONArray("d").length() > 0) {
                                    jsonArray = jsonObject.getJSONArray("d");
                                    setGameView();
                                }else {
                                    mLoadingView.setNoData();
                                }
                            } else {
                                // Every failure code except 14108 leaves the spinning state; with
                                // 14108 the view stays as setShowLoading(true) left it.
                                if (jsonObject.getInt("m") != 14108) {
                                    mLoadingView.setShowLoading(false);
                                }
                                mLoadingView.setVisibility(View.VISIBLE);
                                CheckCallback.Toast(MallGamePrizeListActivity.this, jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Common.println("error:" + error.getMessage());
                        // Leaves the spinning state so the fail-click retry can be used.
                        mLoadingView.setShowLoading(false);
                    }
                });
    }


    /**
     * Clears prizeLin first so repeated calls, from onRestart or a reload, do not duplicate rows.
     * Each entry must have "id", "n", "an", "t" and "s". A missing key throws, which ends the loop
     * and keeps the rows already added. A row shows "n-an" and a status label from "s": 1 is
     * exchanged on a gray background, 0 is not exchanged on a button background, -1 is overdue on
     * gray. Any other value keeps the layout's default label.
     */
    private void setGameView() {
        prizeLin.removeAllViews();
        try{
            for (int i = 0; i < jsonArray
                    .length(); i++) {
                JSONObject jsonObject = jsonArray
                        .getJSONObject(i);
                View view = getLayoutInflater()
                        .inflate(
                                R.layout.mall_game_itme,
                                null);
                TextView gameName = (TextView) view
                        .findViewById(R.id.game_name);
                TextView gameCount = (TextView) view
                        .findViewById(R.id.game_count);
                View line = view
                        .findViewById(R.id.line);
                // The divider is hidden only on the last row; with three entries, rows 0 and 1
                // keep it.
                if (i == jsonArray
                        .length() - 1) {
                    line.setVisibility(View.GONE);
                }
                String id = jsonObject
                        .getString("id");
                String n = jsonObject
                        .getString("n");
                String an = jsonObject
                        .getString("an");
                String t = jsonObject
                        .getString("t");
                int s = jsonObject
                        .getInt("s");
                gameName.setText(n
                        + "-" + an);
                if (s == 1) {
                    gameCount.setText(getResources().getString(R.string.mall_game_prize_list_activity_exchanged));
                    gameCount.setBackgroundResource(R.drawable.gray_radius);
                } else if (s == 0) {
                    gameCount.setText(getResources().getString(R.string.mall_game_prize_list_activity_not_exchange));
                    gameCount.setBackgroundResource(R.drawable.button_radius);
                } else if (s == -1) {
                    gameCount.setText(getResources().getString(R.string.mall_game_prize_list_activity_overdue));
                    gameCount.setBackgroundResource(R.drawable.gray_radius);
                }
                // The tag holds the id string; on a tap it is parsed with Integer.parseInt, so a
                // non-numeric id throws at that point.
                view.setTag(id);
                prizeLin.addView(view);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String string = v.getTag()
                                .toString();
                        Intent intent = new Intent(
                                MallGamePrizeListActivity.this,
                                MallGamePrizeDetailsActivity.class);
                        intent.putExtra("aid",
                                Integer.parseInt(string));
                        startActivity(intent);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reorders the list into sortArray with a stable partition: entries with "s" == 0 first, then
     * all the others, each group in its original order. For example, "s" values [1, 0, -1, 0] give
     * the order of indices 1, 3, 0, 2. Needs jsonArray to be loaded. A missing "s" throws, leaving
     * sortArray only partly filled.
     */
    private void sortDate() {
        try {
            sortArray = new JSONArray();
            for (int i = 0; i < jsonArray
                    .length(); i++) {
                if(jsonArray.getJSONObject(i).getInt("s") == 0){
                    JSONObject sortJson = new JSONObject();
                    sortJson = jsonArray.getJSONObject(i);
                    sortArray.put(sortJson);

                }
            }

            // This second pass adds every entry whose status is not 0, so each entry appears
            // exactly once.
            for (int i = 0; i < jsonArray
                    .length(); i++) {
                if(jsonArray.getJSONObject(i).getInt("s") != 0){
                    JSONObject sortJson = new JSONObject();
                    sortJson = jsonArray.getJSONObject(i);
                    sortArray.put(sortJson);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Common.println("sortArray == " + sortArray);
    }

    /**
     * Renders sortArray with the mall_game_item layout: "an" as the name, "n" as the visible
     * content line, the count area hidden, and a 5-pixel top margin on the time view (setMargins
     * takes pixels). An "s" of 1 shows the changed stamp, -1 the overtime stamp, and 0 no stamp.
     * Any other value keeps prize_state as laid out.
     */
    private void setGameViewV2() {
        prizeLin.removeAllViews();
        try{
            for (int i = 0; i < sortArray
                    .length(); i++) {
                JSONObject jsonObject = sortArray
                        .getJSONObject(i);
                View view = getLayoutInflater()
                        .inflate(
                                R.layout.mall_game_item,
                                null);
                TextView gameName = (TextView) view
                        .findViewById(R.id.game_name);
                TextView gameContent = (TextView) view
                        .findViewById(R.id.game_content);
                TextView gameTime = (TextView) view
                        .findViewById(R.id.game_time);
                LinearLayout countLin = (LinearLayout) view
                        .findViewById(R.id.count_lin);
                NetworkImageView gameImg = (NetworkImageView) view.findViewById(R.id.game_img);
                ImageView prize_state = (ImageView) view.findViewById(R.id.prize_state);
                countLin.setVisibility(View.GONE);
                String id = jsonObject
                        .getString("id");
                String n = jsonObject
                        .getString("n");
                String an = jsonObject
                        .getString("an");
                int s = jsonObject
                        .getInt("s");
                gameName.setText(an);
                gameContent.setText(n);
                gameContent.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                linParams.setMargins(0, 5, 0, 0);
                gameTime.setLayoutParams(linParams);
                if (s == 1) {
                    prize_state.setVisibility(View.VISIBLE);
                    prize_state.setImageResource(R.drawable.ic_stamp_changed);
                } else if (s == 0) {
                    prize_state.setVisibility(View.GONE);
                } else if (s == -1) {
                    prize_state.setVisibility(View.VISIBLE);
                    prize_state.setImageResource(R.drawable.ic_stamp_overtime);
                }
                view.setTag(id);
                prizeLin.addView(view);
                // Same tap behaviour as setGameView: the tagged id is parsed and passed to the
                // details screen as "aid".
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String string = v.getTag()
                                .toString();
                        Intent intent = new Intent(
                                MallGamePrizeListActivity.this,
                                MallGamePrizeDetailsActivity.class);
                        intent.putExtra("aid",
                                Integer.parseInt(string));
                        startActivity(intent);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        // the list may not have loaded yet (failed or empty response)
        if (jsonArray != null) {
            // Redraws from the cached list when returning, for example from the details screen;
            // server-side status changes appear only after a new getData.
            setGameView();
        }
        super.onRestart();
    }

    @Override
    public void onClick(View v) {
        // Only the new_back view is registered with this listener, and it closes the screen.
        if (v.getId() == R.id.new_back) {
            finish();
        }
    }
}
