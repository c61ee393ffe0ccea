/*
 * Shows a server-suggested meal for one shop and party size, lets the user edit it, and submits it
 * as an order menu. getData fetches groups of dishes into list, and the adapter works on that same
 * list. Each dish is given a local count ("number") and a selected price spec (a "tag" of 1 on one
 * entry of "s"). Row buttons carry their item as JSON in the view tag, and the inner listeners
 * parse that JSON to add, replace, count up or down, choose a spec or preview a dish. Every edit
 * changes list in place and ends in adapterNotifyDataSetChanged, which recomputes group counts and
 * cart totals. Submitting flattens the selected specs into a posted array and opens the confirm
 * screen with the returned meid.
 */
package com.garravio.brinotra.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.FoodImageDialog;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：智能点餐
 *
 */
public class FoodIntelligentMenuListActivity extends BaseActivity implements OnClickListener {
    /**
     * mHeader：页面头部展示的控件
     */
    private Header mHeader;
    private ListView mListView;
    private LoadingView mLoadingView;
    private FoodIntelligentMenuListAdapter mAdapter;
    /**
     * sid：商户
     */
    private int sid = -1;

    /**
     * Party size from the "number" extra, -1 when absent; it is shown in numberText and sent as
     * "pc" on every suggestion, add and change request.
     */
    private int number = -1;

    /**
     * numberText：显示用餐人数
     */
    private TextView numberText;

    /**
     * Id of the option last returned by FoodScheduledPersonActivity, passed back to that picker as
     * "selectId" each time it opens; -1 until a result returns.
     */
    private int personSelectId = -1;

    /**
     * Groups from the response's "d" array; each holds "cid", a dish array "ml" and a derived
     * total "mc". This same instance is handed to the adapter, so it is only ever cleared and
     * filled in place.
     */
    private List<JSONObject> list;

    private LinearLayout numberLin,changeLin;

    /**
     * Progress dialog for a reload started from change_lin; a first load or retry uses
     * mLoadingView instead.
     */
    private LoadingDialog dialog;

    /**
     * Kept in fields so each dialog's cancel button and the request callbacks dismiss the same
     * instance; each is created anew per request.
     */
    LoadingDialog addDialog,changeDialog,postDialog;

    /**
     * True while a reload started from change_lin is pending; getData uses it to pick the dialog
     * over the full-page loader, and it is reset when that request succeeds or fails.
     */
    private boolean isChange = false;

    /**
     * Cart bar, shown only while the computed cart price is above zero.
     */
    private View shoppingCart;
    private TextView shoppingCartNumber;
    private TextView shoppingCartPrice;
    private TextView shoppingCartSubmit;

