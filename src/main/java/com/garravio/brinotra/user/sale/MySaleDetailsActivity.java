/*
 * Shows one sale order, fetched by the order id passed in the launching intent. onCreate binds
 * views and listeners, then getData posts the id and hands the "d" object of a successful reply to
 * setData. setData fills the order fields and, when the reply has one, a nested item block whose
 * time and status text depend on its "pt" and "s" codes. Tags set in setData carry ids and the
 * image URL to onClick, which opens the item tickets screen, the product screen or a photo viewer.
 * A refund result coming back from the tickets screen is passed up to this screen's caller and
 * triggers a reload.
 */
package com.garravio.brinotra.user.sale;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.sale.SaleDetailsActivityV3;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.groupon.MyRefundReasonActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MySaleDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView numberText, nameText, quantityText, specificationText, specificationNameText, totalPriceText, timeText, statusText, itemNameText, itemNumberText, itemPriceText, itemStatusText, itemTimeText;
    private Header mHeader;
    private ImageView itemImg;
    private LoadingView mLoadingView;
    private View item;
    private LinearLayout itemLin;
    /**
     * Order id from the intent extra "oid". It stays -1 when the extra is missing, and is sent
     * unchanged in every request.
     */
    private int oid = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sale_details);
        oid = getIntent().getIntExtra("oid", -1);
        Common.println("MySaleDetailsActivity:::::::::::::::::::::::::"+oid);
        // Views must be bound before listeners are set and before getData runs, since both use the
        // fields that getView fills.
        getView();
        setOnClickListener();
        getData();
    }

    private void getView() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.my_sale_details_activity_order_detail);
        numberText = (TextView) findViewById(R.id.number);
        nameText = (TextView) findViewById(R.id.name);
        quantityText = (TextView) findViewById(R.id.quantity);
        specificationText = (TextView) findViewById(R.id.specification);
        specificationNameText = (TextView) findViewById(R.id.specification_name);
        totalPriceText = (TextView) findViewById(R.id.total_price);
        timeText = (TextView) findViewById(R.id.time);
        statusText = (TextView) findViewById(R.id.status);
        itemNameText = (TextView) findViewById(R.id.item_name);
        itemNumberText = (TextView) findViewById(R.id.item_number);
        itemPriceText = (TextView) findViewById(R.id.item_price);
        itemStatusText = (TextView) findViewById(R.id.item_status);
        itemTimeText = (TextView) findViewById(R.id.item_time);
        itemImg = (ImageView) findViewById(R.id.item_img);
        item = findViewById(R.id.inc);
        itemLin = (LinearLayout)findViewById(R.id.item_lin);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        // Tapping the failed-load page repeats the same request with the current oid.
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    private void setOnClickListener() {
        mHeader.setRightClickListener(this);
        mHeader.setLeftClickListener(this);
        nameText.setOnClickListener(this);
        itemImg.setOnClickListener(this);
        item.setOnClickListener(this);
    }

    /**
     * Fills the screen from the reply's "d" object, which must not be null.
     */
    private void setData(JSONObject data) {
        numberText.setText(data.optString("on"));
        nameText.setText(data.optString("n"));
        // The product id is kept as a string tag, and onClick parses it with Integer.parseInt to
        // open the product screen.
        nameText.setTag(data.optString("pid"));
        quantityText.setText(data.optString("c"));
        String cl = data.optString("cl");
        String sz = data.optString("sz");
        // The label and value depend on which of colour and size are set. Only a size gives the
        // specification label, only a colour gives the colour label, and both give a combined
        // label with "colour/size", e.g. "red/XL". When both are empty the first branch runs and
        // the value stays empty.
        String spec = "";
        if(TextUtils.isEmpty(cl)){
            specificationNameText.setText(R.string.my_sale_details_activity_order_detail_specification);
            spec = sz;
        }else if(TextUtils.isEmpty(sz)){
            specificationNameText.setText(R.string.my_sale_details_activity_order_detail_color);
            spec = cl;
        }else if(!TextUtils.isEmpty(cl)&!TextUtils.isEmpty(sz)){
            specificationNameText.setText(R.string.my_sale_details_activity_order_detail_specification_or_color);
            spec = cl+"/"+sz;
        }
        specificationText.setText(spec);
        // The total price is shown as the raw "tp" string with a yuan sign in front.
        totalPriceText.setText("￥"+data.optString("tp"));
        timeText.setText(Common.formatDateTime(data.optString("pt"), "yyyy/MM/dd HH:mm:ss"));
        statusText.setText(data.optString("sn"));
        // optString gives "" for a missing key, "null" for JSON null and "{}" for an empty object.
        // Each of these hides the whole item section and also skips the image download at the end
        // of the method.
        if(data.optString("cd").equals("null")||data.optString("cd")==null||data.optString("cd").equals("")||data.optString("cd").equals("{}")){
            itemLin.setVisibility(View.GONE);
            return;
        }
        JSONObject cd = data.optJSONObject("cd");
        // The item id tag is read by onClick, which starts the tickets screen only when a tag is
        // set.
        item.setTag(cd.optString("cid"));
        String url = cd.optString("p");
        // The image URL is kept as the tag so that a tap can open it in the photo viewer.
        itemImg.setTag(url);
        itemNameText.setText(cd.optString("n"));
        itemNumberText.setText(this.getResources().getString(R.string.my_sale_details_activity_order_detail_numbers) + cd.optString("c"));
        itemPriceText.setText(this.getResources().getString(R.string.my_sale_details_activity_order_detail_total_price) + cd.optString("tp") + this.getResources().getString(R.string.my_sale_details_activity_order_detail_yuan));
        // When "pt" is 0 the item line follows "s". Values 1 and -1 show an expiry date from "ept"
        // (grey and red status), 2 shows the use time from "ut", and any other value leaves the
        // time and status views untouched. A positive "pt" shows the "pn" text instead, with the
        // refund-apply time for 1 or the refund-success time for 2.
        int s = cd.optInt("s");
        int pt = cd.optInt("pt");
        if(pt==0){
            if(s == 1){
                itemTimeText.setText(this.getResources().getString(R.string.my_sale_details_activity_order_detail_overdue) + Common.formatDateTime(cd.optString("ept"), "yyyy-MM-dd"));
                itemStatusText.setText(cd.optString("sn"));
                itemStatusText.setTextColor(this.getResources().getColor(R.color.light_grey_text));
            }else if(s == 2){
                itemStatusText.setText(cd.optString("sn"));
                itemTimeText.setText(this.getResources().getString(R.string.my_sale_details_activity_order_detail_pick_up_time) + Common.formatDateTime(cd.optString("ut"), "yyyy-MM-dd"));
                itemStatusText.setTextColor(this.getResources().getColor(R.color.light_grey_text));
            }else if(s == -1){
                itemTimeText.setText(this.getResources().getString(R.string.my_sale_details_activity_order_detail_overdue) + Common.formatDateTime(cd.optString("ept"), "yyyy-MM-dd"));
                itemStatusText.setText(cd.optString("sn"));
                itemStatusText.setTextColor(this.getResources().getColor(R.color.red_text));
            }
        }else if(pt > 0){
            if(pt == 0){
                //未支付
                itemTimeText.setText(this.getResources().getString(R.string.my_sale_details_activity_order_detail_overdue) + Common.formatDateTime(cd.optString("ept"), "yyyy-MM-dd"));
                itemStatusText.setText(cd.optString("pn"));
                itemStatusText.setTextColor(this.getResources().getColor(R.color.light_grey_text));
            }else if(pt == 1){
                //申请退款
                itemTimeText.setText(this.getResources().getString(R.string.my_sale_details_activity_order_detail_refund_apply_time) + Common.formatDateTime(cd.optString("rat"), "yyyy-MM-dd"));
                itemStatusText.setText(cd.optString("pn"));
                itemStatusText.setTextColor(this.getResources().getColor(R.color.red_text));
            }else if(pt == 2){
                //退款成功
                itemTimeText.setText(this.getResources().getString(R.string.my_sale_details_activity_order_detail_refund_success_time) + Common.formatDateTime(cd.optString("rst"), "yyyy-MM-dd"));
                itemStatusText.setText(cd.optString("pn"));
                itemStatusText.setTextColor(this.getResources().getColor(R.color.red_text));
            }
        }
        // Loads the item picture into itemImg at a fixed 120 by 75 size; this is reached only when
        // the item section is shown.
        DownImage.getInstance(this).singleDownloadImg(itemImg, url, 120, 75, 1);
    }

    /**
     * Posts the order id to the sale order details endpoint and shows the loading page until a
     * reply arrives. It runs on create, on retry and after a refund result.
     */
    private void getData() {
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", "" + oid);
        WebAPI.getInstance(this).requestPost(Constant.SALE_ORDER_DETAILS, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Common.println("getData:" + response);
                JSONObject data = null;
                try {
                    mLoadingView.setVisibility(View.GONE);
                    data = new JSONObject(response);
                    // Result 1 fills the screen from "d" and -2 puts the server's message on the
                    // loading page. Any other code changes nothing in this handler.
                    int result = CheckCallback.checkHttpResult(MySaleDetailsActivity.this, data);
                    if (result == 1) {
                        setData(data.optJSONObject("d"));
                    } else if (result == -2) {
                        mLoadingView.setMessage(CheckCallback.getMessage(MySaleDetailsActivity.this, data));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only switches the loading page out of its loading state, and the
                // reply handler does not run.
                mLoadingView.setShowLoading(false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.new_back) {
            finish();
        } else if (view.getId() == R.id.inc) {
        	if(view.getTag()!=null){
    			Intent intent = new Intent(this, MySaleTicketsActivity.class);
    			intent.putExtra("cid", Integer.parseInt(view.getTag().toString()));
    			// Started for a result so that a refund completed further on reaches
    			// onActivityResult.
    			startActivityForResult(intent, 1000);
        	}
        } else if (view.getId() == R.id.name) {
        	if(view.getTag()!=null){
		        Intent it = new Intent(this, SaleDetailsActivityV3.class);
		        it.putExtra("pid", Integer.parseInt(view.getTag().toString()));
		        startActivity(it);
        	}
        } else if (view.getId() == R.id.item_img) {
        	Common.println("::::::::::"+view.getTag());
        	if(view.getTag()!=null){
        		// Records a big-picture view action before opening the tagged image URL.
        		Common.uploadBehavior(getApplicationContext(),UserActions.UserActionEnum.ShowBigPicAdd,getLocalClassName());
        		DownImage.getInstance(this).viewPhotos(view.getTag().toString());
        	}
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the refund result code is handled, whatever the request code. It is passed on with
        // setResult so the screen that opened this one also learns of the refund, and the order is
        // fetched again to show its new state.
        if (resultCode == MyRefundReasonActivity.REFUND_REASON) {
            setResult(MyRefundReasonActivity.REFUND_REASON);
            getData();
        }
    }
}
