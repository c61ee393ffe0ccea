/*
 * Shows one movie's details for a shop and film pair, identified by the "sid" and "fid" intent
 * extras, and lets the user book, comment, like, share or open the indoor map. onCreate reads the
 * extras, binds views, wires clicks, then calls getData, which posts both ids and fills the
 * poster, metadata, floor label, share data and newest comment from the JSON reply. Fields filled
 * there (movieName, posterUrl, share texts, cinema and floor data, isBooking) are read later by
 * the click handlers, so those actions carry real values only after a load succeeds.
 * onActivityResult reloads after the comment screens and passes a close-all result back after
 * booking.
 */
package com.garravio.brinotra.movie;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.comment.CommentActivityV2;
import com.garravio.brinotra.comment.CommentFallActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.groupon.GrouponDetailsActivity;
import com.garravio.brinotra.map.MapActivity;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.shop.ShopVipCardActivity;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.MallNavUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener for the header and the action views; onClick tells them
 * apart by view id.
 */
public class MovieDetailsActivityV3 extends SNSActivity implements OnClickListener{

	private Header mHeader;
	private LoadingView loadingpage;
	private LinearLayout introductionLayout,commentLayout,commonLike,salesLayout,commentToList;
	private ImageView poster,commentPhoto;
	private TextView commentUsername,commentPostdate,commentTxtScore,commentContent,commentCount;
	private TextView type,duration,release,director,starring,language,score,booking,floor,introduction,commonLikeText;
	private RatingBar commentLevel;
	private ImageButton comment,like,forward;
	
	/**
	 * Computed once in getPosterSize and reused when downloading the poster, so the image is
	 * requested at its display size.
	 */
	private float posterW=0,posterH=0;
	/**
	 * Taken from the server's "l" field in getData and flipped by likeMovie; decides whether the
	 * next like click sends +1 or -1.
	 */
	private boolean hasLiked = false;
	
	/**
	 * Share texts and URLs from the reply keys "sr", "wr", "wu" and "au"; they stay null until
	 * getData succeeds and are passed as-is to share.
	 */
	private String sr, wr, shareUrl,QQUrl;
	
	private String movieName, posterUrl, mIntroduction,cinemaName,fn,floorId;
	/**
	 * Default to -1 when the intent lacks the extra; both are sent as string request parameters.
	 */
	private int sid,fid;
	private String day,shopName;
	/**
	 * Read from "ib"; picks the booking button label and is forwarded to the booking screen.
	 */
	private boolean isBooking;
	
	private Context mContext ;
	
	/**
	 * Overwritten in onCreate by getStringExtra, which yields null when the extra is absent; the
	 * booking handler uses TextUtils.isEmpty, which treats null and "" alike.
	 */
	private String pr="";
	/**
	 * Shared by the sale-row click listeners; each click reassigns it before starting the
	 * activity.
	 */
	private Intent intent = null;
	/**
	 * Scratch values for getCardAndPromotions; model is reassigned for each array element while
	 * rows are built.
	 */
	private JSONObject model = null;
	private String strCard,strPromotion,strGroup;
	private JSONArray arrPromotion,arrGroup;
	/**
	 * Result code set on this activity once the server accepts a like, so the caller can update
	 * its list.
	 */
	public static final int MOVIE_DETAILS = 5; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Application context, used for behavior uploads so they do not hold the activity.
		mContext = this.getApplicationContext();
		setContentView(R.layout.movie_details_v3);

		sid = getIntent().getIntExtra("sid", -1);
		fid = getIntent().getIntExtra("fid", -1);
		day= getIntent().getStringExtra("day");
		pr=getIntent().getStringExtra("pr");
		Common.println("detail pr == "+pr);

		
		// Order matters: setListener and getData both dereference views that getViews looks up.
		getViews();
		
