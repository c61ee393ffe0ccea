/*
 * Shows one sale product, chosen by the pid intent extra, and lets the user pick a specification,
 * a colour and a count, then go on to an order screen. onCreate binds views, posts the detail
 * request, wires listeners and adapters, and hooks swipes on the image flipper. The response fills
 * the image carousel, the two option grids and infoList, whose rows are keyed by s (specification)
 * and c (colour). Each grid tap toggles a choice, resets the option statuses, narrows each grid to
 * values that have a row matching the other choice, and recomputes the total from the matching
 * row's cp. The submit button works in two steps tracked by its tag: the first press opens the
 * option panel, and a later press with a nonzero total sends the order data to
 * SaleSubmitOrderActicity.
 */
package com.garravio.brinotra.sale;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.garravio.brinotra.R;
import com.garravio.brinotra.home.PromptAdapter;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.RichWebViewUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.PlusMinusBox;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleDetailsActivityV3 extends SNSActivity implements
        GestureDetector.OnGestureListener, View.OnClickListener {

    /**
     * Prefix for every Common.println log line in this screen.
     */
    private static final String TAG = "SaleDetailsActivityV3( 特卖详情 )";

    private ViewFlipper viewFlipper;
    /**
     * Index of the carousel page that is shown now, kept by setPromptImgRed so a tap opens the
     * photo viewer on that same image.
     */
    private int nowIndex = 0;
    private LinearLayout prompt;
    private PromptAdapter promptAdapter;
    private GestureDetector gDetector;
    private TextView days, name, cPrice, oPrice, stock, choose, check, detail,
            submit, close, goodsIntroduction, deliveryDetail, goodsBuyProcess,
            saleProcess;
    private LoadingView loadingpage;
    private LinearLayout webviewLayout, shadeLin;
    private NetworkImageView networkImageView;
    private LinearLayout SCLin;

    private GridView specificationGrid, colorGrid;
    private LinearLayout specificationLin, colorLin, deliveryLin, saleLin;
    private TextView tPrice, specificationText, colorText;

    /**
     * Option entries for the specification grid, each an object with a name and a status. This
     * list is the same instance the specification adapter was built on, so it is changed in place
     * and never replaced.
     */
    private List<JSONObject> specificationList;
    private List<JSONObject> colorList;
    private SaleDetailsSpecificationAdapterV2 mSpecificationAdapter;
    private SaleDetailsColorAdapterV2 mColorAdapter;
    private PlusMinusBox countBox;
    private JSONArray imgJsonArray;
    /**
     * Rows from the response's pl array, each with s, c, id, cp, op and rc. getSelectInfo finds
     * the chosen row here, and the modify methods read it to work out which options stay
     * selectable.
     */
    private List<JSONObject> infoList;

    /**
     * Submit-button tag states: A means the option panel is closed and the next press opens it; B
     * means the panel is open and the next press tries to submit.
     */
    private static final int SUBMIT_TAG_A = 111;
    private static final int SUBMIT_TAG_B = 222;

    private int sid, pid;
    private String specification, color;
    private String url, shareStr, weixinStr, QQUrl, desc, et, un;
    private int selectId = -1;// 对应的 id
    private int surplus = -1;// 剩余可购买的 数量
    /**
     * Per-user purchase limit from the response field lc, -1 until the data loads; the add handler
     * applies it only when it is zero or more.
     */
    private int lc = -1;

    private Header header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sale_details_v3);
        this.pid = getIntent().getIntExtra("pid", -1);
        this.gDetector = new GestureDetector(this, this);
        init();
        getData();
        setListener();
        setAdapter();
        flipperScroll();
    }

    /**
     * Shared with getSelectInfo, which sets it to each row it inspects, and read by closePop to
     * restore stock and prices; the modify methods declare a local of the same name instead.
     */
    JSONObject infoJsonObject = null;

    @SuppressLint("ResourceAsColor")
    private void init() {
        header = (Header) findViewById(R.id.header);
        viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
        prompt = (LinearLayout) findViewById(R.id.prompt);
        days = (TextView) findViewById(R.id.reminding_days);
        name = (TextView) findViewById(R.id.good_name);
        cPrice = (TextView) findViewById(R.id.current_price);
        oPrice = (TextView) findViewById(R.id.old_price);
        stock = (TextView) findViewById(R.id.stock);
        choose = (TextView) findViewById(R.id.choose_button);
        check = (TextView) findViewById(R.id.check_button);
        detail = (TextView) findViewById(R.id.goods_intriduction_detail);
        submit = (TextView) findViewById(R.id.cart_submit);
        loadingpage = (LoadingView) findViewById(R.id.loadingpage);
        webviewLayout = (LinearLayout) findViewById(R.id.webview_layout);
        shadeLin = (LinearLayout) findViewById(R.id.shade_layout);
        networkImageView = (NetworkImageView) findViewById(R.id.network_image_view);
        SCLin = (LinearLayout) findViewById(R.id.specification_color_lin);
        specificationGrid = (GridView) findViewById(R.id.specification_grid);
        colorGrid = (GridView) findViewById(R.id.color_grid);
        specificationLin = (LinearLayout) findViewById(R.id.specification_lin);
        colorLin = (LinearLayout) findViewById(R.id.color_lin);
        tPrice = (TextView) findViewById(R.id.total_price);
        specificationText = (TextView) findViewById(R.id.specification_text);
        colorText = (TextView) findViewById(R.id.color_text);
        close = (TextView) findViewById(R.id.close);
        countBox = (PlusMinusBox) findViewById(R.id.sale_number_box);
        goodsIntroduction = (TextView) findViewById(R.id.goods_introduction);
        deliveryLin = (LinearLayout) findViewById(R.id.delivery_lin);
        saleLin = (LinearLayout) findViewById(R.id.sale_lin);
        deliveryDetail = (TextView) findViewById(R.id.delivery_instructions_detail);
        goodsBuyProcess = (TextView) findViewById(R.id.goods_buy_process);
        saleProcess = (TextView) findViewById(R.id.sale_process_detail);
        header.setHeaderText(R.string.sale_details_activity_v3_goods_detail);
        header.setRightVisibility(View.VISIBLE);
        header.setRightText(R.string.sale_details_activity_v3_share);
        header.setRightTextColor(R.color.red_text);
        // The purchase-process label depends on whether Common.checkMall returns 97 for this
        // context; setData makes the same check for the introduction title.
        if(Common.checkMall(this)==97){
            goodsBuyProcess
            .setText(R.string.sale_details_activity_v3_goods_buy_process);    
        }else{
            goodsBuyProcess
            .setText(R.string.sale_details_activity_v3_special_sale_process);
        }
        
        // Strikes through the original price so it reads as the pre-sale price.
        oPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        infoList = new ArrayList<JSONObject>();
        specificationList = new ArrayList<JSONObject>();
        colorList = new ArrayList<JSONObject>();
        // Tapping the failure view sends the same request again.
        loadingpage.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    
    /**
     * Posts pid to the sale-details endpoint. On success the top level gives the share texts (sr,
     * wr, wu, au) and d gives the product: lc, sid, desc, et, un, images p, option lists sl and
     * stock rows pl. A failed result shows the server message in the loading view, and a network
     * error only stops its spinner.
     */
    private   void getData(){
        loadingpage.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("pid", pid + "");
        WebAPI.getInstance(this).requestPost(Constant.GET_SALE_DETAILS,
                map, new Response.Listener<String>() {

                    @Override
                        public void onResponse(String response) {
                            Common.println(TAG + " response: " + response);
                            loadingpage.setVisibility(View.GONE);
                            try {
                                JSONObject json = new JSONObject(response);
                                int result = CheckCallback.checkHttpResult(SaleDetailsActivityV3.this, json);
                                if (result == 1) {
                                    // These four strings are kept for the share branch of onClick,
                                    // which passes them to share.
                                    shareStr = json.optString("sr");
                                    weixinStr = json.optString("wr");
                                    url = json.optString("wu");
                                    Common.println(TAG + "======= url: " + url);
                                    QQUrl = json.optString("au");
                                    json = json.optJSONObject("d");
                                    lc = json.optInt("lc");
                                    sid = json.optInt("sid");
                                    desc = json.optString("desc");
                                    et = json.optString("et");
                                    un = json.optString("un");
                                    // Starts in state A, so the first press of the button opens
                                    // the option panel.
                                    submit.setText(getResources()
                                            .getString(R.string.sale_details_activity_v3_buy));
                                    
                                    submit.setTag(SUBMIT_TAG_A);
                                    // img
                                    imgJsonArray = json
                                            .optJSONArray("p");
                                    setImgInfo();
                                    downloadImage();
                                    // Only the first two sl entries are used: index 0 fills the
                                    // specification grid and index 1 the colour grid. Any further
                                    // entries are ignored, and a product with one list never shows
                                    // the colour section.
                                    for (int index = 0; index < json
                                            .optJSONArray("sl").length(); index++) {
                                        JSONObject jo = json
                                                .optJSONArray("sl")
                                                .optJSONObject(index);
                                        if (index == 0) {
                                            specificationLin
                                                    .setVisibility(View.VISIBLE);     
                                            addData(1,
                                                    jo.optJSONArray("v"));
                                        } else if (index == 1) {
                                            colorLin.setVisibility(View.VISIBLE);
                                            addData(2,jo.optJSONArray("v"));
                                        }
                                    }
                                    for (int index = 0; index < json
                                            .optJSONArray("pl").length(); index++) {
                                        infoList.add(json.optJSONArray("pl")
                                                .optJSONObject(index));
                                    }
                                    // setData reads infoList.get(0), so it needs at least one pl
                                    // row to have been added first.
                                    setData(json);
                                } else {
                                    loadingpage.setMessage(CheckCallback.getMessage(SaleDetailsActivityV3.this, json));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },  new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError arg0) {
            loadingpage.setShowLoading(false);
        }
    });    
    }

    /**
     * Turns plain option values into grid entries with status 0, which means selectable and not
     * chosen, then replaces the chosen grid's contents. Tag 1 targets specifications; any other
     * tag targets colours.
     */
    private void addData(int tag,JSONArray jsonArray) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONObject jsonObject = null;
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = new JSONObject();
                jsonObject.put("name", jsonArray.opt(i));
                jsonObject.put("status", 0);
                list.add(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapterNotifyDataSetChanged(tag,list);
    }

    @SuppressLint("SimpleDateFormat")
    private void setData(JSONObject json) {
        JSONObject jo = infoList.get(0);
        Common.println(infoList.toString());
        cPrice.setText(jo.optString("cp"));
        oPrice.setText("¥" + jo.optString("op"));
        tPrice.setText("0");
        name.setText(json.optString("n"));
        // With no chtml the plain text d is shown; otherwise the HTML is rendered in a view from
        // RichWebViewUtil that replaces any earlier one.
        if (TextUtils.isEmpty(json.optString("chtml"))) {
            goodsIntroduction.setText(getResources().getString(R.string.sale_details_activity_v3_goods_introduction));
            detail.setVisibility(View.VISIBLE);
            webviewLayout.setVisibility(View.GONE);
            detail.setText(json.optString("d"));
        } else {
            goodsIntroduction.setText(getResources().getString(R.string.sale_details_activity_v3_special_buy_detail));
            
            if(Common.checkMall(this)==97){
               
                goodsIntroduction.setText(getResources().getString(R.string.sale_details_activity_v3_goods_details));
            }
            
            detail.setVisibility(View.GONE);
            webviewLayout.setVisibility(View.VISIBLE);
            String html = json.optString("chtml");
            webviewLayout.removeAllViews();
            webviewLayout.addView(RichWebViewUtil.init(this, html));
        }
        if (!TextUtils.isEmpty(json.optString("desc"))) {
            deliveryLin.setVisibility(View.VISIBLE);
            deliveryDetail.setText(json.optString("desc"));
        } else {
            deliveryLin.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(json.optString("pf"))) {
            saleLin.setVisibility(View.VISIBLE);
            saleProcess.setText(json.optString("pf"));
        } else {
            saleLin.setVisibility(View.GONE);
        }
        int rc=0;
        for (int i = 0; i < infoList.size(); i++) {
            rc += infoList.get(i).optInt("rc");
        }
        stock.setText(getResources().getString(R.string.sale_details_activity_v3_only_surplus) + rc + un);
        // Until a full option match is found, the purchasable amount is the first row's rc;
        // initShoppingCartInfo replaces it with the matched row's rc.
        surplus = jo.optInt("rc");
        // Days left are the whole days between now and the end time et, found by integer division.
        // For example, 36 hours left shows 1, and a time already past gives zero or a negative
        // number. If et does not parse, the days field stays as it was.
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date end = formater.parse(et);
            Date now = new Date(System.currentTimeMillis());
            long rDays = (end.getTime() - now.getTime()) / (1000 * 60 * 60 * 24);
            days.setText(rDays + "");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void setListener() {
        header.setRightClickListener(this);
        header.setLeftClickListener(this);
        choose.setOnClickListener(this);
        check.setOnClickListener(this);
        submit.setOnClickListener(this);
        close.setOnClickListener(this);
        countBox.setPlusClickListener(this);
        countBox.setMinusClickListener(this);
        // A tap on an entry with status -1 is ignored. Otherwise the tap toggles that entry,
        // resets every unchosen status to 0, narrows both grids against the current pair, and
        // shows the chosen name. The button turns red when the total is nonzero and gray when it
        // is zero.
        specificationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                JSONObject jsonObject = specificationList.get(position);
                if (jsonObject.optInt("status") != -1) {
                    specificationText.setVisibility(View.VISIBLE);
                    selectOrUnSelect(1, jsonObject.optString("name"));
                    statusDefault();
                    modifyStatus();
                    specificationText.setText(specification);
                }
                // tPrice always holds a plain number here, because initShoppingCartInfo and the
                // plus/minus handlers only ever write numeric text into it.
                double money = Double.parseDouble(tPrice.getText()+"");
                if (money != 0) {
                    submit.setBackgroundResource(R.drawable.red_radius_2);
                } else if (money == 0) {
                    submit.setBackgroundResource(R.drawable.gray_radius_2);
                }
            }
        });

        // Same flow as the specification grid, applied to colours; selectOrUnSelect is called with
        // tag 2, so the toggle updates the color field.
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                JSONObject jsonObject = colorList.get(position);
                if (jsonObject.optInt("status") != -1) {
                    colorText.setVisibility(View.VISIBLE);
                    selectOrUnSelect(2, jsonObject.optString("name"));
                    statusDefault();
                    modifyStatus();
                    colorText.setText(color);
                }
                double money = Double.parseDouble(tPrice.getText()+"");
                if (money != 0) {
                    submit.setBackgroundResource(R.drawable.red_radius_2);
                } else if (money == 0) {
                    submit.setBackgroundResource(R.drawable.gray_radius_2);
                }
            }
        });
    }

    /**
     * 修改状态
     */
    private void modifyStatus() {
        // Each call ends in adapterNotifyDataSetChanged, so the total is recomputed after each
        // pass, and the second pass sees the statuses left by the first.
        modifyColorStatusBySpecificationName(specification);
        modifySpecificationStatusByColorName(color);
    }
    

    /***
     * 根据颜色修改规格类型状态
     * @param name
     */
    private void modifySpecificationStatusByColorName(String name) {
        JSONObject jsonObject;
        try {
            for (int j = 0; j < infoList.size(); j++) {
                JSONObject infoJsonObject = infoList.get(j);
                String sName = infoJsonObject.optString("s");
                String cName = infoJsonObject.optString("c");
                Common.println("modifySpecificationStatus >>>> name:"+name + ", cName:" +  cName+ ", sName:" + sName);
                if (TextUtils.isEmpty(name)) {                    
                    for (int m = 0; m < specificationList.size(); m++) {
                        jsonObject = specificationList.get(m);
                        if (jsonObject.optString("name").equals(sName)) {
                            if (jsonObject.optInt("status") != 1) {
                                jsonObject.put("status", 3);
                            }
                        } else {
                            if (jsonObject.optInt("status") != 3 && jsonObject.optInt("status") != 1) {
                                jsonObject.put("status", -1);
                            }
                        }
                    }
                } else {
                    if (name.equals(cName)) {
                        for (int m = 0; m < specificationList.size(); m++) {
                            jsonObject = specificationList.get(m);
                            if (jsonObject.optString("name").equals(sName)) {
                                if (jsonObject.optInt("status") != 1) {
                                    jsonObject.put("status", 3);
                                }
                            } else {
                                if (jsonObject.optInt("status") != 3 && jsonObject.optInt("status") != 1) {
                                    jsonObject.put("status", -1);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // getList passes a copy because adapterNotifyDataSetChanged clears specificationList
        // before refilling it; passing the list itself would leave it empty.
        adapterNotifyDataSetChanged(1,getList(specificationList));
    }

    /***
     * 根据规格类型修改颜色状态
     * @param name
     */
    private void modifyColorStatusBySpecificationName(String name) {
        JSONObject jsonObject;
        try {
            for (int j = 0; j < infoList.size(); j++) {
                JSONObject infoJsonObject = infoList.get(j);
                Common.println("modifyColorStatus:" + infoJsonObject);
                String sName = infoJsonObject.optString("s");
                String cName = infoJsonObject.optString("c");
                Common.println("modifyColorStatus:name:"+name + ":cName:" +  cName+ ":sName:" + sName);
                if (TextUtils.isEmpty(name)) {                    
                    for (int m = 0; m < colorList.size(); m++) {
                        jsonObject = colorList.get(m);
                        Common.println("modifyColorStatus:optString:"+jsonObject.optString("name") + ":sName:"+sName + ":jsonObject:" + jsonObject);
                        if (jsonObject.optString("name").equals(cName)) {
                            if (jsonObject.optInt("status") != 1) {
                                jsonObject.put("status", 3);
                            }
                        } else {
                            if (jsonObject.optInt("status") != 3 && jsonObject.optInt("status") != 1) {
                                jsonObject.put("status", -1);
                            }
                        }
                    }
                } else {
                    if (name.equals(sName)) {
                        for (int m = 0; m < colorList.size(); m++) {
                            jsonObject = colorList.get(m);
                            Common.println("modifyColorStatus:optString:"+jsonObject.optString("name") + ":sName:"+sName + ":jsonObject:" + jsonObject);
                            if (jsonObject.optString("name").equals(cName)) {
                                if (jsonObject.optInt("status") != 1) {
                                    jsonObject.put("status", 3);
                                }
                            } else {
                                if (jsonObject.optInt("status") != 3 && jsonObject.optInt("status") != 1) {
                                    jsonObject.put("status", -1);
                                }
                            }
                        }
                        
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        adapterNotifyDataSetChanged(2,getList(colorList));
    }

    /**
     * 所有库存类型和颜色变成可选状态
     */
    protected void statusDefault() { 
        JSONObject jsonObject;
        try {
            for (int i = 0; i < specificationList.size(); i++) {
                jsonObject = specificationList.get(i);
                if (jsonObject.optInt("status") != 1) {
                    jsonObject.put("status", 0);    
                }
            }
            adapterNotifyDataSetChanged(1,getList(specificationList));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            for (int i = 0; i < colorList.size(); i++) {
                jsonObject = colorList.get(i);
                if (jsonObject.optInt("status") != 1) {
                    jsonObject.put("status", 0);
                }
            }
            adapterNotifyDataSetChanged(2,getList(colorList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    

    /**
     * In the chosen list, the tapped entry goes from 0 or 3 to 1 and its name is stored; a tapped
     * entry already at 1 goes back to 0 and the stored choice becomes empty. Every other entry is
     * set to 0, so at most one entry per list is chosen.
     */
    protected void selectOrUnSelect(int tag, String name) {
        JSONObject jsonObject;
        List<JSONObject> list = tag == 1 ? specificationList: colorList;
        try {
            for (int i = 0; i < list.size(); i++) {
                jsonObject = list.get(i);
                if (jsonObject.optString("name").equals(name)) {
                    String n = "";
                    if((jsonObject.optInt("status") == 0)||(jsonObject.optInt("status") == 3)){
                        jsonObject.put("status", 1);
                        n = name;
                    }else if(jsonObject.optInt("status") == 1){
                        jsonObject.put("status", 0);
                    }
                    if(tag == 1){
                        specification = n;
                    }else{
                        color = n;
                    }
                } else {
                    jsonObject.put("status", 0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Shallow copy: the new list holds the same JSONObject instances, so status changes stay
     * visible through both lists.
     */
    private List<JSONObject> getList(List<JSONObject> list){
        List<JSONObject> newList = new ArrayList<JSONObject>();
        for (int i = 0; i < list.size(); i++) {
            newList.add(list.get(i));
        }
        return newList;
    }
    /**
     * Refills the chosen list in place so the adapter built on that instance sees the change, then
     * recomputes the total from whatever row matches the current choices. Tag 1 is specifications;
     * any other value is colours.
     */
    private void adapterNotifyDataSetChanged(int tag,List<JSONObject> list) {
        if(tag == 1){
            // removeAll with the list itself as argument empties it.
            specificationList.removeAll(specificationList);
            for (int i = 0; i < list.size(); i++) {
                specificationList.add(list.get(i));
            }
            mSpecificationAdapter.notifyDataSetChanged();
        }else{
            colorList.removeAll(colorList);
            for (int i = 0; i < list.size(); i++) {
                colorList.add(list.get(i));
            }
            mColorAdapter.notifyDataSetChanged();
        }
        initShoppingCartInfo(getSelectInfo(specification, color));
    }

    /**
     * Walks infoList in order and stops at the first row that matches. A row with no colour needs
     * only its specification to equal name, a row with no specification needs only its colour to
     * equal cName, and other rows need both to match. Returns null when nothing matches. selectId
     * and infoJsonObject are overwritten for each row inspected, so after a match they describe
     * the matched row.
     */
    private JSONObject getSelectInfo(String name,String cName){
        Common.println("getSelectInfo >>>> sName:" + name + ":cName:" + cName);
        JSONObject jsonObject = null;
        if(infoList !=null){
            for (int m = 0; m < infoList.size(); m++) {
                infoJsonObject = infoList.get(m);
                String s = infoJsonObject.optString("s");//规格
                String c = infoJsonObject.optString("c");//颜色
                selectId = infoJsonObject.optInt("id");
                Common.println("s: "+ s + ", c:" + c);
                if(TextUtils.isEmpty(c)){
                    if(s.equals(name)){
                        jsonObject = infoJsonObject;
                        break;
                    }                    
                }else{
                    if (TextUtils.isEmpty(s)) {
                        if (c.equals(cName)) {
                            jsonObject = infoJsonObject;
                            break;
                        }
                    } else {
                        if (s.equals(name) && c.equals(cName)) {
                            jsonObject = infoJsonObject;
                            break;
                        }
                    }
                }
            }
        }
        return jsonObject;
    }
    /**
     * The row matched by the last successful lookup; submit copies its s and c into the order
     * data.
     */
    JSONObject submitJson;
    /**
     * For a matched row, this stores its rc as the purchasable amount and its cp as tPrice's tag,
     * which the plus/minus handlers read back as the unit price. The total is cp times the current
     * count, so cp 12.5 and count 2 show 25.0, and a count of 0 shows 0. With no match only the
     * text is reset; the tag and submitJson keep their previous values.
     */
    private void initShoppingCartInfo(JSONObject jsonObject) {
        if(jsonObject != null){
            surplus = jsonObject.optInt("rc");
            Double count = Double.parseDouble(countBox.getEditTextValue());
            Double cp = Double.parseDouble(jsonObject.optString("cp"));
            tPrice.setTag(cp);
            if(count>0){
                tPrice.setText(cp*count+"");
            }else{
                tPrice.setText("0");
            }
            submitJson = jsonObject;
        }else{
            tPrice.setText("0");
        }
    }

    /**
     * Both adapters get the live option lists, which is why those lists are later changed in place
     * instead of being reassigned.
     */
    private void setAdapter() {
        mColorAdapter = new SaleDetailsColorAdapterV2(this, colorList);
        mSpecificationAdapter = new SaleDetailsSpecificationAdapterV2(this,
                specificationList);
        specificationGrid.setAdapter(mSpecificationAdapter);
        colorGrid.setAdapter(mColorAdapter);
    }

    /**
     * Wraps each raw image value as an object with key p, which is the form the carousel adapter,
     * downloadImage and onSingleTapUp read. It then rebuilds the carousel and its dots and
     * restarts auto-advance only when there are two or more images.
     */
    private void setImgInfo() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < imgJsonArray.length(); i++) {
                JSONObject imgJsonObject = new JSONObject();
                imgJsonObject.put("p", imgJsonArray.opt(i));
                jsonArray.put(imgJsonObject);
            }
            imgJsonArray = jsonArray;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        viewFlipper.removeAllViews();
        prompt.removeAllViews();
        // Cancels a pending advance so that a repeated load does not run two timers at once.
        mHandler.removeCallbacks(runnable);

        int width = Common.getWidth(this);
        // The carousel is 45% as tall as the screen is wide; a width of 720 gives a height of 324.
        int height = (int) (width * 0.45);
        promptAdapter = new PromptAdapter(this, imgJsonArray);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,
                height);
        viewFlipper.setLayoutParams(lp);

        for (int i = 0; i < imgJsonArray.length(); i++) {
            viewFlipper.addView(promptAdapter.getView(i, null, null));

            ImageView v = new ImageView(this);
            // One 20 by 20 dot per image, with the first dot highlighted to match the first page
            // shown.
            FrameLayout.LayoutParams lpp = new FrameLayout.LayoutParams(20, 20);
            v.setLayoutParams(lpp);
            v.setPadding(3, 3, 3, 3);
            if (i == 0) {
                v.setImageResource(R.drawable.button_radius);
            } else {
                v.setImageResource(R.drawable.home_white_radius);
            }
            prompt.addView(v);
        }
        if (imgJsonArray.length() > 1) {
            mHandler.postDelayed(runnable, 5000);
        }
    }

    /**
     * Advances the carousel, moves the highlighted dot, and reposts itself every 5000 ms until
     * onDestroy or the next setImgInfo removes it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            viewFlipper.showNext();
            setPromptImgRed(viewFlipper.getDisplayedChild());
            mHandler.postDelayed(this, 5000);
        }
    };
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Highlights the dot at index and un-highlights the rest, and records index for the photo
     * viewer.
     */
    private void setPromptImgRed(int index) {
        nowIndex = index;
        for (int i = 0; i < prompt.getChildCount(); i++) {
            if (index == i) {
                ((ImageView) prompt.getChildAt(i))
                        .setImageResource(R.drawable.button_radius);
            } else {
                ((ImageView) prompt.getChildAt(i))
                        .setImageResource(R.drawable.home_white_radius);
            }
        }
    }

    private void flipperScroll() {
        // A view that is not clickable or long-clickable does not take the down event, so it would
        // never get the move and up events the gesture detector needs to see a fling.
        viewFlipper.setLongClickable(true);
        viewFlipper.setOnTouchListener(new View.OnTouchListener() {//触摸事件的处理函数 
            @Override 
            public boolean onTouch(View v, MotionEvent event) { 
            gDetector.onTouchEvent(event);//接受触摸事件，并处理 
            // Returning false leaves the event for the flipper's own handling after the detector
            // has seen it.
            return false; 
            }
        });
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2,
            float arg3) {
        // Comparing start and end x decides direction: a leftward swipe shows the next image, a
        // rightward one the previous, and a swipe with equal x does nothing.
        if (e1.getX() > e2.getX()) {
            viewFlipper.setInAnimation(this, R.anim.push_left_in);
            viewFlipper.setOutAnimation(this, R.anim.push_left_out);
            viewFlipper.showNext();
            setPromptImgRed(viewFlipper.getDisplayedChild());
        } else if (e1.getX() < e2.getX()) {
            viewFlipper.setInAnimation(this, R.anim.push_right_in);
            viewFlipper.setOutAnimation(this, R.anim.push_right_out);
            viewFlipper.showPrevious();
            setPromptImgRed(viewFlipper.getDisplayedChild());
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {

    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
            float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        // Opens the photo viewer on every carousel image, starting at the one shown now. Each
        // entry gets an empty name and the p value as its url.
        if (imgJsonArray != null) {
            try {
                JSONArray ja = new JSONArray();
                for (int i = 0; i < imgJsonArray.length(); i++) {

                    JSONObject jo = new JSONObject();
                    jo.put("name", "");
                    jo.put("url", imgJsonArray.optJSONObject(i).optString("p"));
                    ja.put(jo);
                }

                DownImage.getInstance(this).viewPhotos(ja, nowIndex);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {
        Intent intent;
        int ID = v.getId();
        // Opens the terms page in the in-app browser, built from the base URL, this context's mid,
        // the product pid and t set to 1.
        if (ID == R.id.check_button) {
            intent = new Intent(this, NewWebViewActivity.class);
            String url = String.format(Constant.WEBVIEW_URL
                    + "Product/Terms?mid=%s&id=%s&t=%s", Common.getMid(this),
                    pid, 1);
            intent.putExtra("preActivity", getLocalClassName());
            intent.putExtra("url", url);
            startActivity(intent);
        } else if (ID == R.id.choose_button) {
            getShade();
            SCLin.setVisibility(View.VISIBLE);
            submit.setText(getResources().getString(R.string.sale_details_activity_v3_prompt));
            double money = Double.parseDouble(tPrice.getText()+"");
            if (money > 0) {
                submit.setBackgroundResource(R.drawable.red_radius_2);
            } else if (money == 0) {
                submit.setBackgroundResource(R.drawable.gray_radius_2);
            }
            submit.setTag(SUBMIT_TAG_B);
        }
        else if (ID == R.id.new_share) {
            // Records the share action and then passes the server-provided share texts and links
            // along with the product name.
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ProductDetailShared,
                    getLocalClassName());
            share(shareStr, weixinStr, url, QQUrl, SNSUtil.SALE, pid + "",
                    name.getText().toString(), UserActions.UserActionEnum.ProductDetailShared);
        } else if (ID == R.id.new_back) {
            // Back in the header first closes the option panel when it is open, and leaves the
            // screen only when the panel is already closed.
            if (SCLin.getVisibility() == View.VISIBLE) {
                closePop();
            } else {
                finish();
            }
        } else if (ID == R.id.cart_submit) {// 提交
            // When the user is not logged in, the press does nothing here. Otherwise a press in
            // state A opens the panel and moves to state B; a press in state B submits only when
            // the total is above 0.
            if(UserUtil.isLogin(this)){
                getShade();
                double money = Double.parseDouble(tPrice.getText()+"");
                if (submit.getTag() != null) {
                    int tag = (Integer) submit.getTag();
                    if (tag == SUBMIT_TAG_A) {
                        SCLin.setVisibility(View.VISIBLE);
                        submit.setText(getResources().getString(R.string.sale_details_activity_v3_prompt));
                        if (money > 0) {
                            submit.setBackgroundResource(R.drawable.red_radius_2);
                        } else if (money == 0) {
                            submit.setBackgroundResource(R.drawable.gray_radius_2);
                        }
                        submit.setTag(SUBMIT_TAG_B);
                    } else if (tag == SUBMIT_TAG_B) {
                        if (money > 0) {
                            submit();
                        }
                    }
                }
            }

        } else if (ID == R.id.close) {
            if (SCLin.getVisibility() == View.VISIBLE) {
                closePop();
            }
        } else if (ID == R.id.remove) {// 减少
            // Changing the count needs a full option match first; without one the user is asked to
            // choose.
            if(getSelectInfo(specification, color) == null){
                Toast.makeText(SaleDetailsActivityV3.this,
                        getResources().getString(R.string.sale_details_activity_v3_please_choose_color_specification),
                        Toast.LENGTH_SHORT).show();
            }else{
                countBox.remove(new PlusMinusBox.IPlusMinusBoxInfoListener() {
                    
                    @Override
                    public void PlusMinusBoxInfo(int integer) {
                        // The new total is the new count times the unit price kept in tPrice's
                        // tag, passed to Common.decimalPlace with 2. For example, a count of 3 at
                        // 12.5 gives 37.5 before formatting.
                        int iCount = integer;
                        tPrice.setText(String
                                .format("%s", Common.decimalPlace(""
                                        + iCount * Double.parseDouble(tPrice.getTag().toString()), 2)));
                        if ((iCount * Double.parseDouble(tPrice.getTag().toString())) > 0) {
                            submit.setBackgroundResource(R.drawable.red_radius_2);
                        } else {
                            submit.setBackgroundResource(R.drawable.gray_radius_2);
                        }
                    }
                    
                });
            }
        } else if (ID == R.id.add) {// 添加
            if(getSelectInfo(specification, color) == null){
                Toast.makeText(SaleDetailsActivityV3.this,
                        getResources().getString(R.string.sale_details_activity_v3_please_choose_color_specification),
                        Toast.LENGTH_SHORT).show();
            }else{
                countBox.add(new PlusMinusBox.IPlusMinusBoxInfoListener() {
                    
                    @Override
                    public void PlusMinusBoxInfo(int integer) {
                        // The count passed in is the box's value after the press.
                        int iCount =integer;
                        // The count is capped first at the remaining stock and then at the
                        // per-user limit lc. A negative lc means there is no limit. Writing the
                        // capped count calls this listener again, which recomputes the total.
                        if (surplus < iCount) {
                            countBox.setEditTextValue(surplus);
                            Toast.makeText(
                                    SaleDetailsActivityV3.this,
                                    getResources().getString(R.string.sale_details_activity_v3_stock_not_enough) + surplus + un,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (lc >= 0 && lc < iCount) {
                                countBox.setEditTextValue(lc);
                                Toast.makeText(SaleDetailsActivityV3.this,
                                        getResources().getString(R.string.sale_details_activity_v3_buy_number) + lc + un,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                countBox.setMinusButtonON();
                                tPrice.setText(String
                                        .format("%s",Common.decimalPlace(""
                                                        + iCount* Double.parseDouble(tPrice.getTag().toString()), 2)));
                                if ((iCount * Double.parseDouble(tPrice.getTag().toString())) > 0) {
                                    submit.setBackgroundResource(R.drawable.red_radius_2);
                                } else {
                                    submit.setBackgroundResource(R.drawable.gray_radius_2);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Hides the panel and the shade, and resets the button to state A with the red background.
     * Stock and prices are restored from infoJsonObject, which holds the row getSelectInfo last
     * inspected, so the stock line then shows that row's rc.
     */
    private void closePop() {
        if (SCLin.getVisibility() == View.VISIBLE) {
            SCLin.setVisibility(View.GONE);
            delShade();
            submit.setText(getResources().getString(R.string.sale_details_activity_v3_immediately_buy));
            submit.setBackgroundResource(R.drawable.red_radius_2);
            submit.setTag(SUBMIT_TAG_A);
            if (infoJsonObject != null) {
                stock.setText(getResources().getString(R.string.sale_details_activity_v3_only_surplus)
                        + infoJsonObject.optInt("rc") + un);
                cPrice.setText(infoJsonObject.optString("cp"));
                oPrice.setText("￥" + infoJsonObject.optString("op"));
            }
        }
    }

    private void downloadImage() {
        // The thumbnail is one fifth of the screen width and 57/64 of that in height; a width of
        // 720 gives 144 by 128 after truncation. It shows the first image, so it reads the p key
        // that setImgInfo created.
        float imgW = (Common.getWidth(this) * 64.0f) / 320.0f;
        float imgH = (57 * imgW) / 64;
        LinearLayout.LayoutParams imglp = new LinearLayout.LayoutParams(
                (int) imgW, (int) imgH);
        networkImageView.setLayoutParams(imglp);
        DownImage.getInstance(this).singleDownloadImg(networkImageView,
                imgJsonArray.optJSONObject(0).optString("p"),
                (int) imgW, (int) imgH);
    }

    /**
     * Checks the count against zero and the purchasable amount, then builds the order JSON and
     * opens the order screen. If no row id was recorded (selectId is -1), it returns before
     * starting the activity. For example, a count of 5 with surplus 3 shows the not-enough-stock
     * message with 3 and un.
     */
    private void submit() {
        // An empty count box counts as 0, so it is caught by the first check.
        int count = TextUtils.isEmpty(countBox.getEditTextValue()) ? 0 : Integer.parseInt(countBox.getEditTextValue());
        if (count <= 0) {
            Toast.makeText(
                    SaleDetailsActivityV3.this,
                    getResources().getString(R.string.sale_details_activity_v3_num_not_zero),
                    Toast.LENGTH_SHORT).show();
        } else if (count > surplus) {
            Toast.makeText(
                    SaleDetailsActivityV3.this,
                    getResources().getString(R.string.sale_details_activity_v3_stock_not_enough) + surplus + un,
                    Toast.LENGTH_SHORT).show();
        } else {
            JSONObject dataj = new JSONObject();
            try {
                dataj.put("pid", pid);
                dataj.put("sid", sid);
                dataj.put("n", name.getText());
                dataj.put("count", count);
                if(selectId == -1){
                    return;
                }
                dataj.put("spid", selectId);
                // The unit price is taken from tPrice's tag, which initShoppingCartInfo set from
                // the matched row's cp.
                dataj.put("cp", tPrice.getTag());
                dataj.put("s", submitJson.optString("s"));
                dataj.put("c", submitJson.optString("c"));
                dataj.put("desc", desc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(this, SaleSubmitOrderActicity.class);
            String data = dataj.toString();
            intent.putExtra("data", data);
            startActivity(intent);
        }
    }

    private void getShade() {
        shadeLin.setVisibility(View.VISIBLE);
        // The background alpha runs from 0 to 255, so 150 gives a partly see-through shade; taps
        // on the shade go to onClick.
        shadeLin.getBackground().setAlpha(150);
        shadeLin.setOnClickListener(this);
    }

    private void delShade() {
        shadeLin.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Stops the repeating carousel advance so it no longer touches views after the activity is
        // destroyed.
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open option panel and consumes the key; otherwise it goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && SCLin.getVisibility() == View.VISIBLE) {
            closePop();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
