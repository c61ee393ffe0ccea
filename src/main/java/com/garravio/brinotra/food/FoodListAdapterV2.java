/*
 * Binds each shop JSON object in the list to a food_list_item_v2 row: name, type, building and
 * floor, badges chosen by flags, up to three seat entries with waiting counts, and a button bar
 * whose buttons follow the hq, hb and hm flags. Rows are reused through the ViewHolder stored in
 * their tag, and each bind rewrites the tags that onClick reads: the shop id string, the whole row
 * object, or the logo URL. The adapter is the single click listener for all rows, and onClick
 * picks the action from the view id. Before opening the number-taking screen it checks the row's
 * sts and ht values, and when either check fails it shows a notice dialog instead. The context
 * must be an Activity, since every navigation casts it to one.
 */
package com.garravio.brinotra.food;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodListAdapterV2 extends BaseAdapter implements View.OnClickListener {

    public Context context;
    /**
     * The list is the caller's own list, read on every getCount and getView call, so edits to it
     * show after the list view refreshes.
     */
    public List<JSONObject> list;
    public LayoutInflater inflater;
    /**
     * Fetched once from the DownImage singleton and reused for every logo download.
     */
    private ImageLoader mImageLoader;

    public FoodListAdapterV2(Context c, List<JSONObject> list) {
        context = c;
        this.list = list;
        inflater = LayoutInflater.from(context);
        mImageLoader = DownImage.getInstance(context).getImageLoader();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolder viewholder = null;
        // A recycled view with no holder in its tag is replaced by a fresh inflation, because the
        // else branch casts the tag.
        if (view == null || view.getTag() == null) {
            viewholder = new ViewHolder();
            view = inflater.inflate(R.layout.food_list_item_v2, null);

            viewholder.img = (NetworkImageView) view.findViewById(R.id.img);
            viewholder.name = (TextView) view.findViewById(R.id.name);
            viewholder.type = (TextView) view.findViewById(R.id.type);
            viewholder.floor = (TextView) view.findViewById(R.id.floor);
            viewholder.point= (TextView) view.findViewById(R.id.point);
            viewholder.card = (ImageView) view.findViewById(R.id.card);
            viewholder.shopVipImg = (ImageView) view.findViewById(R.id.shop_vip_img);
            viewholder.group = (ImageView) view.findViewById(R.id.group);
            viewholder.promotion = (ImageView) view.findViewById(R.id.promotion);
            viewholder.tagLin = (LinearLayout) view.findViewById(R.id.tag_lin);
            viewholder.seatLin = (LinearLayout) view.findViewById(R.id.seat_lin);
            viewholder.shopRel = (RelativeLayout) view.findViewById(R.id.shop_rel);
            //下面3个按钮
            viewholder.all = (LinearLayout) view.findViewById(R.id.all);
            viewholder.neckRoadRel = (LinearLayout) view.findViewById(R.id.neck_road_rel);
            viewholder.scheduledRel = (LinearLayout) view.findViewById(R.id.scheduled_rel);
            viewholder.menuRel = (LinearLayout) view.findViewById(R.id.menu_rel);
            viewholder.left = view.findViewById(R.id.food_view_left);
            viewholder.right = view.findViewById(R.id.food_view_right);
            viewholder.neckRoadImg = (ImageView) view.findViewById(R.id.neck_road_img);
            // Listeners are attached only at inflation and stay on the reused row; onClick tells
            // the views apart by id.
            viewholder.neckRoadRel.setOnClickListener(this);
            viewholder.scheduledRel.setOnClickListener(this);
            viewholder.menuRel.setOnClickListener(this);


            viewholder.img.setOnClickListener(this);
            viewholder.shopRel.setOnClickListener(this);
            // Keeping the holder in the row's tag lets a recycled row skip the lookups above.
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) view.getTag();
        }
        JSONObject jsonObject = list.get(i);
        // The score is hidden with INVISIBLE, which keeps its space, both when getMid returns "10"
        // and when the mall config turns scores off; it shows only for other mall ids with scores
        // enabled.
        if(!Common.getMid(context).equals("10")){
            MallConfigDB mallConfigDb = new MallConfigDB(context);
            if(!mallConfigDb.getMallConfig().isShowShopScore()){
                viewholder.point.setVisibility(View.INVISIBLE);
            }else {
                viewholder.point.setVisibility(View.VISIBLE);
                // The text comes from Common.getScore on the 's' value with the red_text colour.
                viewholder.point.setText(Common.getScore(jsonObject.optString("s"), context.getResources().getColor(R.color.red_text), 15, 11));
            }
        }else{
            viewholder.point.setVisibility(View.INVISIBLE);
        }

        viewholder.name.setText(jsonObject.optString("n"));
        viewholder.type.setText(jsonObject.optString("t"));
        // optString gives "" for a missing key, so bn "A" with no f shows "A ".
        viewholder.floor.setText(jsonObject.optString("bn")+" "+jsonObject.optString("f"));
        // optInt gives 0 for a missing flag, so each badge shows only when its flag is exactly 1,
        // or st exactly 2.
        int vip = jsonObject.optInt("vip");
        int hg = jsonObject.optInt("hg");
        int hp = jsonObject.optInt("hp");
        viewholder.card.setVisibility(vip == 1 ? View.VISIBLE : View.GONE);
        viewholder.shopVipImg.setVisibility(jsonObject.optInt("st") == 2 ? View.VISIBLE : View.GONE);
        viewholder.group.setVisibility(hg == 1 ? View.VISIBLE : View.GONE);
        viewholder.promotion.setVisibility(hp == 1 ? View.VISIBLE : View.GONE);

        // Stored as a string for onClick's Integer.parseInt, so the id must be numeric; a missing
        // id becomes "" and parseInt throws.
        viewholder.shopRel.setTag(jsonObject.optString("id").toString());
        // The bar shows if any of hq, hb and hm is 1, and each button then follows its own flag;
        // these tags are written only in that case.
        if(jsonObject.optInt("hq") == 1 || jsonObject.optInt("hb") == 1 || jsonObject.optInt("hm") == 1){
            viewholder.all.setVisibility(View.VISIBLE);
            viewholder.neckRoadRel.setVisibility(jsonObject.optInt("hq") == 1 ? View.VISIBLE : View.GONE);
            // The left divider follows the hq flag, the same as the neck_road button.
            viewholder.left.setVisibility(jsonObject.optInt("hq") == 1 ? View.VISIBLE : View.GONE);
            viewholder.scheduledRel.setVisibility(jsonObject.optInt("hb") == 1 ? View.VISIBLE : View.GONE);
            viewholder.right.setVisibility(jsonObject.optInt("hb") == 1 ? View.VISIBLE : View.GONE);
            viewholder.menuRel.setVisibility(jsonObject.optInt("hm") == 1 ? View.VISIBLE : View.GONE);
            viewholder.right.setVisibility(jsonObject.optInt("hm") == 1 ? View.VISIBLE : View.GONE);
            viewholder.neckRoadRel.setTag(jsonObject);
            viewholder.scheduledRel.setTag(jsonObject);
            viewholder.menuRel.setTag(jsonObject);

        }else{
            viewholder.all.setVisibility(View.GONE);
        }
        JSONArray jsonArray = jsonObject.optJSONArray("sl");
        if(jsonArray != null){
            viewholder.seatLin.setVisibility(View.VISIBLE);
            // Clearing is needed because a recycled row still holds the seat views from its
            // previous shop.
            viewholder.seatLin.removeAllViews();
            for(int m = 0;m<jsonArray.length();m++) {
                // At most three seat entries are shown; with five entries the loop stops at m 3
                // and the last two are skipped.
                if(m == 3){
                    break;
                }
                JSONObject jo = jsonArray.optJSONObject(m);
                View seatView = LayoutInflater.from(context).inflate(R.layout.food_list_seat_item_v2, null);
                TextView seatName = (TextView) seatView.findViewById(R.id.seat_name);
                TextView seatNumber = (TextView) seatView.findViewById(R.id.seat_number);
                View seatLine = (View) seatView.findViewById(R.id.seat_line);
                // wc defaults to "0", so an empty or missing wait count shows 0; any other text is
                // shown as given, without parsing.
                String strNumber = "0";
                if (!TextUtils.isEmpty(jo.optString("wc"))) {
                    strNumber = jo.optString("wc");

                }
                String waitNum = context.getResources().getString(R.string.food_list_item_v2_waiting_num);
                // The seat name 'st' is followed by the waiting-count label, and the count goes in
                // its own view.
                seatName.setText(jo.optString("st")+waitNum);
                seatNumber.setText(strNumber);
                // The separator is hidden only when this entry is the array's last one, e.g. the
                // second of two entries.
                if (m == jsonArray.length() - 1) {
                    seatLine.setVisibility(View.GONE);
                }
                // MATCH_PARENT with weight 1.0 makes the added seat entries share seatLin's space
                // equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
                seatView.setLayoutParams(params);
                viewholder.seatLin.addView(seatView);
            }
            // An empty 'sl' array adds no entries, and the container is then hidden rather than
            // left blank.
            if (jsonArray.length() ==0) {
                viewholder.seatLin.setVisibility(View.GONE);
            }
        }else{
            viewholder.seatLin.setVisibility(View.GONE);
        }
        // The logo URL is also the tag that onClick hands to the photo viewer.
        viewholder.img.setTag(jsonObject.optString("logo"));
        DownImage.getInstance(context).batchDownloadImg(mImageLoader, viewholder.img, jsonObject.optString("logo"), 200, 200);
        return view;
    }

    /**
     * Holds a row's child views once found; stored as the row's tag and reused when the list
     * returns that row.
     */
    public final class ViewHolder {
        private NetworkImageView img;
        private TextView name;
        private TextView floor;
        private TextView type;
        private TextView point;
        private RelativeLayout shopRel;
        private LinearLayout neckRoadRel;
        private LinearLayout scheduledRel;
        private LinearLayout menuRel;
        private ImageView card;
        private ImageView shopVipImg;
        private ImageView group;
        private ImageView promotion;
        private LinearLayout seatLin;
        private LinearLayout tagLin;
        private LinearLayout all;
        private View left;
        private View right;
        private ImageView neckRoadImg;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.shop_rel){
            if(view.getTag() != null){
                Intent shopIntent = new Intent(context,ShopDetailsActivityV5.class);
                // Started for a result with request code RESET_FOLLOW, so the host activity's
                // onActivityResult receives that code when the shop screen returns.
                shopIntent.putExtra("sid", Integer.parseInt(view.getTag().toString()));
                ((Activity) context).startActivityForResult(shopIntent,
                        ShopDetailsActivityV5.RESET_FOLLOW);
            }
        }else if(view.getId() == R.id.img){ //大图
            Common.uploadBehavior(context, UserActions.UserActionEnum.ShowBigPicAdd, ((Activity)context).getLocalClassName());
            DownImage.getInstance(context).viewPhotos(view.getTag());
        }else if (view.getId() == R.id.scheduled_rel) { // 订餐
            // Like the other branches, a null tag makes the click do nothing; the tag is the row
            // object, reparsed from its toString.
            if (view.getTag() != null) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(view.getTag().toString());
                    Intent scheduledIntent = new Intent(context, FoodScheduledActivity.class);
                    scheduledIntent.putExtra("sid", jsonObject.optInt("id"));
                    scheduledIntent.putExtra("shopName", jsonObject.optString("n"));
                    ((Activity) context).startActivity(scheduledIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (view.getId() == R.id.neck_road_rel) {// 取号
            if (view.getTag() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(view.getTag().toString());
                    // sts 0 is treated as the shop being online and ht 1 as waiting time being
                    // open; optInt turns a missing key into 0, so a missing sts passes and a
                    // missing ht fails.
                    int sts = jsonObject.optInt("sts");
                    int ht = jsonObject.optInt("ht");
                    String qlt = jsonObject.optString("qlt");
                    String qdt = jsonObject.optString("qdt");
                    String name = jsonObject.optString("n");
                    String strShopOnline = context.getResources().getString(R.string.food_list_item_v2_shop_online);
                    String strShopOffline = context.getResources().getString(R.string.food_list_item_v2_shop_offline);
                    String strWaitingTime = context.getResources().getString(R.string.food_list_item_v2_waiting_time);
                    String strNotWaitingTime = context.getResources().getString(R.string.food_list_item_v2_not_waiting_time);
                    // These labels and the values above are only written to the log through
                    // Common.println.
                    String strSts = sts == 0 ? strShopOnline : strShopOffline;
                    String strHt = ht == 1 ? strWaitingTime : strNotWaitingTime;
                    Common.println(name + " ----> sts: " + sts + ", ht: " + ht + ", qlt: " + qlt + ", qdt: " + qdt);
                    Common.println("=========== " + strSts + " =========== " + strHt);
                    // Checks run in order: sts other than 0 gets the device-not-open notice, an
                    // online shop outside waiting time gets a notice naming qlt and qdt, and only
                    // sts 0 with ht 1 opens the number-taking screen with the id as sid.
                    if (sts != 0) {
                        new LoadingDialog().alertDialogCallback(context,
                                context.getResources().getString(R.string.food_list_item_v2_tips),
                                context.getResources().getString(R.string.food_list_item_v2_device_not_open),
                                context.getResources().getString(R.string.food_list_item_v2_ok),
                                new LoadingDialog.CallbackListener() {
                            // The dialog callback ignores its result, so closing the notice ends
                            // the click.
                            @Override
                            public void callback(int result) {
                            }
                        });
                    } else if (ht != 1) {
                        // The message joins the not-waiting-time text, qlt, the 'or' text, qdt and
                        // the use-waiting text; a missing qlt or qdt becomes an empty string
                        // through optString.
                        new LoadingDialog()
                                .alertDialogCallback(context,
                                        context.getResources().getString(R.string.food_list_item_v2_tips),
                                        context.getResources().getString(R.string.food_list_item_v2_current_is_not_waiting_time) + qlt + context.getResources().getString(R.string.food_list_item_v2_or) + qdt
                                                + context.getResources().getString(R.string.food_list_item_v2_use_waiting_function),
                                        context.getResources().getString(R.string.food_list_item_v2_ok),
                                        new LoadingDialog.CallbackListener() {
                                            @Override
                                            public void callback(int result) {
                                            }
                                        });
                    } else {
                        Intent neckRoadIntent = new Intent(context, FoodCollarNumberActivityV2.class);
                        neckRoadIntent.putExtra("sid", jsonObject.optInt("id"));
                        ((Activity) context).startActivity(neckRoadIntent);
                    }
                } catch (JSONException e) {
                    // A tag that doesn't parse back into JSON is only printed, so neither a dialog
                    // nor a screen appears.
                    e.printStackTrace();
                }

            }
        } else if (view.getId() == R.id.menu_rel) { // 菜单
            if (view.getTag() != null) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(view.getTag().toString());
                    Intent menuIntent = new Intent(context, FoodMenuActivityV2.class);
                    // The menu screen gets the id as an int sid, which is 0 when missing, and the
                    // shop name 'n'.
                    menuIntent.putExtra("sid", jsonObject.optInt("id"));
                    menuIntent.putExtra("shopName", jsonObject.optString("n"));
                    ((Activity) context).startActivity(menuIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