		setListener();
		getData();
	};
	
	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		
		introductionLayout = (LinearLayout) findViewById(R.id.introduction_layout);
		
		
		commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
		
		commonLike = (LinearLayout) findViewById(R.id.common_like);
		
		salesLayout = (LinearLayout) findViewById(R.id.sales_layout);

		commentPhoto  = (ImageView) findViewById(R.id.comment_photo_v2);
		commentToList = (LinearLayout) findViewById(R.id.comment_tolist_v2);
		
		poster = (ImageView) findViewById(R.id.movie_img_head);

		commentUsername = (TextView) findViewById(R.id.comment_username_v2);
		commentPostdate = (TextView) findViewById(R.id.comment_postdate_v2);
		commentTxtScore = (TextView) findViewById(R.id.comment_txtscore_v2);
		commentContent  = (TextView) findViewById(R.id.comment_content_v2);
		
		commentCount    = (TextView) findViewById(R.id.comment_count_v2);
		
		
		commentLevel = (RatingBar) findViewById(R.id.comment_level);
		type  = (TextView) findViewById(R.id.movie_type);
		duration  = (TextView) findViewById(R.id.movie_duration);
		release   = (TextView) findViewById(R.id.movie_release);
		director  = (TextView) findViewById(R.id.movie_director);
		starring  = (TextView) findViewById(R.id.movie_starring);
		language  = (TextView) findViewById(R.id.movie_language);
		score     = (TextView) findViewById(R.id.movie_score);
		booking   = (TextView) findViewById(R.id.movie_booking);
		floor     = (TextView) findViewById(R.id.movie_floor);
		introduction = (TextView) findViewById(R.id.movie_introduction);
		commonLikeText = (TextView) findViewById(R.id.common_like_text);
		comment   = (ImageButton) findViewById(R.id.movie_comment);
		like      = (ImageButton) findViewById(R.id.movie_like);
		forward   = (ImageButton) findViewById(R.id.movie_forward);

		loadingpage = (LoadingView) findViewById(R.id.loadingpage);
		loadingpage.setOnLoadFailClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The failed-load retry simply repeats the full details request.
				getData();
			}
		});

		// Must run after poster is found, because it replaces the poster's layout params.
		getPosterSize();
	}
	
	private void setListener() {
		mHeader.setLeftClickListener(this);
		poster.setOnClickListener(this);
		
		booking.setOnClickListener(this);
		floor.setOnClickListener(this);
		comment.setOnClickListener(this);
		like.setOnClickListener(this);
		forward.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		int ID = v.getId();
		// The header's left click reaches this method; its view is matched by the id new_back.
		if (ID == R.id.new_back) {
			finish();

		} else if(ID == R.id.movie_img_head){
			Common.uploadBehavior(mContext, UserActions.UserActionEnum.ShowBigPicAdd, this.getLocalClassName());
			DownImage.getInstance(this).viewPhotos(posterUrl);
		}else if(ID ==R.id.movie_booking){
			// Booking requires login; when isLogin is false this branch does nothing further.
			if (UserUtil.isLogin(MovieDetailsActivityV3.this)) {
				// Booking data travels as one JSON string under "data"; cinemaName, movieName and
				// day may be null if details have not loaded.
				Intent intent = new Intent(MovieDetailsActivityV3.this,MovieSubprimeListMainActivity.class);
				JSONObject json = new JSONObject();
				try {
					json.put("name", movieName);
					json.put("fid", fid);
					json.put("sid", sid);
					json.put("cinemaName", cinemaName);
					json.put("day", day);
					json.put("isBooking", isBooking);
					
					// "pr" is added only when non-empty, so a null or "" extra is left out of the
					// payload.
					if (!TextUtils.isEmpty(pr)) {
						json.put("pr", pr);
					}
					
					String jStr = json.toString();
					intent.putExtra("data", jStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Request code 3333 makes onActivityResult set CLOSE_ALL as this screen's result.
				startActivityForResult(intent, 3333);
			}
		}else if(ID == R.id.movie_floor) {
			new MallNavUtil().getMallNav(this, new MallNavUtil.MallNavListener() {
				@Override
				public void getResult(int result) {
					// A result of 1 opens the map with the floor data read in getData; any other
					// value shows the no-indoor-location toast.
					if(result == 1) {
						Intent intent = new Intent(MovieDetailsActivityV3.this,MapActivity.class);
						intent.putExtra("sid", sid);
						intent.putExtra("floorname", fn);
						intent.putExtra("floor", floorId);
						intent.putExtra("strShopName", shopName);
						startActivity(intent);
					} else {
						Toast.makeText(MovieDetailsActivityV3.this, getResources().getString(R.string.movie_list_activity_v3_not_provide_indoor_location), Toast.LENGTH_LONG).show();
					}
				}
			});

		}else if(ID == R.id.movie_comment){
			// Writing a comment needs login; request code 10000 reloads details when the comment
			// screen returns.
			if (UserUtil.isLogin(this)) {
				Intent intent = new Intent(MovieDetailsActivityV3.this,CommentActivityV2.class);
				intent.putExtra("sid", sid);
				intent.putExtra("fid", fid);
				intent.putExtra("shopName", movieName);
				intent.putExtra("tag", 2);
				startActivityForResult(intent, 10000);
			}

		}else if(ID == R.id.comment_layout){
			/** 查看评论不用登录 **/
				Intent intent = new Intent(MovieDetailsActivityV3.this,CommentFallActivity.class);
				// The comment list receives the film id under "rid", while the compose screen gets
				// it as "fid"; both use tag 2 and request code 10000.
				intent.putExtra("rid", fid);
				intent.putExtra("tag", 2);
				intent.putExtra("shopName", movieName);
				startActivityForResult(intent, 10000);

		}else if(ID == R.id.movie_like){
			if (UserUtil.isLogin(this)) {
				Common.uploadBehavior(mContext, UserActions.UserActionEnum.MovieLike, this.getLocalClassName());
				
				likeMovie();
			}
		}else if(ID == R.id.movie_forward){
			if (UserUtil.isLogin(this)) {
				Common.uploadBehavior(mContext, UserActions.UserActionEnum.MovieShared, this.getLocalClassName());
				
				// fid is converted to a string for share; the texts and URLs are whatever getData
				// last stored, possibly null.
				share(sr, wr, shareUrl, QQUrl, SNSUtil.MOVIE, fid+"", movieName, UserActions.UserActionEnum.MovieShared);
			}
		}
	}
	
	private void getPosterSize() {

		// Poster width is screen width over 3.5 and height keeps a 180:270 (2:3) ratio; for a 1080
		// px screen, 1080/3.5 = 308.57 and 308.57*270/180 = 462.86, set as 308 x 462 after int
		// casts.
		posterW = (float) (Common.getWidth(this) / 3.5);
		posterH = posterW * 270 / 180;

		// Uses LinearLayout.LayoutParams, which fits only while the poster's parent is a
		// LinearLayout.
		poster.setLayoutParams(new LinearLayout.LayoutParams((int)posterW,(int)posterH));
	}
	
	private void getData() {
		String url = Constant.GET_MOVIE_DETAILSV2; 
		loadingpage.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", "" + sid);
		map.put("fid", "" + fid);
		// Network errors stop the loading state so the retry option can be used.
		WebAPI.getInstance(this).requestPost(url, map, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The loading view is hidden as soon as any reply arrives, before it is parsed.
				loadingpage.setVisibility(View.GONE);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A value of 1 means the reply passed CheckCallback's checks; other values
					// route to the message branch below.
					int m = CheckCallback.checkHttpResult(MovieDetailsActivityV3.this, jsonObject);
					if (m == 1) {
						// getString throws JSONException if "l" is missing, which skips the whole
						// rest of the update; only the exact text "true" counts as liked.
						hasLiked = jsonObject.getString("l").equals("true");
						if (hasLiked) {
							like.setImageResource(R.drawable.ic_bottom_like_pressed);
						} else {
							like.setImageResource(R.drawable.btn_like_style);
						}
						
						sr = jsonObject.optString("sr");
						wr = jsonObject.optString("wr");
						shareUrl = jsonObject.optString("wu");
						QQUrl = jsonObject.optString("au");
						
						isBooking = jsonObject.optBoolean("ib");
						if (isBooking) {
							booking.setText(getResources().getString(R.string.movie_list_activity_v3_choose_seat_pay_ticket));
						}else{
							booking.setText(getResources().getString(R.string.movie_list_activity_v3_look_movie));
						}
						
						// "ds" carries the cinema name ("n"), floor name ("fn") and floor id
						// ("fid"); the cinema name doubles as the shop name for the map.
						JSONObject floorJSON = jsonObject.optJSONObject("ds");
						cinemaName = floorJSON.optString("n");
						shopName = cinemaName;
						fn = floorJSON.optString("fn");
						floorId=floorJSON.optString("fid");
						// Floor label is cinema name, then floor name, then a resource suffix,
						// joined without separators.
						String mFloor = cinemaName + fn+getResources().getString(R.string.movie_list_activity_v3_build);
						floor.setText(mFloor);
						
						
						JSONObject posterJSON = jsonObject.optJSONObject("dm");
						
						movieName = posterJSON.optString("n");
						String mType = posterJSON.optString("t");
						String mDuration = posterJSON.optString("mm");
						String mRelease = posterJSON.optString("pr");
						String mDirector = posterJSON.optString("d");
						String mStar = posterJSON.optString("a");
						String mScore = posterJSON.optString("s");
						String mLanguage = posterJSON.optString("l");
						String mCount = posterJSON.optString("c");
						posterUrl = posterJSON.optString("p");
						
						mIntroduction = posterJSON.optString("md");
						Spanned s11 = Common.getScore(mScore, getResources().getColor(R.color.red_text), 14, 10);
						
						mHeader.setHeaderText(movieName);
						score.setText(s11);
						director.setText(mDirector);
						starring.setText(mStar);
						type.setText(mType);
						duration.setText(mDuration + getResources().getString(R.string.movie_list_activity_v3_minutes));
						release.setText(mRelease);
						language.setText(mLanguage);
						
						// optString returns "" for a missing "md", so an absent introduction also
						// hides this section.
						if(mIntroduction.equals("")){
							introductionLayout.setVisibility(View.GONE);
						}
						
						introduction.setLineSpacing(1.5f, 1.5f);
						introduction.setText(mIntroduction);
						// Poster is fetched at the width and height computed in getPosterSize.
						DownImage.getInstance(MovieDetailsActivityV3.this).singleDownloadImg(poster, posterUrl, (int) posterW, (int) posterH);
						
						JSONObject commentJSON = jsonObject.optJSONObject("dc");
						Common.println(":::::::::::::::::::::::::::::::::::commentJSON"+commentJSON);
						// Comment section is hidden when "dc" is absent, JSON null, or an empty
						// object; otherwise the newest comment is shown.
						if(commentJSON == null || TextUtils.isEmpty(commentJSON.toString()) || commentJSON.toString().equals("null") || commentJSON.toString().equals("{}")){
							commentLayout.setVisibility(View.GONE);
						}else{
							commentLayout.setVisibility(View.VISIBLE);

							commentUsername.setText(commentJSON.getString("nn").toString());
						
							/** 评分为10分制，星级按一半显示 **/
							if(commentJSON.getString("s") != null && !commentJSON.getString("s").equals("")){
								// For example, a score of "8" gives 8/2 = 4.0 stars.
								commentLevel.setRating(Float.parseFloat(commentJSON.getString("s"))/ 2);
								commentLevel.setVisibility(View.VISIBLE);
							}else{
								commentLevel.setVisibility(View.INVISIBLE);
							}
								
							
							// Creation time "ct" is reformatted to yyyy-MM-dd by
							// Common.formatDateTime.
							commentPostdate.setText(Common.formatDateTime(commentJSON.getString("ct").toString(), "yyyy-MM-dd"));
							commentContent.setText(commentJSON.getString("cc").toString());
						
							// Text score shows the parsed float, so "8" displays as "8.0"; an
							// empty score leaves the previous text in place.
							if (!TextUtils.isEmpty(commentJSON.getString("s"))) {
								commentTxtScore.setText(Float.parseFloat(commentJSON.getString("s"))+"");
							}
							String cp = commentJSON.getString("cp").toString();
							if (cp == null || "".equals(cp)) {
								commentPhoto.setVisibility(View.GONE);
							} else {
								commentPhoto.setVisibility(View.VISIBLE);
								// Cuts at the last comma: "a,b" becomes "a" and "a,b,c" becomes
								// "a,b"; a single URL without a comma is used whole.
								if (cp.contains(",")) {
									cp=cp.substring(0, cp.lastIndexOf(","));
								}
								Common.println("cp === "+cp);
								// Comment photo is requested at a fixed 200 x 200.
								DownImage.getInstance(MovieDetailsActivityV3.this).singleDownloadImg(commentPhoto, cp, 200, 200);
							}
							// The total count comes from "c" in the movie object, not from the
							// comment object.
							if(mCount != null && !mCount.equals("")){
								commentCount.setVisibility(View.VISIBLE);
								commentCount.setText(getResources().getString(R.string.movie_list_activity_v3_total_number)+mCount+getResources().getString(R.string.movie_list_activity_v3_good_comments));
							}
						}
					}else{
						// On a rejected reply the server message from CheckCallback is handed to
						// loadingpage.
						loadingpage.setMessage(CheckCallback.getMessage(MovieDetailsActivityV3.this, jsonObject));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loadingpage.setShowLoading(false);
			}
			
		});
	}
	
	/**
	 * Posts only sid and, when "m" is 1, appends rows to salesLayout: one VIP card row if "v" is
	 * non-empty and not the text "null", then one row per group ("g") and per promotion ("p")
	 * entry. Rows are added without clearing, so each call appends another set.
	 */
	public void getCardAndPromotions(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", "" + sid);
		WebAPI.getInstance(this).requestPost(Constant.GET_SHOPCARDANDPROMOTIONS_V2, map, new Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				try {
					
					JSONObject json = new JSONObject(response);
					
					// getInt throws if "m" is missing, which lands in the catch and adds no rows.
					boolean m = json.getInt("m") == 1 ? true : false;
					if (m) {
						strCard = json.optString("v");
						arrGroup = json.optJSONArray("g");
						arrPromotion = json.optJSONArray("p");
						
						//专享
						if(strCard == null || "".equals(strCard) || "null".equals(strCard)){
							
						}else{
							// The sales section is made visible here, inside the card branch.
							salesLayout.setVisibility(View.VISIBLE);
							View item = LayoutInflater.from(MovieDetailsActivityV3.this).inflate(R.layout.movie_details_sale_item, null);
							TextView movieItemContent = (TextView) item.findViewById(R.id.movie_item_content);
							movieItemContent.setVisibility(View.VISIBLE);
							movieItemContent.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									intent = new Intent(MovieDetailsActivityV3.this, ShopVipCardActivity.class);
								    intent.putExtra("sid", sid);
								    startActivity(intent);
								}
							});
							salesLayout.addView(item);
						}

						//团购
						if(arrGroup!=null && arrGroup.length()>0){
							for (int i = 0; i < arrGroup.length(); i++) {
								model = arrGroup.getJSONObject(i);
								strGroup = model.getString("n");
								View item = LayoutInflater.from(MovieDetailsActivityV3.this).inflate(R.layout.movie_details_sale_item, null);
								TextView movieItemContent = (TextView) item.findViewById(R.id.movie_item_content);
								movieItemContent.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_grouppurchase), null, getResources().getDrawable(R.drawable.right_gray_style), null);
								movieItemContent.setText(strGroup);
								// The entry id is kept as the view tag; optInt yields 0 when "id"
								// is missing, and the listener reads it back with parseInt.
								movieItemContent.setTag(model.optInt("id"));
								movieItemContent.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// ReleaseConfig picks the older or newer group-buy screen;
										// both receive the same "gid" extra.
										if (ReleaseConfig.isOldGroupon(MovieDetailsActivityV3.this)) {
											intent = new Intent(MovieDetailsActivityV3.this, DetailsActivity_v2.class);
										}else {
											intent = new Intent(MovieDetailsActivityV3.this, GrouponDetailsActivity.class);
										}
									    intent.putExtra("gid",Integer.parseInt(v.getTag().toString()));
									    startActivity(intent);
									}
								});
								salesLayout.addView(item);
							}
						
						}
						
						//优惠
						if(arrPromotion!=null && arrPromotion.length()>0){
							for (int i = 0; i < arrPromotion.length() ; i++) {
								model = arrPromotion.getJSONObject(i);
								strPromotion = model.getString("n");
								View item = LayoutInflater.from(MovieDetailsActivityV3.this).inflate(R.layout.movie_details_sale_item, null);
								TextView movieItemContent = (TextView) item.findViewById(R.id.movie_item_content);
								movieItemContent.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_promotion), null, getResources().getDrawable(R.drawable.right_gray_style), null);
								movieItemContent.setText(strPromotion);
								movieItemContent.setTag(model.optInt("id"));
								movieItemContent.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										intent = new Intent(MovieDetailsActivityV3.this, PreferentialDetailsActivityV3.class);
									    // Promotion rows pass their tag id as "pid" to the
									    // promotion details screen.
									    intent.putExtra("pid",Integer.parseInt(v.getTag().toString()));
									    startActivity(intent);
									}
								});
								salesLayout.addView(item);
							}
						}
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
			
		});
			
	}
	
	/**
	 * Updates the UI before the server answers: shows a floating "+1" or "-1" with an animation,
	 * swaps the icon, posts the change, then flips hasLiked at the end without waiting for the
	 * reply.
	 */
	private void likeMovie() {
		// The label shows the action about to happen: not yet liked gives "+1", already liked
		// gives "-1".
		commonLikeText.setText(hasLiked ? "-1" : "+1");
		Animation animation = AnimationUtils.loadAnimation(this,R.anim.like_downtoup_alpha);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The floating label is visible only while the animation runs and is hidden again
				// when it ends.
				commonLike.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				commonLike.setVisibility(View.GONE);
			}
		});
		commonLike.startAnimation(animation);
		if (!hasLiked) {
			like.setImageResource(R.drawable.ic_bottom_like_pressed);
		} else {
			like.setImageResource(R.drawable.btn_like_style);
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("fid", "" + fid);
		// "t" is "1" to add a like and "-1" to remove one, read before hasLiked is flipped below.
		map.put("t", hasLiked ? "-1" : "1");
		WebAPI.getInstance(this).requestPost(Constant.ADD_LIKE_COUNT, map, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							boolean m = jsonObject.getInt("m") == 1 ? true: false;
							
							if (m) {
								Intent intent = new Intent();
								intent.putExtra("fid", fid);
								// Runs after the flip, so it reports the new state: starting from
								// false, "t" is sent as 1, hasLiked becomes true, and "like" is
								// true.
								intent.putExtra("like", hasLiked);
								MovieDetailsActivityV3.this.setResult(MOVIE_DETAILS, intent);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		/** 本地状态先切换，不等待请求结果 **/
		hasLiked = !hasLiked;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("MovieDetailsActivity:resultCode:" + resultCode);
		// Only requestCode is examined; resultCode is just logged.
		switch (requestCode) {
		case 10000:
			// Both comment screens use 10000, so returning from either reloads the details to show
			// new comments.
			getData();
			break;
		case 3333:
			// After booking returns, this screen hands MovieListActivityV3's CLOSE_ALL code to its
			// own caller.
			setResult(MovieListActivityV3.CLOSE_ALL);
			break;
		default:
			break;
		}
	}
}
