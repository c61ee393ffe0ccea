/*
 * Binds shop rows in a list of shops, where each row comes from one JSONObject, and routes taps on
 * those rows to other screens. getView inflates a row once, keeps its child views in a ViewHolder
 * stored as the row's tag, and on each call refills texts, badges and buttons from the item at
 * that position. It also stores the item on the clickable views as their tags. The adapter itself
 * is the click listener for every row, and onClick tells the views apart by id, reads the tag back
 * and starts the matching activity. Every click path casts the constructor's Context to Activity,
 * so the adapter must be built with an Activity.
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
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one adapter instance serves every row's buttons. Per-row data
 * reaches onClick only through view tags, not through captured positions.
 */
public class FoodListAdapterV3 extends BaseAdapter implements View.OnClickListener{

    private Context mContext;

    /**
     * Held as the caller's list. The cast in the constructor means the caller must pass an
     * ArrayList, or construction fails with ClassCastException.
     */
    private ArrayList<JSONObject> mArrayList;

    private LayoutInflater mInflater;

    private ImageLoader mImageLoader;

    /**
     * Leaves every field null, so getCount or getView on an adapter built this way throws
     * NullPointerException.
     */
    public FoodListAdapterV3() {
    }

    public FoodListAdapterV3(Context mContext, List<JSONObject> mArrayList) {
        this.mContext = mContext;
        this.mArrayList = (ArrayList<JSONObject>) mArrayList;
        mInflater = LayoutInflater.from(mContext);
        // Fetched once and reused for every row's logo download in getView.
        mImageLoader = DownImage.getInstance(mContext).getImageLoader();
    }

    @Override
    public int getCount() {
        // The row count follows the shared list, so the caller changes that list and then notifies
        // the adapter.
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parentView) {

        ViewHolder mViewHolder = null;

        // A recycled view is reused only when it carries a holder tag; otherwise a new row is
        // inflated.
        if (convertView != null && convertView.getTag() != null) {
            mViewHolder = (ViewHolder) convertView.getTag();
        } else {
            // Inflated with a null parent, so the root's layout params from the XML are not
            // applied against the ListView.
            convertView = mInflater.inflate(R.layout.food_list_item_v2, null);
            mViewHolder = new ViewHolder();
            mViewHolder.shopRel = (RelativeLayout) convertView
                    .findViewById(R.id.shop_rel);
            mViewHolder.leftImg = (NetworkImageView) convertView
                    .findViewById(R.id.img);
            mViewHolder.vipImg = (ImageView) convertView
                    .findViewById(R.id.shop_vip_img);
            mViewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.name);
            mViewHolder.poinText = (TextView) convertView
                    .findViewById(R.id.point);
            mViewHolder.tagLin = (LinearLayout) convertView
                    .findViewById(R.id.tag_lin);
            mViewHolder.cardImg = (ImageView) convertView.findViewById(R.id.card);
            mViewHolder.grouponImg = (ImageView) convertView.findViewById(R.id.group);
            mViewHolder.promotionImg = (ImageView) convertView.findViewById(R.id.promotion);
            mViewHolder.typetText = (TextView) convertView.findViewById(R.id.type);
            mViewHolder.floorText = (TextView) convertView.findViewById(R.id.floor);

            mViewHolder.allBtnLin = (LinearLayout) convertView.findViewById(R.id.all);
            mViewHolder.neckRoadLin = (LinearLayout) convertView.findViewById(R.id.neck_road_rel);
            mViewHolder.neckRoadText = (TextView) convertView.findViewById(R.id.neck_road);
            mViewHolder.leftDivider = convertView.findViewById(R.id.food_view_left);
            mViewHolder.scheduledlLin = (LinearLayout) convertView.findViewById(R.id.scheduled_rel);
            mViewHolder.scheduledtText = (TextView) convertView.findViewById(R.id.scheduled);
            mViewHolder.rightDivider = convertView.findViewById(R.id.food_view_right);
            mViewHolder.menuLin = (LinearLayout) convertView.findViewById(R.id.menu_rel);
            mViewHolder.menuText = (TextView) convertView.findViewById(R.id.menu);
            mViewHolder.shopStatusLin = (LinearLayout) convertView.findViewById(R.id.shop_status_lin);
            mViewHolder.shopStatusText = (TextView) convertView.findViewById(R.id.shop_status);
            mViewHolder.shopStatusHelpOne = (TextView) convertView.findViewById(R.id.shop_status_one);
            mViewHolder.shopStatusHelpTwo = (TextView) convertView.findViewById(R.id.shop_status_two);
            // Listeners are set only when a row is first inflated. Recycled rows keep them, which
            // is why the tags below must be refreshed on every bind.
            mViewHolder.shopRel.setOnClickListener(this);
            mViewHolder.leftImg.setOnClickListener(this);
            mViewHolder.neckRoadLin.setOnClickListener(this);
            mViewHolder.scheduledlLin.setOnClickListener(this);
            mViewHolder.menuLin.setOnClickListener(this);

            convertView.setTag(mViewHolder);
        }

