/*
 * Shows a list of games fetched from the server, one row per entry, with a header button that
 * opens the gift list page. onCreate sets up the header and loading view and calls getGameData,
 * which also runs on onRestart and from the loading view's retry click. A successful response
 * passes the "d" array to setGameView, which rebuilds the list. Entries with "t" of 8 become a
 * start-or-download row, depending on haveGameApp. All other entries become rows that open their
 * "u" URL in NewWebViewActivity. haveGameApp refills appList, which a start button reads at index
 * 0 when tapped.
 */
package com.garravio.brinotra.game;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallGameActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back;
	private LinearLayout prize;
	private LinearLayout gameLin;
	/**
	 * Filled by haveGameApp with the launcher activities of one package. Start buttons read entry
	 * 0 at click time.
	 */
	private ArrayList<AppInfo> appList;
	private LoadingView mLoadingView;
	private ImageLoader mImageLoader;
	/**
	 * Only label, package, activity and icon are filled in; versionCode and versionName keep their
	 * defaults.
	 */
	public class AppInfo {
		public int versionCode=0;
		public String appname="";
		public String activityname="";
		public String packagename="";
		public String versionName="";
		public Drawable appicon= null;
	}

	private final int GAME_LIST=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_game);
		gameLin= (LinearLayout) findViewById(R.id.game_lin);
		TextView ttl= (TextView) this.findViewById(R.id.text);
		ttl.setText(getResources().getString(R.string.mall_game_activity_game_or_activity));
		back=(LinearLayout)this.findViewById(R.id.new_back) ;
		prize=(LinearLayout)this.findViewById(R.id.new_share) ;
        // The gift container stays visible and clickable even when its text is hidden below.
        prize.setVisibility(View.VISIBLE);
		appList=new ArrayList<AppInfo>();
        ImageView right_img = (ImageView)this.findViewById(R.id.right_img);
        right_img.setVisibility(View.INVISIBLE);
        TextView right_text = (TextView)this.findViewById(R.id.right_text);
        right_text.setText(getResources().getString(R.string.mall_game_activity_my_gift));

		if(Common.checkMall(this)==89){
			right_text.setVisibility(View.GONE);
		}else
			right_text.setVisibility(View.VISIBLE);
		// One image loader is shared by every row's image download.
		mImageLoader = new DownImage(this).getImageLoader();
		back.setOnClickListener(this);
		prize.setOnClickListener(this);
		mLoadingView = (LoadingView) this.findViewById(R.id.loadingpage);
		// The spinner shows until a response arrives. The retry listener repeats the same request.
		mLoadingView.setShowLoading(true);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getGameData();
			}
		});
		getGameData();
	}

	private void setGameView(JSONArray jsonArray)
	{
		// Clearing first makes a reload (for example from onRestart) replace the rows instead of
		// appending to them.
		gameLin.removeAllViews();
		try {
			// Any missing key throws JSONException, which is caught at the end. Building stops at
			// that entry, and rows already added stay.
			for(int i=0;i<jsonArray.length();i++)
			{
				final JSONObject jsonObject=jsonArray.getJSONObject(i);
				// "t" is read as an int here and again as a string below, so a value of 8 is
				// passed on as "8" in gameData.
				if(jsonObject.getInt("t")==8)
				{
					final String name=jsonObject.getString("n");
					final String type=jsonObject.getString("t");
					final String id1=jsonObject.getString("id");
					View view=this.getLayoutInflater().inflate(R.layout.game_app_item, null);
					ImageView appImg=(ImageView)view.findViewById(R.id.app_img);
					TextView appName=(TextView)view.findViewById(R.id.app_name);
					Button appBt=(Button)view.findViewById(R.id.app_bt);
					// Each type-8 entry re-scans installed apps and refills appList.
					if(haveGameApp())
                    {
						appImg.setVisibility(View.VISIBLE);
						appImg.setImageDrawable(appList.get(0).appicon);
						appName.setText(name);
						appBt.setText(R.string.mall_game_activity_start);
						appBt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								ComponentName componentName = new ComponentName(appList.get(0).packagename,appList.get(0).activityname);
								intent.setComponent(componentName);
								Bundle b = new Bundle();
								// Values are joined as query-style text; for example, type 8, id
								// 12 and name Foo give
								// "gameTypeId=8&gameId=12&gameName=Foo&userToken=" followed by the
								// stored token.
								b.putString("gameData","gameTypeId="+type+"&gameId="+id1+"&gameName="+name+"&userToken="+UserData.getUserToken(MallGameActivity.this));
								intent.putExtras(b);
								startActivity(intent);
							}
						});
                    }else{
						appName.setText(name);
						appBt.setText(R.string.mall_game_activity_download);
                        appBt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Common.openUrl(MallGameActivity.this,"http://downloads.example/android/xiaogeniao.apk");
                            }
                        });
                    }
					gameLin.addView(view);
				}

				else{
					View view=this.getLayoutInflater().inflate(R.layout.mall_game_item, null);
					TextView gameName=(TextView)view.findViewById(R.id.game_name);
					TextView gameCount=(TextView)view.findViewById(R.id.game_count);
					TextView gameTime=(TextView)view.findViewById(R.id.game_time);
					NetworkImageView gameImg=(NetworkImageView)view.findViewById(R.id.game_img);

					String c=jsonObject.getString("c");
					String n=jsonObject.getString("n");
					String t=jsonObject.getString("t");
					final String u=jsonObject.getString("u");
					String gid=jsonObject.getString("id");
					final String p=jsonObject.getString("p");
					// Start and end are shown as yyyy.MM.dd joined by "~".
					String st= Common.formatDateTime(jsonObject.getString("st"), "yyyy.MM.dd");
					String et= Common.formatDateTime(jsonObject.getString("et"), "yyyy.MM.dd");
					gameName.setText(n);
					gameCount.setText(c);
					gameTime.setText(st+"~"+et);
					// An image is requested at 120 by 120 only when "p" is non-empty; otherwise
					// the view keeps its layout image.
					if(p!=null&&!p.equals(""))
						DownImage.getInstance(this).batchDownloadImg(mImageLoader, gameImg,p	, 120, 120);
					// tag layout: type@@url@@count@@id@@name
					view.setTag(t+"@@"+u+"@@"+c+"@@"+gid+"@@"+n);
					gameLin.addView(view);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							JSONObject jo=new JSONObject();
							// Fields are recovered from the tag by position, so this works only
							// while none of the stored values contains the separator. A row with t
							// "2" takes no action; any other row opens u and passes this
							// activity's local class name as preActivity.
							final String t= v.getTag().toString().split("@@")[0];
							final String u=v.getTag().toString().split("@@")[1];
							String c=v.getTag().toString().split("@@")[2];
							String gid=v.getTag().toString().split("@@")[3];
							String n=v.getTag().toString().split("@@")[4];
							Common.println("t:"+t);
							if(t.equals("2"))
							{
							}else{
								Intent intent = new Intent(MallGameActivity.this,NewWebViewActivity.class);
								intent.putExtra("url", u);
								intent.putExtra("preActivity", MallGameActivity.this.getLocalClassName());
								startActivity(intent);
							}
						}
					});

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Lists every launcher activity, sorts them by display name, then clears appList and adds each
	 * activity of the target package. It returns true if any was found. The sort decides which
	 * activity ends up at index 0 when the package has several.
	 */
	private boolean haveGameApp() {
		PackageManager pm = getPackageManager();
		boolean haveApp = false;
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		final List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
		Collections.sort(pkgAppsList, new ResolveInfo.DisplayNameComparator(pm));
		if(appList!=null)
		{
			appList.clear();
			for (int i = 0; i < pkgAppsList.size(); i++) {
				// 只保留小游戏应用
				if (pkgAppsList.get(i).activityInfo.packageName.equalsIgnoreCase("com.sixdynasties.xiaogeniao")) {
					haveApp = true;
					String activityName = pkgAppsList.get(i).activityInfo.name;
					String pkgName = pkgAppsList.get(i).activityInfo.packageName;
					String appLabel = (String) pkgAppsList.get(i).activityInfo.loadLabel(pm);
					Drawable icon = pkgAppsList.get(i).activityInfo.loadIcon(pm);

					// 创建一个AppInfo对象，并赋值
					AppInfo appInfo = new AppInfo();
					appInfo.appname = appLabel;
					appInfo.packagename = pkgName;
					appInfo.appicon = icon;
					appInfo.activityname=activityName;
					appList.add(appInfo);
				}
			}
		}
		return haveApp;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloading on restart refreshes the list after returning from the web view or the game.
		getGameData();
	}

	private void getGameData()
	{

		// The request posts an empty parameter map.
		Map<String,String> map=new HashMap<String,String>();
		WebAPI.getInstance(this).requestPost(Constant.GAME_LIST, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Common.println(response);
				try {
					JSONObject jsonObject=new JSONObject(response);
					boolean success = false;
					// Only "m" equal to 1 counts as success. On success "d" must be an array, and
					// an empty array shows the no-data state.
					if(jsonObject.getInt("m")==1)
						success=true;
					// The loading view is hidden before the result is checked; the failure path
					// makes it visible again.
					mLoadingView.setVisibility(View.GONE);
					if(success)
					{
						if(jsonObject.getJSONArray("d").length()>0 ){
						setGameView(jsonObject.getJSONArray("d"));
						} else {
							mLoadingView.setNoData();
						}
					} else {
						// For every failure code except 14108 the spinner is turned off before the
						// view is shown, and CheckCallback shows the message from the response.
						if(jsonObject.getInt("m")!=14108)
							mLoadingView.setShowLoading(false);
						mLoadingView.setVisibility(View.VISIBLE);

						CheckCallback.Toast(MallGameActivity.this, jsonObject);
					}
				} catch (JSONException e) {
					// If the response is not valid JSON, the exception is thrown before the
					// loading view is touched, so it keeps its current state.
					e.printStackTrace();

				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Common.println("error:"+error.getMessage());
				// On a network error the view is shown without the spinner, so its retry click can
				// call getGameData again.
				mLoadingView.setShowLoading(false);
				mLoadingView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View view) {
		if   (view.getId()==R.id.new_back) {
			finish();
		} else if   (view.getId()==R.id.new_share) {
			Intent intent=new Intent(this,NewWebViewActivity.class);
			intent.putExtra("url", Constant.APP_LAPP_URL+"Game/AwardsList");
			startActivity(intent);
		}
	}
}
