/*
 * Shows one saved menu order: it reads "meid", "type" and "shopName" from the starting Intent,
 * posts meid to the menu-details endpoint and renders the reply. Items in the reply's "d.l" array
 * are grouped into categories from "p1", and items with an empty p1 go under a localized "other"
 * label. One section is built per category with item rows, a per-category count and running
 * totals. The print number "pn" is kept so that a QR code scanned from the order button can be
 * sent to FoodQRUtil.printMenu. When that call reports back, the activity returns PRINT_MUNU_OK
 * and closes. getView must run before getData, because the request uses meid and mLoadingView,
 * which getView sets.
 */
package com.garravio.brinotra.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.FoodQRUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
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
 * 我的菜单 未消费页面
 */
public class FoodMenuConfirmActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Order id from the Intent, -1 when absent, and sent as the "meid" request parameter.
     */
    private int meid;
    /**
     * Intent flag. The value 1 hides the header's right-hand text.
     */
    private int type;

    //店家名称
    private TextView food_shop_name;
    //总份数量
    private TextView food_number;
    // 总价格
    private TextView food_price;
    //	备注信息
    private TextView food_note;
    // 打印编号
    private TextView food_pn_number;
    // 我来点餐
    private TextView food_order;

    private String shopName;
    /**
     * Both running totals start at zero with the activity and are only added to in
     * setMenuDetailsView.
     */
    private int totalNumber;
    private double totalPrice;
    /**
     * The "pn" value from the last successful reply. It stays null until then, which matters for
     * the QR path in onActivityResult.
     */
    private String printNumber;
    private Header mHeader;
    private LoadingView mLoadingView;
    private LinearLayout food_type_layout;
    /**
     * Category names in first-seen order, one section per entry. Created in getData before the
     * first request.
     */
    private List<String> menuType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_menu_confirm_activity);
        // View lookup and Intent reading come first, because getData immediately sends meid and
        // drives mLoadingView.
        getView();
        getData();
        //添加头部监听器
        mHeader.setRightClickListener(this);
        mHeader.setLeftClickListener(this);
        food_order.setOnClickListener(this);
    }

    private void getView() {
        food_type_layout = (LinearLayout) findViewById(R.id.food_type_layout);
        food_shop_name = (TextView) findViewById(R.id.food_shop_name);
        food_number = (TextView) findViewById(R.id.food_number);
        food_price = (TextView) findViewById(R.id.food_price);
        food_note = (TextView) findViewById(R.id.food_note);
        food_pn_number = (TextView) findViewById(R.id.food_pn_number);
        food_order = (TextView) findViewById(R.id.food_order);
        mHeader = (Header)findViewById(R.id.header);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        // Tapping the load-failure view repeats only the request, not getData, so menuType is not
        // recreated.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyMenuDetails();
            }
        });

        Intent intent = getIntent();
        type = intent.getIntExtra("type", -1);
        meid = intent.getIntExtra("meid", -1);
        shopName = intent.getStringExtra("shopName");

        mHeader.setHeaderText(R.string.food_menu_confirm_activity_header_text);
        mHeader.setRightText(R.string.food_menu_confirm_activity_right_header_text);
        food_shop_name.setText(shopName);
        //未消费订单，隐藏右边的文字
        if(type == 1){
            mHeader.setRightVisibility(View.INVISIBLE);
        }
    }

    private void getData() {
        menuType = new ArrayList<String>();
        getMyMenuDetails();
    }

    private void getMyMenuDetails() {
        // The loading view stays up until setDetailsData or the error listener changes it. On a
        // network error only the spinner stops and nothing else is shown.
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("meid", meid + "");
        WebAPI.getInstance(this).requestPost(Constant.GET_MY_MENU_DETAILS, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Common.println("getMyMenuDetails:" +s);
                setDetailsData(s);
            }}, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mLoadingView.setShowLoading(false);
                Common.println("error:" + volleyError.getMessage());
            }
        });
    }
    /**
     * Takes the raw reply text. CheckCallback.checkHttpResult sorts it: 1 hides the loading view
     * and renders, -1 only stops the spinner, -2 shows CheckCallback's message. A JSONException,
     * for example a reply without "d", is printed and leaves the screen as it was.
     */
    public void setDetailsData(String str){
        try {
            JSONObject jsonObject = new JSONObject(str);
            int m = CheckCallback.checkHttpResult(this, jsonObject);
            if (m == 1) {
                mLoadingView.setVisibility(View.GONE);
                JSONArray array = jsonObject.getJSONObject("d").optJSONArray("l");
                //判读请求的数据数组是否有数据
                if(array.length() > 0){
                    //循环取出菜单类型
                    for(int i = 0; i < array.length(); i++){
                        JSONObject aObject = array.getJSONObject(i);
                        //如果type为空设置type名称为“其他”
                        if(!aObject.optString("p1").equalsIgnoreCase("")) {
                            menuType.add(aObject.optString("p1"));
                        } else {
                            menuType.add(getResources().getString(R.string.food_menu_confirm_activity_other));
                        }
                    }
                } else {
                    mLoadingView.setNoData();
                }
                //获取打印编号,并且显示信息
                printNumber = jsonObject.getJSONObject("d").optString("pn");
                // The print number goes through Common.resolveString with 4 before being appended
                // to the localized label.
                food_pn_number.setText(getResources().getString(R.string.food_menu_confirm_activity_print_num) + Common.resolveString(4, printNumber));
                // The result replaces menuType, and setMenuDetailsView builds exactly one section
                // per entry in it.
                menuType = Common.removeDuplicateWithOrder(menuType) ;
                setMenuDetailsView(jsonObject);
            } else if (m == -1) {
                mLoadingView.setShowLoading(false);
            } else if (m == -2) {
                mLoadingView.setMessage(CheckCallback.getMessage(this, jsonObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * For each category this rescans the whole item list, so the work is categories × items.
     * Example: items {p1 "Soup", p 3.5, c 2} and {p1 "", p 10, c 1} give sections Soup (count 2,
     * row ￥ 7.0) and other (count 1, row ￥ 10.0), with totals 3 and ￥17.0.
     */
    private void setMenuDetailsView(JSONObject jsonObject ){
        try {
            for(int i = 0; i < menuType.size(); i++){
                int typeNumber = 0;
                View v = LayoutInflater.from(this).inflate(R.layout.food_type_item, null);
                TextView food_type_name = (TextView) v.findViewById(R.id.food_type_name);
                TextView food_type_number = (TextView) v.findViewById(R.id.food_type_number);
                LinearLayout food_type_item_layout = (LinearLayout) v.findViewById(R.id.food_type_item_layout);
                food_type_name.setText(menuType.get(i));

                JSONArray array = jsonObject.getJSONObject("d").optJSONArray("l");
                for(int n = 0; n < array.length(); n++){
                    JSONObject aObject = array.getJSONObject(n);
                    //如果type不为空
                    if(!aObject.optString("p1").equalsIgnoreCase("")) {
                        // The comparison ignores case, so "soup" and "Soup" items land in the same
                        // section when both spellings are present.
                        if(menuType.get(i).equalsIgnoreCase(aObject.optString("p1"))){
                            typeNumber = typeNumber + aObject.optInt("c");
                            View view = LayoutInflater.from(this).inflate(R.layout.food_type_layout_item, null);
                            TextView food_item_name = (TextView) view.findViewById(R.id.food_item_name);
                            TextView food_item_number = (TextView) view.findViewById(R.id.food_item_number);
                            TextView food_item_price = (TextView) view.findViewById(R.id.food_item_price);
                            food_item_name.setText(aObject.optString("n") + " ( " + aObject.optString("msn") + " )");
                            food_item_number.setText("×" + aObject.optString("c"));
                            // The row price multiplies price by the count read as a double.
                            // Common.decimalPlace's string is then parsed back to Double, so the
                            // displayed text uses Double's own formatting.
                            String price = aObject.optDouble("p") * aObject.optDouble("c") + "";
                            food_item_price.setText("￥ " + Double.valueOf(Common.decimalPlace(price + "", 1)));
                            food_type_item_layout.addView(view);

                            // The grand total uses the count read as an int, unlike the row text
                            // above.
                            totalPrice = totalPrice + aObject.optDouble("p") * aObject.optInt("c");
                        }
                    }
                    //如果为空则加入类型为“其他”的菜
                    else if(menuType.get(i).equalsIgnoreCase(getResources().getString(R.string.food_menu_confirm_activity_other))) {
                        typeNumber = typeNumber + aObject.optInt("c");
                        View view = LayoutInflater.from(this).inflate(R.layout.food_type_layout_item, null);
                        TextView food_item_name = (TextView) view.findViewById(R.id.food_item_name);
                        TextView food_item_number = (TextView) view.findViewById(R.id.food_item_number);
                        TextView food_item_price = (TextView) view.findViewById(R.id.food_item_price);
                        food_item_name.setText(aObject.optString("n") + " ( " + aObject.optString("msn") + " )");
                        food_item_number.setText("×" + aObject.optString("c"));
                        String price = aObject.optDouble("p") * aObject.optDouble("c") + "";
                        food_item_price.setText("￥ " + Double.valueOf(Common.decimalPlace(price + "", 1)));
                        food_type_item_layout.addView(view);

                        totalPrice = totalPrice + aObject.optDouble("p") * aObject.optInt("c");
                    }
                }
                food_type_number.setText(typeNumber + "");

                food_type_layout.addView(v);
                totalNumber = totalNumber + typeNumber;
            }
            // The totals are written once, after all sections have been added.
            food_number.setText(totalNumber + getResources().getString(R.string.food_menu_confirm_activity_meals_num));
            food_price.setText("￥" + Double.valueOf(Common.decimalPlace(totalPrice + "", 1)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Both header buttons simply close the screen. The share text is hidden when type is 1.
        if(v.getId() == R.id.new_back) {
            finish();
        } else if(v.getId() == R.id.new_share) {
            finish();
        } else if(v.getId() == R.id.food_order) {
            Intent intent = new Intent(FoodMenuConfirmActivity.this, CaptureActivity.class);
            // Starts the QR scanner with request code 1234. onActivityResult checks only the
            // result code, not this request code.
            startActivityForResult(intent, 1234);
        }
    }
    // 扫码返回后，带上打印编号打印菜单
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the CaptureActivity.QR result is handled, and its Intent must carry "str". The
        // scanned text gets "&pn=" and the print number appended, e.g. "abc" with pn "0012" gives
        // "abc&pn=0012".
        if(resultCode == CaptureActivity.QR) {
            String str = data.getStringExtra("str");

            String resultString = str + "&pn=" + printNumber;

            FoodQRUtil fUtil = new FoodQRUtil(this);
            fUtil.setOnCallBackListener(fCallBack);
            fUtil.printMenu(resultString);
        }
    }
    /**
     * Created with the activity, so it is ready before any scan result arrives. It reports
     * PRINT_MUNU_OK to the caller and closes this screen.
     */
    FoodQRUtil.FoodQRCallBack fCallBack = new FoodQRUtil.FoodQRCallBack() {
        @Override
        public void FoodCallBack() {
            FoodMenuConfirmActivity.this.setResult(FoodQRUtil.PRINT_MUNU_OK);
            finish();
        }
    };
}