        // All fields are read with opt* calls, so missing keys give "" or 0 instead of throwing.
        final JSONObject jsonObject = mArrayList.get(position);

        if (Common.getMid(mContext).equals("10")) {
            // When Common.getMid returns "10" the score is hidden with INVISIBLE, not GONE, so it
            // still takes its space in the row.
            mViewHolder.poinText.setVisibility(View.INVISIBLE);
        } else {
            mViewHolder.poinText.setVisibility(View.VISIBLE);
            // The raw "s" string is formatted by Common.getScore together with the red text colour
            // and the values 15 and 11.
            mViewHolder.poinText.setText(Common.getScore(jsonObject.optString("s"), mContext.getResources().getColor(R.color.red_text), 15, 11));
        }
        mViewHolder.nameText.setText(jsonObject.optString("n"));
        mViewHolder.typetText.setText(jsonObject.optString("t"));
        // Joins building and floor with a space, e.g. bn "A" and f "3F" give "A 3F". If both keys
        // are missing only the space remains.
        mViewHolder.floorText.setText(jsonObject.optString("bn") + " " + jsonObject.optString("f"));

        int vip = jsonObject.optInt("vip"); //翼点卡 1,不是 0
        int hg = jsonObject.optInt("hg"); //团购 1,没有 0
        int hp = jsonObject.optInt("hp"); //优惠 1,没有 0


        // Each badge shows only for the exact value 1. optInt returns 0 for a missing key, so the
        // badge is hidden.
        mViewHolder.cardImg.setVisibility(vip == 1?View.VISIBLE:View.GONE);
        mViewHolder.grouponImg.setVisibility(hg == 1?View.VISIBLE:View.GONE);
        mViewHolder.promotionImg.setVisibility(hp == 1?View.VISIBLE:View.GONE);
        // The VIP icon depends on "st" being 2, separately from the "vip" card flag above.
        mViewHolder.vipImg.setVisibility(jsonObject.optInt("st") == 2?View.VISIBLE:View.GONE);

        //如果商户显示 取号，预订，菜单
        if (jsonObject.optInt("hq") == 1 || jsonObject.optInt("hb") == 1 || jsonObject.optInt("hm") == 1) {
            // The button bar shows when at least one of hq, hb or hm is 1. Each button and its
            // divider then follow their own flag.
            mViewHolder.allBtnLin.setVisibility(View.VISIBLE);
            mViewHolder.neckRoadLin.setVisibility(jsonObject.optInt("hq") == 1?View.VISIBLE:View.GONE);
            mViewHolder.leftDivider.setVisibility(jsonObject.optInt("hq") == 1?View.VISIBLE:View.GONE);
            mViewHolder.scheduledlLin.setVisibility(jsonObject.optInt("hb") == 1?View.VISIBLE:View.GONE);
            mViewHolder.rightDivider.setVisibility(jsonObject.optInt("hb") == 1?View.VISIBLE:View.GONE);
            mViewHolder.menuLin.setVisibility(jsonObject.optInt("hm") == 1?View.VISIBLE:View.GONE);
            // This runs after the hb line, so rightDivider ends up visible exactly when hm is 1,
            // whatever hb is.
            mViewHolder.rightDivider.setVisibility(jsonObject.optInt("hm") == 1?View.VISIBLE:View.GONE);

            // The three buttons share the same JSONObject as their tag, and onClick reads "id" and
            // "n" from it. Tags are set only in this branch, but in the other branch the bar is
            // hidden, so stale tags cannot be tapped.
            mViewHolder.neckRoadLin.setTag(jsonObject);
            mViewHolder.scheduledlLin.setTag(jsonObject);
            mViewHolder.menuLin.setTag(jsonObject);
        } else {
            mViewHolder.allBtnLin.setVisibility(View.GONE);
        }
        //是否显示状态文字
       if ( jsonObject.optInt("hq") != 1  || jsonObject.optString("stsd") == null || TextUtils.isEmpty(jsonObject.optString("stsd"))) {
           // The status line is hidden unless hq is 1 and "stsd" is non-empty.
           mViewHolder.shopStatusLin.setVisibility(View.GONE);
       } else {
           mViewHolder.shopStatusText.setText(jsonObject.optString("stsd"));
           mViewHolder.shopStatusLin.setVisibility(View.VISIBLE);
           // The two helper texts copy the visibility just set on the booking and menu buttons, so
           // they appear or vanish together with those buttons.
           mViewHolder.shopStatusHelpOne.setVisibility(mViewHolder.scheduledlLin.getVisibility());
           mViewHolder.shopStatusHelpTwo.setVisibility(mViewHolder.menuLin.getVisibility());
       }

