/*
 * Shows one promotion, chosen by the "pid" intent extra, and lets the user claim its coupons.
 * getActivitiesInfo posts the pid, and setActivitiesInfo fills the name, time, address,
 * description (plain text or rich HTML), image, coupon rows and share data. setActivitiesInfo also
 * stores slArray, isneedpwd and the share strings, which the click handlers read later, so taps
 * before the first successful response see empty values. Tapping an enabled coupon row calls
 * joinPromotion, first asking for a password when required. A successful claim opens the claimed
 * coupon's details and closes this screen.
 */
package com.garravio.brinotra.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.map.MapActivity;
import com.garravio.brinotra.preferential.PreferentialShopListActivity;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.preferential.MyPreferentialDetailsActivityV3;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.RichWebViewUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.TicketList;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	优惠活动详情
 */
public class ActivitiesDetailsActivityV4  extends SNSActivity implements View.OnClickListener{
	/**
	 * Printed once from onCreate so each launch of this screen is marked in the log.
	 */
	private static final String TAG = "======== ActivitiesDetailsActivityV4 ========\n";
	private Header header;
	/**活动ID*/
	public int pid = 0;
	/**图片*/
	public ImageView img;
	private LoadingDialog mDialog;
	/**名称*/
	public TextView name;
	/**时间*/
	public TextView time;
	/**去这家店*/
	public TextView gotoShop;
	/**地址*/
	public TextView address;
	/**活动详细内容*/
	public TextView info;
	String url;
	private Spanned mSpanned = null;
	public LoadingView mLoadingView;
	/**
	 * Refreshed from "isneedpwd" on every successful detail load and read by the coupon click
	 * handler to decide whether a password dialog comes first; it is null until a load succeeds.
	 */
	private Boolean isneedpwd;
	/**
	 * Only assigned from the password dialog and never cleared; joinPromotion sends it
	 * DES-encrypted through Common.encryptDES whenever it is non-empty.
	 */
	private String pwd;
	private LinearLayout ticketLayout;
	private LinearLayout gotoShopLayout,webviewLayout;
	private ImageView expiredIcon;
	/**
	 * Shop list from the "sl" key; its length picks the gotoShop text and which screen a gotoShop
	 * or address tap opens.
	 */
	private JSONArray slArray;
	/**分享内容*/
	private String sina,weixin,weixinUrl,QQUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_details_v4);
		Common.println(TAG);
		pid = getIntent().getIntExtra("pid",0);
		// Views must be looked up before listeners are attached and before the request whose
		// callbacks write into them.
		getViews();
        setOnClickListener();
        getActivitiesInfo();
	}

	@Override
	protected void onRestart() {
		// Fetches the detail again each time the activity restarts after being stopped, so the
		// coupon rows are rebuilt from current server data.
		getActivitiesInfo();
		super.onRestart();
	}
	
	/**
	 * 初始化控件
	 */
	protected void getViews(){
		mLoadingView = (LoadingView)findViewById(R.id.loadingpage);
		name=(TextView)findViewById(R.id.name);
		time=(TextView)findViewById(R.id.time);
		gotoShop=(TextView)findViewById(R.id.goto_shop);
		address=(TextView)findViewById(R.id.address);
		info=(TextView)findViewById(R.id.info);
		ticketLayout = (LinearLayout)findViewById(R.id.ticket_layout);
		gotoShopLayout = (LinearLayout)findViewById(R.id.goto_shop_layout);
		webviewLayout = (LinearLayout)findViewById(R.id.webview_layout);
		expiredIcon = (ImageView)findViewById(R.id.icon_expired);
		header=(Header)findViewById(R.id.header);
		img = (ImageView)findViewById(R.id.img);
		header.setHeaderText(getResources().getString(R.string.activities_details_header_text));
		header.setRightText(R.string.activities_details_v4_share);
		// Tapping the failure state simply repeats the same detail request with the current pid.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivitiesInfo();
			}
		});
	}
	
	/**
	 * 监听器
	 */
	private void setOnClickListener(){
		header.setLeftClickListener(this);
		header.setRightClickListener(this);
		img.setOnClickListener(this);
		gotoShop.setOnClickListener(this);
		address.setOnClickListener(this);
	}
	
	
	/**
	     * 参加活动
	     */
		private void joinPromotion(int ctid) {
			// Without a login it returns before any dialog or request is made.
			if (!UserUtil.isLogin(this)) {
				return;
			}
			// A new dialog is made on every claim; both the error listener and setJoinPromotion
			// close this same instance.
			mDialog = new LoadingDialog();
			mDialog.progressDialogShow(this, getResources().getString(R.string.activities_details_v4_processing));
			Map<String, String> map = new HashMap<String, String>();
			map.put("pid", pid + "");
			map.put("ctid", ctid + "");
			// The password is added only when one was typed; otherwise the request carries just
			// pid and ctid.
			if (!TextUtils.isEmpty(pwd))
				map.put("pwd", Common.encryptDES(pwd));
			WebAPI.getInstance(this).requestPost(Constant.GET_PROMOTION_COUPON,map,
			new Response.Listener<String>() {
				public void onResponse(String response) {
					try {
						JSONObject jObj = new JSONObject(response);
						setJoinPromotion(jObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					mDialog.progressDialogClose();
					Common.println("error:=====" + error.getMessage());

				}
			});
			
		}

		private void setJoinPromotion(JSONObject jObj) {
			mDialog.progressDialogClose();
			// Only a result of 1 is handled here; for any other value the dialog is closed and
			// nothing else happens in this method.
			int m = CheckCallback.checkHttpResult(this, jObj);
			if (m == 1) {
				Toast.makeText(this, R.string.activities_details_v4_congratulations, Toast.LENGTH_SHORT).show();
				int cid = jObj.optInt("cid");
				// The claimed coupon is always opened with ct set to 1 together with the returned
				// cid.
				int ct = 1;
				Intent intent = new Intent(ActivitiesDetailsActivityV4.this,
						MyPreferentialDetailsActivityV3.class);
				intent.putExtra("cid", cid);
				intent.putExtra("ct", ct);
				startActivity(intent);
				// Finishing means Back from the coupon details skips this screen.
				finish();
			}
		}

	
	/**
	 * 获取优惠活动信息
	 */
	protected void getActivitiesInfo(){
		// The spinner is hidden again by the error listener or by setActivitiesInfo setting the
		// view GONE.
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", pid+"");
		WebAPI.getInstance(this).requestPost(Constant.PROMOTION_DETAIL_V3,map,
		new Response.Listener<String>() {
			public void onResponse(String response) {
				try {
					JSONObject jObj = new JSONObject(response);
					setActivitiesInfo(jObj);
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				mLoadingView.setShowLoading(false);
				Common.println("error:" + error.getMessage());

			}
		});
	}
	
	/**
	 * 设置优惠活动信息
	 */
	protected void setActivitiesInfo(JSONObject jObj){
		Common.println("jObj:"+jObj);
		try {
		// Hidden before the result is checked, so it disappears on both success and server-side
		// failure.
		mLoadingView.setVisibility(View.GONE);
		int m = CheckCallback.checkHttpResult(this, jObj);
		if(m==1){
			// Expected shape: d.pd holds the detail, d.cl the coupons, d.sl the shops, d.rd the
			// share texts, and d.clogo / d.csn the logo and shop name. Any required key read with
			// getString or getJSONObject that is missing throws, and the outer catch stops filling
			// at that point.
			JSONObject json=jObj.getJSONObject("d");
			JSONObject activityJSON = json.getJSONObject("pd");
			if(activityJSON!=null){
			name.setText(activityJSON.getString("n"));
			isneedpwd = activityJSON.getBoolean("isneedpwd");
			String st = activityJSON.getString("st");
			String et = activityJSON.getString("et");
			String addr = activityJSON.getString("addr");
			// An empty value or the literal text "null" both count as no address, and the address
			// row is hidden.
			if(null!=addr&&!"".equals(addr)&&!"null".equals(addr)){
				address.setVisibility(View.VISIBLE);
				address.setText(getResources().getString(R.string.activities_details_activity_address)
					+activityJSON.getString("addr"));
			}else{
				address.setVisibility(View.GONE);
			}
			// When "pre" is 1 the shop button is hidden and the expired badge shown; a missing key
			// defaults to 0.
			int isOverdue = activityJSON.optInt("pre", 0);
			if (isOverdue == 1) {
				gotoShop.setVisibility(View.GONE);
				expiredIcon.setVisibility(View.VISIBLE);
			}
			// Both ends are formatted as yyyy.MM.dd and joined with "~" after the label, giving
			// label + "yyyy.MM.dd~yyyy.MM.dd".
			time.setText(getResources().getString(R.string.activities_details_activity_time)
					+Common.formatDateTime(st, "yyyy.MM.dd")
					+"~"+Common.formatDateTime(et, "yyyy.MM.dd"));
			
			// The choice made here is overridden by the "chtml" check below: non-empty HTML always
			// shows the web view, and empty HTML always shows the plain text, even if "c" is
			// empty.
			if (TextUtils.isEmpty(activityJSON.optString("c"))) {
				info.setVisibility(View.GONE);
				webviewLayout.setVisibility(View.VISIBLE);
			} else {
				info.setVisibility(View.VISIBLE);
				webviewLayout.setVisibility(View.GONE);
				info.setText(activityJSON.optString("c"));
			}
			String html = activityJSON.getString("chtml");
			if (TextUtils.isEmpty(html)) {
				webviewLayout.setVisibility(View.GONE);
				info.setVisibility(View.VISIBLE);
			} else {
				// Clearing first stops repeated reloads from stacking several web views in the
				// layout.
				webviewLayout.removeAllViews();
				webviewLayout.setVisibility(View.VISIBLE);
				info.setVisibility(View.GONE);
				webviewLayout.removeAllViews();
				webviewLayout.addView(RichWebViewUtil.init(this, html));
			}
			
			String strImg = activityJSON.getString("p");
			if(null!=strImg&&!"".equals(strImg)&&!"null".equals(strImg)){
			// The image URL is kept in the view tag so the full-screen viewer opened from onClick
			// can find it.
			img.setTag(activityJSON.getString("p"));
    		downLoadImg(activityJSON.getString("p"));
			}
			}
			String clogo = json.optString("clogo");
			String csn = json.optString("csn");
			JSONArray array = json.optJSONArray("cl");
			// Rows are built only for a non-empty "cl" array; otherwise the coupon section is
			// hidden.
			if(array.length()>0){
				ticketLayout.setVisibility(View.VISIBLE);
				setTicketView(array,csn, clogo);
			}else{
				ticketLayout.setVisibility(View.GONE);
			}
			slArray = json.optJSONArray("sl");
			// Example: three shops give a black pin, dark text and "3" followed by the shop-count
			// suffix; exactly one gives a blue pin and the detail label; none hides the shop
			// button.
			if(slArray.length()>1){
				Drawable drawable1 = getResources().getDrawable(R.drawable.ic_activity_details_loc_black);
				address.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
				address.setTextColor(getResources().getColor(R.color.text_333333));
				gotoShop.setText(slArray.length()+getResources().getString(R.string.activities_details_v4_applicable_shop_number));
			}else if(slArray.length()==1){
				Drawable drawable1 = getResources().getDrawable(R.drawable.ic_activity_details_loc_blue);
				address.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
				address.setTextColor(getResources().getColor(R.color.text_1195c6));
				gotoShop.setText(R.string.activities_details_v4_get_shop_datail);
			}else{
				gotoShop.setVisibility(View.GONE);
			}
			// Share strings use optString, so a missing entry becomes an empty string rather than
			// an exception.
			JSONObject rdJSON = json.getJSONObject("rd");
			sina = rdJSON.optString("sr");
			weixin = rdJSON.optString("wr");
			weixinUrl = rdJSON.optString("wu");
			QQUrl = rdJSON.optString("au");
		}else{
			mLoadingView.setMessage(CheckCallback.getMessage(this, jObj));
		 }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置优惠券样式
	 * @param array 优惠券列表
	 * @param shopName 商家名称
	 * @param logo 商家logo地址
	 */
	private void setTicketView(JSONArray array,String shopName,String logo){
		// Old rows are removed so each reload replaces the list instead of appending to it.
		ticketLayout.removeAllViews();
		try {
		for(int i=0;i<array.length();i++){
			JSONObject aObject=array.getJSONObject(i);
			aObject.optInt("cid");
			final int ctid = aObject.optInt("ctid");
			final int tt = aObject.optInt("tt");
			final int bts = aObject.optInt("bts");
			int gc = aObject.optInt("gc");
			String n=aObject.optString("n");
			String et=aObject.optString("et");
			String btn=aObject.optString("btn");
			final TicketList ticket = new TicketList(this,null);
			ticket.setShopName(shopName);
			ticket.setTicketType(tt, bts);
			ticket.setTicketName(n);
			ticket.setTicketTypeName(aObject.optString("ttn"));
			ticket.setTicketTime(Common.formatDateTime(et, "yyyy.MM.dd"));
			// A bts of 0 makes the row look disabled and grays its logo below; only a bts of 1
			// leads to a claim in the click handler.
			if(bts==0){
				ticket.setTicketClickOFF();
			}else{
				ticket.setTicketClickON();
			}
			ticket.setTicketSate(btn);
			ticket.setTicketNumberVisibility(true);
			ticket.setTicketNumber(gc+getResources().getString(R.string.activities_details_v4_members_count));
			if(logo!=null&&!"".equals(logo)&&!"null".equals(logo)){
			// Each row loads its own 60x60 logo, and the listener keeps a reference to that row so
			// the bitmap lands on the right view.
			DownImage.getInstance(this).singleDownloadImg(logo, 60, 60, new ImageLoader.ImageListener() {
				public void onErrorResponse(VolleyError error) {}
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if(null!=response.getBitmap()){
						Bitmap bitmap ;
						if(bts==0){
							bitmap = Common.convertToBlackWhite(response.getBitmap());
						}else{
							bitmap = response.getBitmap();
						}
						ticket.setShopLogo(bitmap);
					}
				}
			});
			}else{
				// Without a usable logo URL the row shows a default drawable instead.
				ticket.getShopLogo().setImageResource(R.drawable.ic_brinotra_head);
			}
			
			
			ticket.setTicketClick(new View.OnClickListener() {
				public void onClick(View v) {
					// When Common.checkMall returns 97, a login is checked before anything else
					// and the tap ends if there is none.
					if(Common.checkMall(ActivitiesDetailsActivityV4.this)==97){
						if (!UserUtil.isLogin(ActivitiesDetailsActivityV4.this))
							return;
					}
					if(bts==1){
						// A password-protected promotion asks for the password first; otherwise
						// the claim is sent at once.
						if(isneedpwd){
							final LoadingDialog dialog = new LoadingDialog();
							SystemInfoUtil.closeBoard(ActivitiesDetailsActivityV4.this);
			    	         dialog.alertEditDialogCallback(ActivitiesDetailsActivityV4.this,
			    	        		 getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_membership_card_payment_password), 
			    	        		 getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_pay_password), 
			    	        		 getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_membership_card_payment_password),
			    	        		 getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_not_set_pay_password),
			    	        		 getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_exchange),
			    	        		 getResources().getString(R.string.mall_vip_gift_exchange_details_activity_v2_cancel),
			    	        		 false, true,
			    	                 new LoadingDialog.EditCallbackListener() {
			                     public void EditCallback(int type, MyEditText editText) {
			                    	 // The behavior event is uploaded on every dialog callback,
			                    	 // including cancel.
			                    	 Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ActivityCouponAdd, ActivitiesDetailsActivityV4.this.getLocalClassName());
			                         if (type == 1) {
			     						// An empty entry keeps the dialog open and shows an error
			     						// on the field.
			     						if (TextUtils.isEmpty(editText.getText().toString())) {
											editText.setError(getResources().getString(R.string.
													mall_vip_gift_exchange_details_activity_v2_password_not_null));
											editText.requestFocus();
			     						} else {
			     							dialog.editDialogDismiss();
			     							// Stored before joinPromotion runs, because
			     							// joinPromotion reads the field rather than taking it
			     							// as a parameter.
			     							pwd=editText.getText().toString();
			     							SystemInfoUtil.closeBoard(ActivitiesDetailsActivityV4.this);
			     							joinPromotion(ctid);
			     						}
			     					} else {
			     						dialog.editDialogDismiss();
			     					}
			                     }
			                 });
						}else{
							Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ActivityCouponAdd, ActivitiesDetailsActivityV4.this.getLocalClassName());
							joinPromotion(ctid);
						}
					}
				}
			});
			
			// When Common.getMid returns "113", the member count and coupon type are hidden on
			// every row.
			if (Common.getMid(this).equals("113")) {
				ticket.setTicketNumberVisibility(false);
				ticket.setTicketTypeVisibility(false);
			}
			ticketLayout.addView(ticket);
			
		  }
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	  /**
		 * 下载图片
		 * @param imgURL
		 */
		protected void downLoadImg(String imgURL){
			// The URL passes through getURLpng2jpg before loading, and the same converted URL is
			// used for the download below.
			Common.println("downLoadImg:"+DownImage.getInstance(this).getURLpng2jpg(imgURL));
			String imgURL2=DownImage.getInstance(this).getURLpng2jpg(imgURL);
			DownImage.getInstance(this).singleDownloadImgFullByWidth(imgURL2,
					Common.getWidth(this), new ImageLoader.ImageListener() {
						public void onErrorResponse(VolleyError error) {
						}
						public void onResponse(ImageLoader.ImageContainer response,
								boolean isImmediate) {
							Bitmap resizeBmp =null;
							Bitmap bmp = response.getBitmap();
							if(bmp!=null){
								int displayWidth=Common.getWidth(ActivitiesDetailsActivityV4.this);
								int imgWidth=bmp.getWidth();
								int imgHight=bmp.getHeight();
								// Example: a 480-pixel-wide bitmap on a 1080-pixel screen is
								// scaled up through getDiaplayImg; bitmaps at least as wide as the
								// screen are shown as they are.
								if (imgWidth < displayWidth) {
									// 填充
									resizeBmp = DownImage
											.getInstance(ActivitiesDetailsActivityV4.this)
											.getDiaplayImg(bmp, displayWidth,imgWidth, imgHight);
									img.setImageBitmap(resizeBmp);
								} else {
									img.setImageBitmap(bmp);
								}
							}
						}
					});
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only the result code is checked, so any returning screen that sets 1000 triggers a
			// reload, whatever the request code.
			switch(resultCode){
			case 1000:
				getActivitiesInfo();
				break;
			}
		}

		public void onClick(View v) {
			// Back and share are told apart by the ids of the header's own views.
			if(v.getId()==R.id.new_back){
				finish();
			}else if(v.getId()==R.id.new_share){
				Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ActivityShared, ActivitiesDetailsActivityV4.this.getLocalClassName());
    			share(sina, weixin, weixinUrl,QQUrl, SNSUtil.ACTIVITY, pid+"", name.getText().toString(), UserActions.UserActionEnum.ActivityShared);
			}else if(v.getId()==R.id.img){
    			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd, ActivitiesDetailsActivityV4.this.getLocalClassName());
    			DownImage.getInstance(this).viewPhotos(img.getTag());
			}else if (v.getId()==R.id.goto_shop) {
				// Before the first successful load there is no shop list, so the tap is ignored.
				if(slArray==null)
					return;
				if(slArray.length()>1){
					Intent intent = new Intent(ActivitiesDetailsActivityV4.this,
							PreferentialShopListActivity.class);
					// The list is passed as its JSON text, made by string concatenation.
					intent.putExtra("slArray", slArray+"");
					startActivity(intent);
				}else if(slArray.length()==1){
					Intent intent = new Intent(ActivitiesDetailsActivityV4.this,
							ShopDetailsActivityV5.class);
					intent.putExtra("sid",slArray.optJSONObject(0).optInt("sid"));
					startActivity(intent);
				}
			}else if (v.getId()==R.id.address) {
				// The map opens only when there is exactly one shop, using that shop's sid, fid,
				// sn and fn values.
				if(slArray!=null&&slArray.length()==1){
					Intent intent = new Intent(ActivitiesDetailsActivityV4.this,MapActivity.class);
					JSONObject jsonObject = slArray.optJSONObject(0);
					intent.putExtra("sid", jsonObject.optInt("sid"));
					intent.putExtra("floor", jsonObject.optString("fid"));
					intent.putExtra("strShopName", jsonObject.optString("sn"));
					intent.putExtra("floorname", jsonObject.optString("fn"));
					startActivity(intent);
				}
			}
		}

}
