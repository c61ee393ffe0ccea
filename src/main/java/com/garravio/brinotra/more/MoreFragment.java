/*
 * Shows the "more" menu screen, whose list is driven by one JSON object fetched from the server
 * with Constant.GET_MORE and rendered by MoreAdapter. The adapter receives this fragment as its
 * click listener, so taps on its rows and on the header all land in onClick, which opens other
 * screens. Some of those screens open only when the user is logged in. getMoreList runs from
 * onActivityCreated, onResume, pull-to-refresh and the load-failure retry. Each run swaps the
 * response into mList, the list the adapter shares, and then calls notifyDataSetChanged.
 */
package com.garravio.brinotra.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.game.MallGameActivity;
import com.garravio.brinotra.language.LanguageSettingActivity;
import com.garravio.brinotra.mall.MallIntroductionActivity;
import com.garravio.brinotra.mall.MallIntroductionActivityv2;
import com.garravio.brinotra.mall.MallQAActivity;
import com.garravio.brinotra.message.MessageActivity;
import com.garravio.brinotra.user.AboutActivity;
import com.garravio.brinotra.util.ChangeApiUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment the system recreates goes through the no-arg constructor, so isShowBack then stays
 * false and no back button is shown.
 */
@SuppressLint("ValidFragment")
public class MoreFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {
    /**
     * Set to true in onActivityResult when a MESSAGE_REFRESH result arrives, and never cleared in
     * this class.
     */
    public static boolean isRefreshMsgFra = false;
    private boolean isShowBack = false;
    private Header mHeader;
    private Activity mActivity;
    private List<JSONObject> mList;
    private MoreAdapter mAdapter;
    public ListView mlistView;
    private View view;
    private TextView more_feedback_count_v2;
    private Intent intent;
    /**
     * Read from the "refresh" argument; when true, the back button reports LANGUAGE_SETTING as the
     * host activity's result before finishing.
     */
    private boolean refresh = false;
    private LoadingView mLoadingView;
    private PullToRefreshListView mPullToRefreshListView;

    public MoreFragment() {
    }

    @SuppressLint("ValidFragment")
    public MoreFragment(boolean isShowBack) {
        this.isShowBack = isShowBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity is captured here and used by every later step, so nothing that touches it may
        // run before onCreateView.
        mActivity = getActivity();
        view = inflater.inflate(R.layout.main_more, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            refresh = getArguments().getBoolean("refresh", false);
        }

        // setupViews must come first, because setMoreAdapter needs mlistView and getMoreList needs
        // the loading and pull-to-refresh views.
        setupViews();
        setMoreAdapter();
        getMoreList();
    }

