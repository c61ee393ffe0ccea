/*
 * A shop search screen: the user types or speaks a keyword, and each edit posts it to a suggestion
 * endpoint, whose results replace the list. When the text is empty, the reply is empty or the call
 * fails, the list falls back to saved search history. Tapping an entry saves it to history and
 * returns it to the caller. The my-position button returns a flag instead, and the map button
 * opens MapActivity and forwards the point picked there. mHisData is the history snapshot,
 * mListData is the list the adapter draws, and replies whose keyword no longer matches the field
 * are dropped.
 */
package com.garravio.brinotra.map;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.SearchHistoryData;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.xunfei.XunFei;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, text edits, editor actions and list taps, so every
 * callback shares the fields below.
 */
public class MapChooseActivity extends BaseActivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener, AdapterView.OnItemClickListener
{
    private static final String TAG = "MapChooseActivity";

    public static final int TYPE_POS = 1;
    public static final int TYPE_SEARCH = 2;
    public static final int TYPE_MAP = 3;// 从地图点击定位进入

    public static final int REQUEST_CODE_SHOP_LIST_MAP = 1004;// 地图定位
    public static final int RESULT_CODE_SHOP_SEARCH = 1005;// 直接结果
    public static final int RESULT_CODE_SHOP_POINT = 1006;// 地图点击带结果

    /**
     * Key of the int extra that tells MapActivity how it was opened; only TYPE_MAP is sent from
     * here.
     */
    public static final String TYPE = "choose_type";
    /**
     * Result extra holding the picked item's asSaveString() form.
     */
    public static final String CHOOSED_SHOP = "choosed_shop";
    /**
     * Boolean result extra meaning the caller should use the user's own position rather than a
     * shop.
     */
    public static final String MY_POS = "my_position";

    public static final String NAME = "shop_name";
    public static final String SHOP_POS_X = "shop_x";
    public static final String SHOP_POS_Y = "shop_y";
    public static final String SHOP_ID = "id";
    public static final String FLOOR_ID = "fid";

    private SharedPreferences mSharedPreferences;

    private EditText mEdit;
    private ImageView mCleanImg;

    private Header mHeader;

    private Button mMyPosBtn;
    private Button mMapChooseBtn;