        // Reset on every bind so a recycled row opens the shop now shown, not the one it showed
        // before.
        mViewHolder.shopRel.setTag(jsonObject);
        // The logo tag is the URL string, which onClick passes to viewPhotos.
        mViewHolder.leftImg.setTag(jsonObject.optString("logo"));
        // The download goes through the shared ImageLoader into the NetworkImageView, using 200
        // and 200 as the requested size.
        DownImage
                .getInstance(mContext)
                .batchDownloadImg(
                        mImageLoader,
                        mViewHolder.leftImg,
                        jsonObject.optString("logo"), 200, 200);

        return convertView;
    }

    /**
     * Caches the lookups done at inflation so rebinding a recycled row avoids findViewById.
     * tagLin, neckRoadText, scheduledtText and menuText are looked up but not set in getView.
     */
    private class ViewHolder {
        RelativeLayout shopRel;
        NetworkImageView leftImg;
        ImageView vipImg;
        TextView nameText;
        TextView poinText;
        TextView typetText;

        TextView floorText;

        ImageView cardImg;// 卡图标
        ImageView grouponImg;// 团购图标
        ImageView promotionImg;// 优惠图标
        LinearLayout tagLin;// 标签父布局
        LinearLayout allBtnLin; //商户功能所有按钮父控件

        LinearLayout neckRoadLin; //排队
        TextView neckRoadText;
        View leftDivider;

        LinearLayout scheduledlLin; //预订
        TextView scheduledtText;
        View rightDivider;

        LinearLayout menuLin;//菜单
        TextView menuText;

        LinearLayout shopStatusLin; //商户状态
        TextView shopStatusText;
        TextView shopStatusHelpOne;
        TextView shopStatusHelpTwo;
    }


    @Override
    public void onClick(View v) {
        Intent intent = null;
        //商户点击事件
        if (v.getId() == R.id.shop_rel) {
            // A row without a tag does nothing. With a tag, the JSONObject is rebuilt from its
            // text, so it is a parsed copy of the row data.
            if (v.getTag() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(v.getTag().toString());
                    intent = new Intent(mContext, ShopDetailsActivityV5.class);
                    intent.putExtra("sid", jsonObject.optInt("id"));
                    intent.putExtra("hq", jsonObject.optInt("hq"));
                    intent.putExtra("hb", jsonObject.optInt("hb"));
                    intent.putExtra("hm", jsonObject.optInt("hm"));
                    // The shop's id and its hq, hb, hm and stsd values are passed on so the
                    // details screen gets the same flags this row used.
                    intent.putExtra("stsd", jsonObject.optString("stsd"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((Activity) mContext).startActivityForResult(intent, ShopDetailsActivityV5.RESET_FOLLOW);
            }
        }

        //logo点击事件
        else if(v.getId() == R.id.img){
            // Logs a ShowBigPicAdd user action with the host activity's class name before opening
            // the image viewer.
            Common.uploadBehavior(mContext, UserActions.UserActionEnum.ShowBigPicAdd,
                    ((Activity) mContext).getLocalClassName());
            // v.getTag() here is the logo URL string set in getView, not a JSONObject.
            DownImage.getInstance(mContext).viewPhotos(v.getTag());
        }

        //预订点击事件进入预订页面
        else if (v.getId() == R.id.scheduled_rel) {
            if (v.getTag() != null) {
                try {
                    // Opens the booking screen with the shop id and name taken from the tagged row
                    // object.
                    JSONObject jsonObject = new JSONObject(v.getTag().toString());
                    Intent intent1 = new Intent(mContext, FoodScheduledActivity.class);
                    intent1.putExtra("sid",jsonObject.optInt("id"));
                    intent1.putExtra("shopName",jsonObject.optString("n"));
                    ((Activity) mContext).startActivity(intent1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        //排队点击事件进入排队页面
        else if(v.getId() == R.id.neck_road_rel){
            if (v.getTag() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(v.getTag().toString());
                    Intent intent1 = new Intent(mContext, NewWebViewActivity.class);
                    // Builds the queue page URL from Constant.APP_LAPP_URL, e.g. id 57 gives
                    // APP_LAPP_URL + "Food/LineUp?shopid=57". optInt gives 0 if "id" is missing.
                    String url = Constant.APP_LAPP_URL + "Food/LineUp?shopid="+jsonObject.optInt("id");
                    intent1.putExtra("url", url);
                    ((Activity) mContext).startActivity(intent1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        //菜单点击事件进入菜单页面
        else if(v.getId() == R.id.menu_rel){
            if(v.getTag() != null){
                try {
                    // Same pattern as booking: the shop id and name are sent to
                    // FoodMenuActivityV2.
                    JSONObject jsonObject = new JSONObject(v.getTag().toString());
                    Intent intent1 = new Intent(mContext, FoodMenuActivityV2.class);
                    intent1.putExtra("sid",jsonObject.optInt("id"));
                    intent1.putExtra("shopName",jsonObject.optString("n"));
                    ((Activity) mContext).startActivity(intent1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