    public void setupViews() {
        mHeader = (Header) view.findViewById(R.id.header);
        mHeader.setHeaderText(getResources().getString(R.string.more_fragment_more));
        // The language button is shown and wired only when the release config enables language
        // settings.
        if (ReleaseConfig.isOpenLanguageSetting(mActivity)) {
            mHeader.setRightText(R.string.language_setting);
            mHeader.setRightClickListener(this);
        }

        mHeader.setHeaderTextClickListener(this);
        // INVISIBLE rather than GONE keeps the header layout the same whether or not the back
        // button shows.
        mHeader.setLeftVisibility(isShowBack ? View.VISIBLE : View.INVISIBLE);

        mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
        // The retry path calls the same request as the first load and the pull refresh.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getMoreList();
            }
        });

        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
        mlistView = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setOnRefreshListener(this);

        if (isShowBack) {
            mHeader.setLeftClickListener(this);
        }
    }

    /**
     * The list is seeded with one empty JSONObject so the adapter has a row to render before any
     * response arrives. The adapter keeps this same list instance, so later changes plus
     * notifyDataSetChanged are enough to redraw.
     */
    private void setMoreAdapter() {
        mList = new ArrayList<JSONObject>();
        mAdapter = new MoreAdapter(mActivity, mList, this);
        mlistView.setAdapter(mAdapter);
        mList.add(new JSONObject());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        getMoreList();
    }

    private void getMoreList() {
        // The request carries no parameters.
        Map<String, String> map = new HashMap<String, String>();
        WebAPI.getInstance(mActivity).requestPost(Constant.GET_MORE, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Common.println("getMoreList response: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // Only results 1 and -1 are handled; any other value leaves the loading view
                    // and list untouched.
                    int result = CheckCallback.checkHttpResult(mActivity, jsonObject);
                    if (result == 1) {
                        mLoadingView.setVisibility(View.GONE);
                        // Clearing first means a successful response always leaves exactly one
                        // item, replacing either the placeholder or the previous response.
                        mList.removeAll(mList);
                        // In this listener the pull-to-refresh indicator is reset only on success,
                        // so it stays visible after a non-1 result.
                        mPullToRefreshListView.onRefreshComplete();
                        mList.add(jsonObject);
                        mAdapter.notifyDataSetChanged();
                    } else if (result == -1) {
                        // The loading animation stops, but the loading view stays visible.
                        mLoadingView.setShowLoading(false);
                    }
                } catch (JSONException e) {
                    // A body that isn't valid JSON is only logged, so the screen keeps its current
                    // state.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are logged, the loading spinner is stopped and the pull indicator
                // is reset.
                Common.println("error:" + error.getMessage());
                mLoadingView.setShowLoading(false);
                mPullToRefreshListView.onRefreshComplete();

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Notice, game and feedback do nothing here when UserUtil.isLogin is false.
        if (v.getId() == R.id.more_notice_layout_v2) {
            if (UserUtil.isLogin(mActivity)) {
                intent = new Intent(mActivity, MessageActivity.class);
                // Started on the host activity with request code 100, so the result is delivered
                // to the host's onActivityResult.
                mActivity.startActivityForResult(intent, 100);
            }
        } else if (v.getId() == R.id.more_game_layout_v2) {
            if (UserUtil.isLogin(mActivity)) {
                intent = new Intent(mActivity, MallGameActivity.class);
                mActivity.startActivity(intent);
            }
        } else if (v.getId() == R.id.more_help_layout_v2) {
            intent = new Intent(mActivity, NewWebViewActivity.class);
            intent.putExtra("title", getResources().getString(R.string.more_fragment_use_help));
            // The help page URL is APP_LAPP_URL with "Mall/Help" appended, and the host's local
            // class name goes along as "preActivity".
            intent.putExtra("url", Constant.APP_LAPP_URL + "Mall/Help");
            intent.putExtra("preActivity", mActivity.getLocalClassName());
            mActivity.startActivity(intent);
        } else if (v.getId() == R.id.more_share_layout_v2) {
            intent = new Intent(mActivity, ShareAppAcitivity_v2.class);
            mActivity.startActivity(intent);
        } else if (v.getId() == R.id.more_feedback_layout_v2) {
            if (UserUtil.isLogin(mActivity)) {
                intent = new Intent(mActivity, MallQAActivity.class);
                // The feedback count badge is hidden before the Q&A screen opens.
                more_feedback_count_v2 = (TextView) view.findViewById(R.id.more_feedback_count_v2);
                more_feedback_count_v2.setVisibility(View.GONE);
                mActivity.startActivity(intent);
            }
        } else if (v.getId() == R.id.more_introduce_layout_v2) {
            if (ReleaseConfig.isOldMallIntroduce(mActivity)) {
                intent = new Intent(mActivity, MallIntroductionActivity.class);
                mActivity.startActivity(intent);
            } else {
                intent = new Intent(mActivity, MallIntroductionActivityv2.class);
                mActivity.startActivity(intent);
            }
        } else if (v.getId() == R.id.more_about_layout_v2) {
            intent = new Intent(mActivity, AboutActivity.class);
            mActivity.startActivity(intent);
        } else if (v.getId() == R.id.new_back) {
            // Only when the "refresh" argument was set does the host return LANGUAGE_SETTING to
            // its caller.
            if(refresh){
                mActivity.setResult(LanguageSettingActivity.LANGUAGE_SETTING);
            }
            mActivity.finish();
        } else if (v.getId() == R.id.text) {
            //分别进行任务四次点击	
            if (Common.getMid(mActivity).equals("66")) {
                // Trace: taps one to three raise clickCount from 0 to 3. The fourth tap finds 3,
                // shows the API-change dialog and resets the count to 0.
                if (clickCount >= 3) {
                    new ChangeApiUtil(mActivity).show();
                    clickCount = 0;
                } else
                    clickCount++;
            }

        } else if (v.getId() == R.id.new_share) {
            intent = new Intent(mActivity, LanguageSettingActivity.class);
            // This also goes through the host activity, with request code LANGUAGE_SETTING.
            mActivity.startActivityForResult(intent, LanguageSettingActivity.LANGUAGE_SETTING);
        }
    }

    /**
     * The counter lives as long as the fragment instance and only changes in the header-title
     * branch of onClick.
     */
    int clickCount = 0;

    @Override
    public void onRefresh() {
        getMoreList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the result code is checked; the request code is ignored.
        if (resultCode == MessageActivity.MESSAGE_REFRESH) {
            isRefreshMsgFra = true;
        }
    }
}