    private ListView mSuggestListView;
    private HistoryAdapter mSuggestListAdapter = null;
    public JSONArray mArrayData = null;
    private String mInitParams;
    private int ps = 10; // 请求每页的数量；
    /**
     * True while the field is empty and the side icon acts as a voice button; false once there is
     * text and the icon clears it.
     */
    public boolean isVoice = true;
    /**
     * mHisData is loaded once in initHistoryList and only read afterwards. mListData is the same
     * list object the adapter holds, so it must be refilled in place and never reassigned.
     */
    private List<MapPoint> mHisData, mListData;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.map_choose_activity);

        View root = findViewById(R.id.map_choose_root);
        root.getRootView().setBackgroundColor(getResources().getColor(R.color.activity_bg));

        // setupViews must run before initHistoryList, which sets the adapter on the list view
        // looked up here.
        setupViews();

        initHistoryList();

        mSharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        mInitParams = "appid=" + getString(R.string.app_id);

        super.onCreate(savedInstanceState);
    }

    private void setupViews()
    {
        mEdit = (EditText) findViewById(R.id.choose_edit);
        mEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_title, 0, 0, 0);
        mCleanImg = (ImageView) findViewById(R.id.choose_clean);
        mCleanImg.setOnClickListener(this);

        mHeader = (Header) findViewById(R.id.shop_choose_header);
        mHeader.setHeaderText(R.string.map_choose_activity_search);
        mMyPosBtn = (Button) findViewById(R.id.shop_choose_mypos);
        mMapChooseBtn = (Button) findViewById(R.id.shop_choose_map_choose);
        mMyPosBtn.setOnClickListener(this);
        mMapChooseBtn.setOnClickListener(this);

        mSuggestListView = (ListView) findViewById(R.id.shop_choose_recommend_list);
        mSuggestListView.setOnItemClickListener(this);

        mHeader.setRightVisibility(View.GONE);

        mEdit.addTextChangedListener(this);
        mEdit.setOnEditorActionListener(this);

        // The keyboard is closed before finishing so it does not stay open over the previous
        // screen.
        mHeader.setLeftClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                SystemInfoUtil.closeBoard(MapChooseActivity.this);
                finish();

            }
        });
    }

    private void initHistoryList()
    {
        mListData = new ArrayList<MapPoint>();
        mHisData = new ArrayList<MapPoint>();

        // Each stored history string is turned into a MapPoint by its string constructor.
        ArrayList<String> list = SearchHistoryData.getInstance(getApplicationContext()).getHistory();
        for (String s : list)
        {
            MapPoint mp = new MapPoint(s);
            mHisData.add(mp);
        }

        // mListData gets its own copy so that clearing it for suggestions leaves the history
        // intact for later fallbacks.
        listClone(mHisData, mListData);

        mSuggestListAdapter = new HistoryAdapter(getApplicationContext(), mListData, R.layout.search_history, 1);
        mSuggestListView.setAdapter(mSuggestListAdapter);
        mSuggestListAdapter.notifyDataSetChanged();
    }

    /**
     * This is a shallow copy of references. `from` and `to` must be different lists, because
     * clearing `to` first would also empty `from` if they were the same.
     */
    private void listClone(List<MapPoint> from, List<MapPoint> to)
    {
        to.clear();

        for (MapPoint m : from)
            to.add(m);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        // The one image view toggles between voice input and clearing, chosen by isVoice.
        if (v.getId() == R.id.choose_clean)
        {

            if (!isVoice)
            {
                // setText("") also fires onTextChanged, which resets the icon and list the same
                // way and sends an empty request whose reply is ignored.
                mEdit.setText("");

                mCleanImg.setImageResource(R.drawable.speak_style);
                isVoice = true;
                listClone(mHisData, mListData);
                mSuggestListAdapter.notifyDataSetChanged();
            }
            else
            {
                SystemInfoUtil.closeBoard(this);
                // An empty voice result changes nothing. A non-empty one fills the field with the
                // cursor at the end and asks for suggestions.
                XunFei speak = new XunFei(this);
                speak.speak(new XunFei.SpeakResultListener()
                {
                    @Override
                    public void onSpeakResult(String result)
                    {
                        if (!TextUtils.isEmpty(result))
                        {
                            mEdit.setText(result);
                            if (mEdit.getText().length() > 0)
                                mEdit.setSelection(mEdit.getText().length()); // 光标移到最后
                            requestSuggestShop(result);
                        }
                    }
                });
            }
            return;
        }
        if (viewId == R.id.shop_choose_mypos)
        {
            // No shop data is sent, only MY_POS set to true under the ordinary search result code.
            Intent it = new Intent();
            it.putExtra(MY_POS, true);
            setResult(RESULT_CODE_SHOP_SEARCH, it);
            finish();
        }
        else if (viewId == R.id.shop_choose_map_choose)
        {
            SystemInfoUtil.closeBoard(this);
            // The map picker is started for a result, and onActivityResult forwards what it
            // returns.
            Intent intent = new Intent(this, MapActivity.class);
            intent.putExtra(TYPE, TYPE_MAP);
            startActivityForResult(intent, REQUEST_CODE_SHOP_LIST_MAP);
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    /**
     * Every edit, including clearing the field, sends a suggestion request. On empty text the
     * history is restored first, and responses for an empty or outdated keyword are ignored.
     */
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count)
    {
        // An empty field brings back history at once, without waiting for the server.
        if (text.toString().length() == 0)
        {
            mCleanImg.setImageResource(R.drawable.speak_style);
            isVoice = true;
            listClone(mHisData, mListData);
            mSuggestListAdapter.notifyDataSetChanged();
        }
        else
        {
            mCleanImg.setImageResource(R.drawable.clean_style);
            isVoice = false;
        }
        requestSuggestShop(text.toString());
    }

    private void parseSuggestData(JSONArray jsonArray)
    {
        // Empty category, building or floor values are shown as this localized placeholder instead
        // of blank text.
        String unknown = StringUtil.getInstance(this).getString(R.string.map_choose_activity_unknown);
        mListData.clear();
        try
        {
            // Any JSONException drops the whole batch. For example, if the second of three items
            // lacks "x", none is shown and history is restored instead.
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject obj = jsonArray.getJSONObject(i);
                String name = obj.getString("n");
                String industry = obj.getString("cn");
                String addr = obj.getString("bn");
                String floor = obj.getString("f");

                MapPoint mp = new MapPoint();
                mp.setName(name);
                mp.setIndustry(TextUtils.isEmpty(industry) ? unknown : industry);
                mp.setAddr(TextUtils.isEmpty(addr) ? unknown : addr);
                mp.setFloorName(TextUtils.isEmpty(floor) ? unknown : floor);
                mp.setX((float) obj.getDouble("x"));
                mp.setY((float) obj.getDouble("y"));
                // The floor id is read as an int under the "fid" key and stored as its decimal
                // string.
                mp.setFid("" + obj.getInt(FLOOR_ID));
                mListData.add(mp);
            }
        }
        catch (JSONException e)
        {
            // 如果出现问题,把原先的搜索历史显示
            listClone(mHisData, mListData);
            e.printStackTrace();
            return;
        }
        finally
        {
            // This finally block runs even after the return in the catch. An empty "d" array
            // therefore also falls back to history, and the adapter is notified on every path.
            if (mListData.size() <= 0)
            {
                listClone(mHisData, mListData);
            }

            mSuggestListAdapter.notifyDataSetChanged();
        }
    }

    private void requestSuggestShop(final String keywords)
    {
        mSuggestListView.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<String, String>();
        // Page size: at most this many suggestions are requested.
        params.put("ps", "" + ps);
        params.put("n", keywords);
        WebAPI.getInstance(getApplicationContext()).requestPost(Constant.SHOPSUGGEST, params, new Response.Listener<String>()
        {

            @Override
            public void onResponse(String result)
            {
                // Stale replies are dropped. If the user typed "ca" then "caf", the "ca" reply
                // arriving afterwards no longer matches the field and changes nothing.
                if (keywords.length() == 0 || !keywords.equals(mEdit.getText().toString()))
                    return;
                boolean ret = true;
                Common.println("requestSuggestShop_result: " + result);
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    // A status "m" of 1 means success; any other value shows history.
                    ret = (jsonObject.getInt("m") == 1) ? true : false;
                    if (ret)
                    {
                        mArrayData = jsonObject.getJSONArray("d");
                        if (mArrayData != null)
                        {
                            parseSuggestData(mArrayData);
                        }
                    }
                    else
                    {
                        Common.println("HandleMessage-Get data failed.");

                        listClone(mHisData, mListData);
                        mSuggestListAdapter.notifyDataSetChanged();
                    }

                }
                catch (JSONException e)
                {
                    // A reply that is not valid JSON, or lacks "m" or "d", leaves the list as it
                    // was.
                    e.printStackTrace();
                    return;
                }

            }
        }, new Response.ErrorListener()
        {
            // Network errors are ignored, so the list keeps whatever it last showed.
            @Override
            public void onErrorResponse(VolleyError error)
            {

            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Returning true consumes the keyboard action, so the enter or search key does nothing
        // further here.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
    {
        // pos indexes mListData, which is exactly what the adapter shows, whether that is history
        // or suggestions.
        MapPoint mp = mListData.get(pos);
        // setText fires onTextChanged, which starts another suggestion request just before the
        // activity finishes.
        mEdit.setText(mp.getName());
        mSuggestListAdapter.notifyDataSetChanged();
        // The picked item is saved to history before it is returned.
        SearchHistoryData.getInstance(getApplicationContext()).setHistory(mp.asSaveString());

        Log.i(TAG, "onItemClick-ItemClick-mp: " + mp.toString());

        Intent it = new Intent();
        it.putExtra(CHOOSED_SHOP, mp.asSaveString());
        setResult(RESULT_CODE_SHOP_SEARCH, it);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 1001: a point was picked on the map
        if (resultCode == MapFragment.RESULT_CODE)
        {
            // The request code is not checked, so any child result carrying
            // MapFragment.RESULT_CODE is passed straight to this screen's caller. Other results
            // leave this screen open.
            setResult(RESULT_CODE_SHOP_POINT, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