    /**
     * Order id from a successful submit, -1 until then; once set it is sent as "id" on later
     * submits.
     */
    private int meid = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_intelligent_menu_list_activity);

        // Both extras default to -1, so a missing "number" is shown as "-1" plus the unit and
        // posted as pc=-1.
        sid = getIntent().getIntExtra("sid", -1);
        number = getIntent().getIntExtra("number", -1);

        // Order matters: getViews creates the adapter and finds the views that setOnClickListener
        // and getData then use.
        getViews();
        setOnClickListener();
        getData();
    }

    private void getViews()
    {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setRightText(R.string.food_intelligent_menu_list_activity_right_header_text);

        numberText = (TextView) findViewById(R.id.number);
        numberText.setText(number+getResources().getString(R.string.food_intelligent_menu_list_activity_unit));

        numberLin = (LinearLayout) findViewById(R.id.number_lin);
        changeLin = (LinearLayout) findViewById(R.id.change_lin);

        mListView = (ListView) findViewById(R.id.list);

        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        // Tapping the failed-load page repeats the suggestion request with the current sid and
        // number.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getData();
            }
        });

        shoppingCart = findViewById(R.id.shopping_cart_inc);
        shoppingCartNumber = (TextView) findViewById(R.id.dishes_number);
        shoppingCartPrice = (TextView) findViewById(R.id.dishes_price);
        shoppingCartSubmit = (TextView) findViewById(R.id.order_now);

        setAdapter();
    }

    private void setOnClickListener()
    {
        // Both header sides go to onClick, where R.id.new_back and R.id.new_share each just finish
        // the screen.
        mHeader.setRightClickListener(this);
        mHeader.setLeftClickListener(this);
        numberLin.setOnClickListener(this);
        changeLin.setOnClickListener(this);
        shoppingCartSubmit.setOnClickListener(this);
    }

    private void setAdapter()
    {

        list = new ArrayList<JSONObject>();

        // The six listeners handle, in order, adding a dish to a group, replacing a dish, count
        // up, count down, choosing a price spec and showing a dish preview; each reads its item
        // from the clicked view's tag.
        mAdapter = new FoodIntelligentMenuListAdapter(this, list, new addClickListener(), new itemRefreshClickListener(), new itemAddClickListener(), new itemRemoveClickListener(),new itemPriceClickListener(),new itemImageClickListener());
        mListView.setAdapter(mAdapter);
    }

    private void setData(JSONArray jsonArray)
    {
        // Each group gets its counts and default spec before it is stored, so the cart totals
        // computed right after find valid "number" and "tag" fields.
        for (int i = 0; i < jsonArray.length(); i++)
        {
            list.add(addMenuJSONObjectStatus(jsonArray.optJSONObject(i)));
        }
        adapterNotifyDataSetChanged();
    }

    private void getData()
    {
        // A first load covers the page with mLoadingView; a change keeps the current list visible
        // under a cancelable dialog, whose cancel also drops the pending request by its tag.
        if (!isChange)
        {
            mLoadingView.setShowLoading(true);
        } else
        {
            dialog = new LoadingDialog();
            dialog.progressDialogShowIsCancelable(FoodIntelligentMenuListActivity.this, getResources().getString(R.string.food_intelligent_menu_list_activity_processing), new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.progressDialogDismiss();
                    WebAPI.getInstance(FoodIntelligentMenuListActivity.this).cancelAllByTag(Constant.GET_INTELLIGENT_LIST);
                }
            });
        }

        // Only the shop and party size are sent; the dishes come entirely from the response.
        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", sid + "");
        map.put("pc", number + "");

        WebAPI.getInstance(this).requestPost(Constant.GET_INTELLIGENT_LIST, map, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                mLoadingView.setVisibility(View.GONE);
                Common.println(response);
                // The old suggestion is cleared and the adapter refreshed before parsing, so even
                // a failed parse leaves an empty list and a hidden cart rather than stale dishes.
                list.removeAll(list);
                adapterNotifyDataSetChanged();
                try
                {
                    JSONObject jsonObject = new JSONObject(response);

                    // 1 fills the list and -2 passes the server message to mLoadingView; no other
                    // value is handled here.
                    int m = CheckCallback.checkHttpResult(FoodIntelligentMenuListActivity.this, jsonObject);
                    if (m == 1)
                    {
                        if (isChange)
                        {
                            isChange = false;
                            if (dialog != null)
                            {
                                dialog.progressDialogDismiss();
                            }
                        }
                        // "sn" becomes the title, which is later passed to the confirm screen as
                        // "shopName".
                        mHeader.setHeaderText(jsonObject.optString("sn"));
                        // An empty "d" array shows the no-data state; the cleared list and cart
                        // totals were already refreshed above.
                        if (jsonObject.optJSONArray("d").length() > 0)
                        {
                            setData(jsonObject.optJSONArray("d"));
                        } else
                        {
                            mLoadingView.setNoData();
                        }
                    } else if (m == -2)
                    {
                        mLoadingView.setMessage(CheckCallback.getMessage(FoodIntelligentMenuListActivity.this, jsonObject));
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On a network error the loader stops and a pending change is cleared, while list
                // keeps whatever it held before.
                mLoadingView.setShowLoading(false);
                if (isChange)
                {
                    isChange = false;
                    if (dialog != null)
                    {
                        dialog.progressDialogDismiss();
                    }
                }

            }
        });

    }

    @Override
    public void onClick(View v)
    {

        if (v.getId() == R.id.new_back)
        {
            finish();
        } else if (v.getId() == R.id.number_lin)
        {
            // Request code 100 routes the picker's answer to the party-size branch of
            // onActivityResult.
            Intent intent = new Intent(this, FoodScheduledPersonActivity.class);
            intent.putExtra("selectId", personSelectId);
            startActivityForResult(intent, 100);
        } else if (v.getId() == R.id.change_lin)
        {

            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.FoodMenuChange, getLocalClassName());

            // isChange must be set before getData so the reload shows the dialog instead of the
            // full-page loader.
            isChange = true;
            getData();
        } else if (v.getId() == R.id.new_share)
        {
            finish();
        }else if(v.getId() == R.id.order_now){
            // Submission only goes ahead for a logged-in user; otherwise nothing more happens
            // here.
            if(UserUtil.isLogin(FoodIntelligentMenuListActivity.this)){
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.FoodSmartBtn, getLocalClassName());
            getPostMenuInfo();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100)
        {

            if (data != null)
            {
                if (data != null)
                {
                    try
                    {
                        // The picker returns a JSON string in the "data" extra: "n" is the new
                        // party size as text and "id" is the picked option. For example
                        // {"n":"4","id":2} sets number to 4 and the label to "4" plus the unit,
                        // then refetches the suggestion for four.
                        JSONObject jsonObject = new JSONObject(data.getStringExtra("data"));
                        String n = jsonObject.optString("n");
                        numberText.setText(n+getResources().getString(R.string.food_intelligent_menu_list_activity_unit));
                        number = Integer.parseInt(n);
                        personSelectId = jsonObject.optInt("id");
                        getData();
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }else if(resultCode == 9000){
            // Any other request, including the confirm screen started with code 9000, that ends
            // with result 9000 passes 9000 on to this screen's caller and closes this screen.
            setResult(9000);
            finish();
        }
    }

    /**
     * addMenuJSONObjectStatus:添加每组项菜单状态.
     */
    private JSONObject addMenuJSONObjectStatus(JSONObject jsonObject)
    {
        JSONObject obj = null;
        // Changes the group's dishes in place and returns the same group object.
        JSONArray jsonArray = jsonObject.optJSONArray("ml");
        for (int i = 0; i < jsonArray.length(); i++)
        {
            obj = jsonArray.optJSONObject(i);
            addItmeMenuJSONObjectStatus(obj);
        }
        return jsonObject;

    }

    /**
     * addItmeMenuJSONObjectStatus:添加每项菜单状态.
     */
    private JSONObject addItmeMenuJSONObjectStatus(JSONObject jsonObject)
    {
        try
        {
            JSONObject obj = null;
            // Every dish starts at a count of 1, whether it comes from the first list, an add or a
            // replacement.
            jsonObject.put("number", 1);

            JSONArray jsonArray = jsonObject.optJSONArray("s");
            // The first spec becomes the selected one, so specs [A, B, C] get tags 1, 0, 0. A dish
            // with an empty "s" has no selected spec: it adds to counts but not to the price or
            // the posted menu.
            for (int i = 0; i < jsonArray.length(); i++)
            {
                obj = jsonArray.optJSONObject(i);
                if (i == 0)
                {
                    obj.put("tag", 1);
                } else
                {
                    obj.put("tag", 0);
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        Common.println("addItmeMenuJSONObjectStatus:" + jsonObject);
        return jsonObject;
    }

    /**
     * getMenuIds: 获取菜单对应的ID集合.
     */
    private String getMenuIds()
    {
        // Joins the "muid" of every remaining dish across all groups and skips null slots left by
        // removed dishes. Example: muids 5 and 7 give "5,7,", trimmed to "5,7"; no dishes give "".
        String ids = "";
        JSONArray jsonArray = null;
        for (int i = 0; i < list.size(); i++)
        {
            jsonArray = list.get(i).optJSONArray("ml");
            for (int j = 0; j < jsonArray.length(); j++)
            {
                if (jsonArray.optJSONObject(j) != null)
                {
                    ids = ids + jsonArray.optJSONObject(j).optString("muid") + ",";
                }
            }
        }
        // strip the trailing comma
        if (ids.length() > 0)
        {
            ids = ids.substring(0, ids.length() - 1);
        }
        Common.println("getMenuIds:" + ids);
        return ids;

    }

    /**
     * adapterNotifyDataSetChanged:刷新适配器.
     */
    private void adapterNotifyDataSetChanged()
    {
        // Order: group totals are written before the adapter redraws so rows read the new "mc",
        // and the cart bar is recomputed last.
        menuCount();
        mAdapter.notifyDataSetChanged();
        initShoppingCart();
    }

    private void menuCount()
    {
        try
        {
            int number;
            int count;
            // Each group's "mc" is the sum of "number" over its non-null dishes; counts 2 and 1
            // give mc 3.
            for (int i = 0; i < list.size(); i++)
            {
                count = 0;
                JSONObject jsonObject = list.get(i);
                JSONArray jsonArray = jsonObject.optJSONArray("ml");
                for (int j = 0; j < jsonArray.length(); j++)
                {
                    JSONObject itemJsonObject = jsonArray.optJSONObject(j);
                    if (itemJsonObject != null)
                    {
                        number = itemJsonObject.optInt("number");
                        count = count + number;
                        jsonObject.put("mc", count);
                    }
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * initShoppingCart:初始化购物车
     */
    private void initShoppingCart()
    {
        JSONArray jsonArray = null;
        JSONObject itemJsonObject = null;
        int number;
        int cartnumber = 0;
        Double price = 0d;
        Double cartPrice = 0d;
        // The count sums every non-null dish's "number", and the price adds number times "p" of
        // each spec tagged 1. Example: two of a dish at 12.5 and one at 8 give a count of 3 and a
        // price of 33.0.
        for (int i = 0; i < list.size(); i++)
        {
            jsonArray = list.get(i).optJSONArray("ml");
            for (int j = 0; j < jsonArray.length(); j++)
            {
                itemJsonObject = jsonArray.optJSONObject(j);
                if (itemJsonObject != null)
                {
                    number = itemJsonObject.optInt("number");
                    cartnumber = cartnumber + number;
                    JSONArray itemJsonArray = itemJsonObject.optJSONArray("s");
                    if (itemJsonArray != null)
                    {

                        for (int m = 0; m < itemJsonArray.length(); m++)
                        {
                            if (itemJsonArray.optJSONObject(m).optInt("tag") == 1)
                            {
                                price = itemJsonArray.optJSONObject(m).optDouble("p");
                                cartPrice = cartPrice + (number * price);
                            }

                        }
                    }
                }
            }
        }

        shoppingCartPrice.setText(Common.decimalPlace(cartPrice+"", 2)+getResources().getString(R.string.food_intelligent_menu_list_activity_currency_unit));
        shoppingCartNumber.setText(cartnumber+getResources().getString(R.string.food_intelligent_menu_list_activity_food_unit));
        // The bar depends on price, not count, so dishes whose selected spec costs 0 do not make
        // it appear.
        if (cartPrice > 0)
        {
            shoppingCart.setVisibility(View.VISIBLE);
        } else
        {
            shoppingCart.setVisibility(View.GONE);
        }
        Common.println("initShoppingCart:" + cartPrice);
    }

    /**
     * addMenu:添加菜式.
     */
    private void addMenu(final int cid, String ids)
    {
        // The dialog's cancel button dismisses it and cancels queued add requests by their tag.
        addDialog = new LoadingDialog();
        addDialog.progressDialogShowIsCancelable(FoodIntelligentMenuListActivity.this, getResources().getString(R.string.food_intelligent_menu_list_activity_add_food), new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                addDialog.progressDialogDismiss();
                WebAPI.getInstance(FoodIntelligentMenuListActivity.this).cancelAllByTag(Constant.GET_INTELLIGENT_ADD_MENU);
            }
        });

        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", sid + "");
        map.put("cid", cid + "");
        // mcids carries the current dish ids, as built by getMenuIds when the button was tapped.
        map.put("mcids", ids);
        map.put("pc", number + "");

        WebAPI.getInstance(FoodIntelligentMenuListActivity.this).requestPost(Constant.GET_INTELLIGENT_ADD_MENU, map, new Response.Listener<String>()
        {

            @Override
            public void onResponse(String response)
            {
                addDialog.progressDialogDismiss();
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    int ret = CheckCallback.checkHttpResult(FoodIntelligentMenuListActivity.this, jsonObject);
                    if (ret == 1)
                    {
                        // The returned "d" dish gets count 1 and first-spec selection before it is
                        // appended to the group with this cid.
                        addMenuInfo(cid, addItmeMenuJSONObjectStatus(jsonObject.optJSONObject("d")));
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                addDialog.progressDialogDismiss();
            }
        });
    }

    /**
     * addMenuInfo:添加菜式成功后填充页面.
     */
    private void addMenuInfo(int cid, JSONObject addJsonObject)
    {
        JSONArray jsonArray = null;
        JSONObject jsonObject = null;
        // The loop does not stop at the first match, so every group with this cid receives the
        // same dish object.
        for (int i = 0; i < list.size(); i++)
        {
            jsonObject = list.get(i);
            if (cid == jsonObject.optInt("cid"))
            {
                jsonArray = jsonObject.optJSONArray("ml");
                jsonArray.put(addJsonObject);
            }
        }
        adapterNotifyDataSetChanged();
    }

    /**
     * changeMenu:替换菜式.
     */
    private void changeMenu(final int cmid, String ids)
    {
        // cmid is the "muid" of the dish being replaced; mcids and pc are sent as in addMenu.
        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", sid + "");
        map.put("cmid", cmid + "");
        map.put("mcids", ids);
        map.put("pc", number + "");

        changeDialog = new LoadingDialog();
        changeDialog.progressDialogShowIsCancelable(FoodIntelligentMenuListActivity.this, getResources().getString(R.string.food_intelligent_menu_list_activity_change_food), new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changeDialog.progressDialogDismiss();
                WebAPI.getInstance(FoodIntelligentMenuListActivity.this).cancelAllByTag(Constant.GET_INTELLIGENT_CHANGE_MENU);
            }
        });
        WebAPI.getInstance(FoodIntelligentMenuListActivity.this).requestPost(Constant.GET_INTELLIGENT_CHANGE_MENU, map, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                Common.println("changeMenu:" + response);
                changeDialog.progressDialogDismiss();

                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    int ret = CheckCallback.checkHttpResult(FoodIntelligentMenuListActivity.this, jsonObject);
                    if (ret == 1)
                    {
                        changeMenuInfo(cmid, addItmeMenuJSONObjectStatus(jsonObject.optJSONObject("d")));
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                changeDialog.progressDialogDismiss();
            }
        });
    }

    /**
     * changeMenuInfo:替换菜式成功后填充页面.
     */
    private void changeMenuInfo(int cmid, JSONObject changeJsonObject)
    {
        try
        {
            JSONArray jsonArray;
            JSONObject itemJsonObject;
            // Every non-null dish with the matching "muid" is overwritten in its own slot, so its
            // place in the group is kept and the new dish starts again at count 1.
            for (int i = 0; i < list.size(); i++)
            {
                jsonArray = list.get(i).optJSONArray("ml");
                for (int j = 0; j < jsonArray.length(); j++)
                {
                    itemJsonObject = jsonArray.optJSONObject(j);
                    if (itemJsonObject != null && cmid == itemJsonObject.optInt("muid"))
                    {
                        jsonArray.put(j, changeJsonObject);
                    }
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        Common.println("changeMenuInfo:" + list.toString());
        adapterNotifyDataSetChanged();
    }

    /**
     * addMenuNumber:添加点餐数量.
     */
    private void addMenuNumber(final int cmid, JSONObject addJsonObject)
    {
        modifyMenuNumber("+", cmid, addJsonObject);
    }

    /**
     * removeMenuNumber:减少点餐数量.
     */
    private void removeMenuNumber(final int cmid, JSONObject addJsonObject)
    {
        modifyMenuNumber("-", cmid, addJsonObject);
    }

    /**
     * modifyMenuNumber:修改点餐数量.
     */
    private void modifyMenuNumber(String tag, int cmid, JSONObject modifyJsonObject)
    {
        try
        {
            JSONArray jsonArray;
            JSONObject itemJsonObject;
            int number;
            for (int i = 0; i < list.size(); i++)
            {
                // The stored dish is replaced by modifyJsonObject, the copy parsed from the row's
                // tag, and the count comes from that copy. A count of 2 with "+" stores 3, and 2
                // with "-" stores 1.
                jsonArray = list.get(i).optJSONArray("ml");
                for (int j = 0; j < jsonArray.length(); j++)
                {
                    itemJsonObject = jsonArray.optJSONObject(j);
                    if (itemJsonObject != null && cmid == itemJsonObject.optInt("muid"))
                    {
                        number = modifyJsonObject.optInt("number");
                        if (tag.equals("+"))
                        {
                            modifyJsonObject.put("number", number + 1);
                            jsonArray.put(j, modifyJsonObject);
                        } else if (tag.equals("-"))
                        {
                            // Going below 1 puts null into the slot instead of removing it, so
                            // indexes stay stable; every loop over "ml" in this class skips such
                            // nulls.
                            if (number == 1)
                            {
                                jsonArray.put(j, null);
                            } else
                            {
                                modifyJsonObject.put("number", number - 1);
                                jsonArray.put(j, modifyJsonObject);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        adapterNotifyDataSetChanged();
    }

    /**
     * priceMenuInfo:修改菜式价格.
     */
    private void priceMenuInfo(int muid, int spid, JSONObject priceJsonObject)
    {
        try
        {
            JSONArray jsonArray;
            JSONObject itemJsonObject;
            JSONArray priceJsonArray;
            JSONObject jo;
            for (int i = 0; i < list.size(); i++)
            {
                // In the matching dish, only specs whose "spid" equals the tapped one get tag 1
                // and the rest get 0. Specs with spid 3 and 4 and a tap on 4 give tags 0 and 1. If
                // no spid matches, no spec is selected and the dish drops out of the price total.
                jsonArray = list.get(i).optJSONArray("ml");
                for (int j = 0; j < jsonArray.length(); j++)
                {
                    itemJsonObject = jsonArray.optJSONObject(j);

                    if (itemJsonObject != null && muid == itemJsonObject.optInt("muid"))
                    {
                        if (itemJsonObject != null)
                        {
                            priceJsonArray = itemJsonObject.optJSONArray("s");
                            for (int m = 0; m < priceJsonArray.length(); m++)
                            {
                                jo = priceJsonArray.optJSONObject(m);
                                if (spid == jo.optInt("spid"))
                                {
                                    jo.put("tag", 1);
                                } else
                                {
                                    jo.put("tag", 0);
                                }
                                priceJsonArray.put(m, jo);
                            }

                        }
                    }
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        adapterNotifyDataSetChanged();

    }

    /**
     * getPostMenuInfo:将点餐菜式内容转变格式.
     */
    private void getPostMenuInfo()
    {
        JSONObject jsonObject;
        JSONArray itemJsonArray;
        JSONObject itemJsonObject;
        JSONArray priceJsonArray;
        JSONObject priceJsonObject;
        int spid;
        int muid;
        String name;
        JSONArray postJsonArray = new JSONArray();
        JSONObject postJsonObject;
        try
        {
            // One entry is made for each spec tagged 1 in each non-null dish. For example, dish
            // muid 12 with count 2 and spid 5 selected becomes
            // {"id":12,"n":name,"c":2,"mc":"0","s":5}. An empty list posts "[]".
            for (int i = 0; i < list.size(); i++)
            {
                jsonObject = list.get(i);
                jsonObject.optInt("mc");
                itemJsonArray = jsonObject.optJSONArray("ml");
                for (int j = 0; j < itemJsonArray.length(); j++)
                {
                    itemJsonObject = itemJsonArray.optJSONObject(j);
                    if (itemJsonObject != null)
                    {
                        muid = itemJsonObject.optInt("muid");
                        name = itemJsonObject.optString("n");

                        priceJsonArray = itemJsonObject.optJSONArray("s");
                        for (int m = 0; m < priceJsonArray.length(); m++)
                        {
                            priceJsonObject = priceJsonArray.optJSONObject(m);
                            if (priceJsonObject.optInt("tag") == 1)
                            {
                                spid = priceJsonObject.optInt("spid");
                                postJsonObject = new JSONObject();
                                postJsonObject.put("id", muid);
                                postJsonObject.put("n", name);
                                postJsonObject.put("c", itemJsonObject.optInt("number"));
                                postJsonObject.put("mc", "0");
                                postJsonObject.put("s", spid);
                                postJsonArray.put(postJsonObject);
                            }
                        }
                    }
                }

            }
            Common.println("getPostMenuInfo:" + postJsonArray.toString());
            postMenu(postJsonArray);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * postMenu:提交菜单信息.
     */
    private void postMenu(JSONArray jsonArray)
    {

        postDialog = new LoadingDialog();
        postDialog.progressDialogShowIsCancelable(FoodIntelligentMenuListActivity.this, getResources().getString(R.string.food_intelligent_menu_list_activity_submit_menu), new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                postDialog.progressDialogDismiss();
                WebAPI.getInstance(FoodIntelligentMenuListActivity.this).cancelAllByTag(Constant.POST_FOOD_MENU);
            }
        });

        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", sid + "");
        // "id" is only added after a successful submit, so submitting again from this screen
        // resends the earlier meid.
        if (meid != -1)
        {
            map.put("id", meid + "");
        }
        // The dish array is sent as its JSON text.
        map.put("ml", jsonArray + "");
        WebAPI.getInstance(FoodIntelligentMenuListActivity.this).requestPost(Constant.POST_FOOD_MENU, map, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                postDialog.progressDialogDismiss();
                Common.println("postMenu:" + response);
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    int ret = CheckCallback.checkHttpResult(FoodIntelligentMenuListActivity.this, jsonObject);
                    if (ret == 1)
                    {
                        Intent intent = new Intent(FoodIntelligentMenuListActivity.this, FoodMenuConfirmActivity.class);
                        // meid is stored before the confirm screen starts, so a later submit
                        // carries it.
                        meid = jsonObject.optInt("meid");
                        intent.putExtra("meid", meid);
                        intent.putExtra("shopName", mHeader.getHeaderText());
                        startActivityForResult(intent, 9000);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                postDialog.progressDialogDismiss();
                Common.println("error:" + error.getMessage());

            }
        });

    }

    class addClickListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Views without a tag are ignored; the tag's text must be JSON that holds the group's
            // "cid".
            if (v.getTag() != null)
            {
                try
                {
                    int cid = new JSONObject(v.getTag().toString()).optInt("cid");
                    String ids = getMenuIds();
                    addMenu(cid, ids);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    class itemRefreshClickListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if (v.getTag() != null)
            {
                try
                {
                    int cmid = new JSONObject(v.getTag().toString()).optInt("muid");
                    String ids = getMenuIds();
                    changeMenu(cmid, ids);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        }
    }

    class itemAddClickListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if (v.getTag() != null)
            {
                JSONObject jsonObject = null;
                Common.println("itmeAddMenu:" + v.getTag().toString());
                try
                {
                    // The tag is parsed into a fresh object, which modifyMenuNumber then stores in
                    // place of the listed dish.
                    jsonObject = new JSONObject(v.getTag().toString());
                    int cmid = jsonObject.optInt("muid");
                    addMenuNumber(cmid, jsonObject);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    class itemRemoveClickListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if (v.getTag() != null)
            {
                JSONObject jsonObject = null;
                Common.println("itmeRemreshMenu:" + v.getTag().toString());
                try
                {
                    jsonObject = new JSONObject(v.getTag().toString());
                    int cmid = jsonObject.optInt("muid");
                    removeMenuNumber(cmid, jsonObject);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    class itemPriceClickListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if (v.getTag() != null)
            {
                Common.println("itemPriceMenu:" + v.getTag().toString());

                try
                {
                    JSONObject jsonObject = new JSONObject(v.getTag().toString());
                    int spid = jsonObject.optInt("spid");
                    int muid = jsonObject.optInt("muid");
                    priceMenuInfo(muid, spid, jsonObject);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    class itemImageClickListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if (v.getTag() != null)
            {
                Common.println("itemImageMenu:" + v.getTag().toString());
                try
                {
                    JSONObject jsonObject = new JSONObject(v.getTag().toString());
                    String p = jsonObject.optString("p");
                    String d = jsonObject.optString("d");
                    String n = jsonObject.optString("n");
                    // pr stays empty when no spec is tagged, and if several are tagged the last
                    // one wins; it is built from the spec's "p", then the price string, then the
                    // spec's "n".
                    String pr = "";
                    JSONArray jsonArray = jsonObject.optJSONArray("s");
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        if (jsonArray.optJSONObject(i).optInt("tag") == 1)
                        {
                            pr = jsonArray.optJSONObject(i).optString("p")+getResources().getString(R.string.food_intelligent_menu_list_activity_price)+jsonArray.optJSONObject(i).optString("n");
                        }
                    }

                    // Passes the dish's "n", "d", the price label and "p", in that order.
                    FoodImageDialog.dialogShow(FoodIntelligentMenuListActivity.this, n, d, pr,p);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

}
