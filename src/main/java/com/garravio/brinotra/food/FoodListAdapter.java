/*
 * Binds a list of shop JSON objects to food list rows, one row per object, reading each field by
 * its short key and hiding badges, action buttons and the seat list when their flags or data are
 * absent. getView reuses a row through the ViewHolder kept in its tag. It also writes onto the
 * clickable child views the values that onClick later reads back: the shop id string, the whole
 * row object, or the logo URL. The adapter is the single click listener for every row, and onClick
 * picks the target screen from the clicked view's id. The context must be an Activity, because
 * every navigation casts it to one.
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
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.DashedLine;
import com.garravio.brinotra.widget.RichTextView;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * The list is the caller's own list, read again on every getCount and getView call, so changes
     * made to it appear once the list view refreshes.
     */
    public Context context;
    public List<JSONObject> list;
    public LayoutInflater inflater;
    /**
     * Taken once from the DownImage singleton and passed to every logo download in getView.
     */
    private ImageLoader mImageLoader;
    public FoodListAdapter(Context c, List<JSONObject> list) {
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
        // A recycled view whose tag holds no holder is handled like a missing view and replaced by
        // a fresh inflation, since the else branch casts the tag to ViewHolder.
        if (view == null || view.getTag() == null) {
            viewholder = new ViewHolder();
            view = inflater.inflate(R.layout.food_list_item, null);
            viewholder.img = (NetworkImageView) view.findViewById(R.id.img);
            viewholder.name = (TextView) view.findViewById(R.id.name);
            viewholder.type = (TextView) view.findViewById(R.id.type);
            viewholder.floor = (TextView) view.findViewById(R.id.floor);
            viewholder.price = (RichTextView) view.findViewById(R.id.price);
            viewholder.point = (TextView) view.findViewById(R.id.point);
            viewholder.shopRel = (RelativeLayout) view.findViewById(R.id.shop_rel);
            viewholder.neckRoadRel = (RelativeLayout) view.findViewById(R.id.neck_road_rel);
            viewholder.scheduledRel = (RelativeLayout) view.findViewById(R.id.scheduled_rel);
            viewholder.menuRel = (RelativeLayout) view.findViewById(R.id.menu_rel);
            viewholder.card = (ImageView) view.findViewById(R.id.card);
            viewholder.shopVipImg = (ImageView) view.findViewById(R.id.shop_vip_img);
            viewholder.group = (ImageView) view.findViewById(R.id.group);
            viewholder.promotion = (ImageView) view.findViewById(R.id.promotion);
            viewholder.seatLin = (LinearLayout) view.findViewById(R.id.seat_lin);
            viewholder.all = (LinearLayout) view.findViewById(R.id.all);
            //监听事件
            viewholder.neckRoadRel.setOnClickListener(this);
            viewholder.scheduledRel.setOnClickListener(this);
            viewholder.menuRel.setOnClickListener(this);
            // Listeners are attached only when a row is inflated; onClick tells the views apart by
            // id and takes its data from each view's tag, which is rewritten on every bind.
            viewholder.img.setOnClickListener(this);
            viewholder.shopRel.setOnClickListener(this);
            // Storing the holder in the row's tag lets a recycled row skip all the findViewById
            // calls above.
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) view.getTag();
        }
        JSONObject jsonObject = list.get(i);
        // Visibility is set in both branches because a recycled row may still carry the previous
        // shop's score state.
        MallConfigDB mallConfigDb = new MallConfigDB(context);
        if(!mallConfigDb.getMallConfig().isShowShopScore()){
            viewholder.point.setVisibility(View.GONE);
        }else {
            viewholder.point.setVisibility(View.VISIBLE);
            // The text comes from Common.getScore applied to the 's' value with the red_text
            // colour.
            viewholder.point.setText(Common.getScore(jsonObject.optString("s"), context.getResources().getColor(R.color.red_text), 15, 11));
        }
        viewholder.name.setText(jsonObject.optString("n"));
        viewholder.type.setText(jsonObject.optString("t"));
        // optString gives "" for a missing key, so a row with bn "A" and no f shows "A ".
        viewholder.floor.setText(jsonObject.optString("bn")+" "+jsonObject.optString("f"));


        String strAvePrice=context.getResources().getString(R.string.food_list_item_ave_price);
        String strCurUnit=context.getResources().getString(R.string.food_list_item_currency_unit);
        // The two strings are paired in order with the two colour ids: the average-price label
        // with text_333333, and the 'p' value followed by the currency unit with red_text.
        viewholder.price.setText(R.dimen.size_10,new String[]{strAvePrice,jsonObject.optString("p") + strCurUnit},new int[]{R.color.text_333333,R.color.red_text});
        // Kept as a string because onClick turns it back into an int with Integer.parseInt, so the
        // id must be numeric; a missing id gives "" here, which parseInt rejects with
        // NumberFormatException.
        viewholder.shopRel.setTag(jsonObject.optString("id").toString());
        // onClick builds a new JSONObject from this tag's toString, so the row object itself is
        // all the menu click needs.
        viewholder.menuRel.setTag(jsonObject);

        // optInt returns 0 for a missing or non-numeric key, so an absent flag hides its badge.
        viewholder.card.setVisibility(jsonObject.optInt("vip") == 1 ? View.VISIBLE : View.GONE);
        viewholder.shopVipImg.setVisibility(jsonObject.optInt("st") == 2 ? View.VISIBLE : View.GONE);
        viewholder.group.setVisibility(jsonObject.optInt("hg") == 1 ? View.VISIBLE : View.GONE);
        viewholder.promotion.setVisibility(jsonObject.optInt("hp")==1 ? View.VISIBLE : View.GONE);
        // The button bar appears if at least one of hq, hb and hm is 1, and each button then
        // follows its own flag; for example hq 1, hb 0, hm 0 shows only the neck_road button.
        if(jsonObject.optInt("hq") == 1 || jsonObject.optInt("hb") == 1 || jsonObject.optInt("hm") == 1){
            viewholder.all.setVisibility(View.VISIBLE);
            viewholder.neckRoadRel.setVisibility(jsonObject.optInt("hq") == 1 ? View.VISIBLE : View.GONE);
            viewholder.scheduledRel.setVisibility(jsonObject.optInt("hb") == 1 ? View.VISIBLE : View.GONE);
            viewholder.menuRel.setVisibility(jsonObject.optInt("hm") == 1 ? View.VISIBLE : View.GONE);
            viewholder.neckRoadRel.setTag(jsonObject);
            viewholder.scheduledRel.setTag(jsonObject);
            viewholder.menuRel.setTag(jsonObject);
        }else{
            viewholder.all.setVisibility(View.GONE);
        }

        JSONArray jsonArray = jsonObject.optJSONArray("sl");
        if(jsonArray != null){
            viewholder.seatLin.setVisibility(View.VISIBLE);
            // Clearing first is needed because a recycled row still holds the seat views added for
            // its previous shop.
            viewholder.seatLin.removeAllViews();
            for(int m = 0;m<jsonArray.length();m++) {
                JSONObject jo = jsonArray.optJSONObject(m);
                View seatView = LayoutInflater.from(context).inflate(R.layout.food_list_seat_item,null);
                TextView seatName = (TextView)seatView.findViewById(R.id.seat_name);
                TextView seatPerson = (TextView)seatView.findViewById(R.id.seat_person);
                TextView seatNumber = (TextView)seatView.findViewById(R.id.seat_number);
                TextView seatWaitPerson = (TextView)seatView.findViewById(R.id.seat_wait_person);
                TextView seatWaitTime = (TextView)seatView.findViewById(R.id.seat_wait_time);
                seatName.setText(jo.optString("st"));
                seatPerson.setText("(" + jo.optString("pc") + context.getResources().getString(R.string.food_list_item_person) +")");
                // An empty or missing 'cn' shows "--" instead of a blank.
                if(!TextUtils.isEmpty(jo.optString("cn"))){
                    seatNumber.setText(jo.optString("cn"));
                }else{
                    seatNumber.setText("--");
                }
                // An empty 'wc', or one that reads as 0 through optInt (including non-numeric
                // text), shows the no-wait text; otherwise the count is followed by the wait
                // suffix, e.g. wc "3" gives "3" plus the suffix.
                if(!TextUtils.isEmpty(jo.optString("wc"))){
                    if(jo.optInt("wc") == 0){
                        seatWaitPerson.setText(R.string.food_list_item_no_wait);
                    }else {
                        seatWaitPerson.setText(jo.optString("wc")+context.getResources().getString(R.string.food_list_item_wait_num));
                    }
                }else{
                    seatWaitPerson.setText(R.string.food_list_item_no_wait);
                }

                // The seat's 'ht' value is used as a key on the row object, not on the seat
                // object; with no ht the time view is hidden, and since seat views are new on
                // every bind no VISIBLE reset is needed.
                if(!TextUtils.isEmpty(jo.optString("ht"))){
                    seatWaitTime.setText(jsonObject.optString(jo.optString("ht")));
                }else{
                    seatWaitTime.setVisibility(View.GONE);
                }
                // Only the last seat hides its dashed separator, so with three seats the line
                // shows under the first two.
                if(m == jsonArray.length()-1){
                    DashedLine dash = (DashedLine)seatView.findViewById(R.id.seat_line);
                    dash.setVisibility(View.GONE);
                }
              viewholder.seatLin.addView(seatView);
            }
        }else{
            viewholder.seatLin.setVisibility(View.GONE);
        }
        // The logo URL doubles as the tag that onClick passes to the photo viewer.
        viewholder.img.setTag(jsonObject.optString("logo"));
        DownImage.getInstance(context).batchDownloadImg(mImageLoader, viewholder.img, jsonObject.optString("logo"), 200, 200);
        return view;
    }

    /**
     * Holds a row's child views once they are found; it is stored as the row's tag and reused
     * whenever the list hands that row back.
     */
    public final class ViewHolder {
        private NetworkImageView img;
        private TextView name;
        private TextView floor;
        private TextView type;
        private RichTextView price;
        private TextView point;
        private RelativeLayout shopRel;
        private RelativeLayout neckRoadRel;
        private RelativeLayout scheduledRel;
        private RelativeLayout menuRel;
        private ImageView card;
        private ImageView shopVipImg;
        private ImageView group;
        private ImageView promotion;
        private LinearLayout seatLin;
        private LinearLayout all;
    }

    @Override
    public void onClick(View view) {
        // Each branch reads the clicked view's tag set in getView, and a null tag makes the click
        // do nothing.
        if (view.getId() == R.id.scheduled_rel) { // 预定
            if(view.getTag() != null){
                JSONObject jsonObject;
                try {
                    // The tag is the row JSONObject; its toString is parsed into a new object, and
                    // a JSONException is only printed, so no screen opens.
                    jsonObject = new JSONObject(view.getTag().toString());
                    Intent scheduledIntent = new Intent(context, FoodScheduledActivity.class);
                    // optInt sends 0 as sid when the row has no numeric id.
                    scheduledIntent.putExtra("sid", jsonObject.optInt("id"));
                    scheduledIntent.putExtra("shopName", jsonObject.optString("n"));
                    ((Activity) context).startActivity(scheduledIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else if (view.getId() == R.id.neck_road_rel) {// 取号
            if(view.getTag() != null){
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(view.getTag().toString());
                    Intent neckRoadIntent = new Intent(context, FoodCollarNumberActivityV2.class);
                    neckRoadIntent.putExtra("sid", jsonObject.optInt("id"));
                    ((Activity) context).startActivity(neckRoadIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else if (view.getId() == R.id.shop_rel){
            if(view.getTag() != null){
                Intent shopIntent = new Intent(context,ShopDetailsActivityV5.class);
                // The tag is the id string set in getView, so the shop screen receives it as an
                // int extra.
                shopIntent.putExtra("sid", Integer.parseInt(view.getTag().toString()));
                ((Activity) context).startActivity(shopIntent);
            }
        } else if(view.getId() == R.id.menu_rel){ // 菜单
            if(view.getTag() != null){
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(view.getTag().toString());
                    Intent menuIntent = new Intent(context, FoodMenuActivityV2.class);
                    menuIntent.putExtra("sid", jsonObject.optInt("id"));
                    menuIntent.putExtra("shopName", jsonObject.optString("n"));
                    ((Activity) context).startActivity(menuIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if(view.getId() == R.id.img){ //大图
            // The click is first reported as a ShowBigPicAdd action with the host activity's local
            // class name, then the viewer opens with the logo URL tag.
            Common.uploadBehavior(context, UserActions.UserActionEnum.ShowBigPicAdd, ((Activity)context).getLocalClassName());
            DownImage.getInstance(context).viewPhotos(view.getTag());
        }

    }
}
