/*
 * Shows a full-width share sheet pinned to the bottom of the screen, sends the chosen content to a
 * social platform through the Umeng social SDK, and reports each successful share to the server.
 * Call init first, since it stores the context and creates the controller that every other method
 * uses. A dialog button goes through shareSNS, which drops repeat taps, then share(int, ...),
 * which picks a platform-specific send method that calls postShare. A completion code of 200
 * triggers sharedSendBonus, which reads shareType, id_2 and name as they were last set, and then
 * the optional completion listener. The host Activity must pass its onActivityResult calls to
 * activityResult so the SSO handler that share installed can finish authorization.
 */
package com.garravio.brinotra.sns;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.action.UserActions.UserActionEnum;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SNSUtil
{

	public static int SHOP = 4;

	public static int ACTIVITY = 5;

	public static int PROMOTION = 6;

	public static int MOVIE = 7;

	public static int GROUPON = 8;

	public static int APP = 9;

	public static int SALE = 10;

	public static int GIFT = 11;

	/**
	 * Platform tags handled by the switch in share(int, ...), values 1 to 10. WEIXIN_CIRCLE and
	 * QZONE share the values 4 and 5 with SHOP and ACTIVITY, so a content-type code passed as a
	 * tag picks a platform.
	 */
	public static int SINA = 1;

	public static int TENCENT = 2;

	public static int WEIXIN = 3;

	public static int WEIXIN_CIRCLE = 4;

	public static int QZONE = 5;
	
	public static int QQ = 6;
	
	public static int RENREN = 7;
	
	public static int DOUBAN = 8;
	
	public static int EMAIL = 9;
	
	public static int SMS = 10;
	
	/**
	 * Also used to create the dialog. The QZone and QQ cases cast it to Activity, so those two
	 * tags need an Activity context or the cast throws ClassCastException.
	 */
	private Context context;
	
	/**
	 * Null until init runs, so share, activityResult or building the dialog before init throws a
	 * NullPointerException.
	 */
	private UMSocialService mController;
	
	/**
	 * Holds the most recently built share dialog. share(int, ...) dismisses it once a platform has
	 * been dispatched.
	 */
	private Dialog dialog;
	
	/**
	 * Sent as "rt" in the share report. It stays -1 until shareDialog or setParameters sets it.
	 */
	private int shareType = -1;
	
	/**
	 * Sent as "rid" in the share report.
	 */
	private String id_2 = "-1";
	
	/**
	 * Sent as "rn" in the share report. It may be null if the caller passes null.
	 */
	private String name;
	
	public static interface IShareCompleteListener
	{

		public void onShareComplete();
	}

	/**
	 * Only the listener-taking shareDialog overload sets this, and nothing clears it. A later call
	 * through the other overload still notifies the listener from the earlier call.
	 */
	private IShareCompleteListener iShareCompleteListener;

	/**
	 * Must run before any other method. Calling it again replaces the context and the controller.
	 */
	public void init(Context context)
	{

		this.context = context;
		// 分享模块初始化
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	}

	/**
	 * Leaves iShareCompleteListener unchanged, so a listener set by an earlier call stays active.
	 */
	public void shareDialog(String title, String shareStr, String weixinStr, String weixinUrl, String QQUrl, String imgUrl, OnDismissListener dismissListener, int shareType, String id, String name)
	{
		share(title, shareStr, weixinStr, weixinUrl, QQUrl, imgUrl, dismissListener, shareType, id, name);
	}

	public void shareDialog(String title, String shareStr, String weixinStr, String weixinUrl, String QQUrl, String imgUrl, OnDismissListener dismissListener, int shareType, String id, String name, IShareCompleteListener iShareCompleteListener)
	{

		this.iShareCompleteListener = iShareCompleteListener;
		share(title, shareStr, weixinStr, weixinUrl, QQUrl, imgUrl, dismissListener, shareType, id, name);
	}

	/**
	 * Stores the share report fields, then builds and shows the dialog. Each button's listener
	 * captures the final string arguments and passes them on unchanged with that button's platform
	 * tag.
	 */
	private void share(final String title, final String shareStr, final String weixinStr, final String weixinUrl, final String QQUrl, final String imgUrl, OnDismissListener dismissListener, int shareType, String id1, String name)
	{

		this.shareType = shareType;
		this.id_2 = id1;
		this.name = name;
		
		dialog = new Dialog(context, R.style.FullScreenDialog);
		LayoutInflater mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.sns_alert, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		Window window = dialog.getWindow();
		// Window gravity keeps the sheet at the bottom. The layout set after show makes it as wide
		// as Common.getWidth reports and only as tall as its content.
		window.setGravity(Gravity.BOTTOM);
		dialog.addContentView(view, params);
		dialog.show();
		dialog.getWindow().setLayout(Common.getWidth(context), LayoutParams.WRAP_CONTENT);
		dialog.setOnKeyListener(new OnKeyListener()
		{

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{

				// Back closes the dialog. Returning false leaves the key event unconsumed, so
				// default back handling still runs.
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					dialog.dismiss();
				}
				return false;
			}
		});
		TextView sina = (TextView)view.findViewById(R.id.sina);
		TextView tencent = (TextView)view.findViewById(R.id.tencent);
		TextView weixin = (TextView)view.findViewById(R.id.weixin);
		TextView cricle = (TextView)view.findViewById(R.id.cricle);
		TextView renren = (TextView)view.findViewById(R.id.renren);
		TextView douban = (TextView)view.findViewById(R.id.douban);
		TextView email = (TextView)view.findViewById(R.id.email);
		TextView sms = (TextView)view.findViewById(R.id.sms);
		LinearLayout linBottom = (LinearLayout) view.findViewById(R.id.lin_bottom);
		// When Common.getMid returns "61", the email and SMS buttons are hidden but keep their
		// space, and lin_bottom is removed from the layout.
		if (Common.getMid(context).equals("61"))
		{
			email.setVisibility(View.INVISIBLE);
			sms.setVisibility(View.INVISIBLE);
			linBottom.setVisibility(View.GONE);
		}

		// Each button below calls shareSNS with its own tag and the same content strings.
		sina.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				shareSNS(SNSUtil.SINA, title, shareStr, weixinStr, weixinUrl, QQUrl, imgUrl);
			}
		});
		tencent.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				shareSNS(SNSUtil.TENCENT, title, shareStr, weixinStr, weixinUrl, QQUrl, imgUrl);
			}
		});
		weixin.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				shareSNS(SNSUtil.WEIXIN, title, shareStr, weixinStr, weixinUrl, QQUrl, imgUrl);
			}
		});
		cricle.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				shareSNS(SNSUtil.WEIXIN_CIRCLE, title, shareStr, weixinStr, weixinUrl, QQUrl, imgUrl);
			}
		});
		renren.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				shareSNS(SNSUtil.RENREN, title, shareStr, weixinStr, weixinUrl, QQUrl, imgUrl);
			}
		});
		email.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				shareSNS(SNSUtil.EMAIL, title, shareStr, weixinStr, weixinUrl, QQUrl, imgUrl);
			}
		});
		sms.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
				shareSNS(SNSUtil.SMS, title, shareStr, weixinStr, weixinUrl, QQUrl, imgUrl);
			}
		});
		// The caller's dismiss listener is added last. It fires whenever the dialog closes,
		// including the dismiss done by share(int, ...) right after dispatch.
		dialog.setOnDismissListener(dismissListener);
	}

	/**
	 * True while taps are accepted. shareSNS clears it and a background thread sets it again.
	 */
	private boolean sendMessage = true;

	/**
	 * Drops repeat taps. With a tap at 0 s that dispatches, a tap at 1 s is ignored because the
	 * flag is false. The sleeping thread sets the flag back to true after 3000 ms, so a tap at 3.5
	 * s dispatches again.
	 */
	public void shareSNS(final int tag, final String title, final String shareStr, final String weixinStr, final String weixinUrl, final String QQUrl, final String imgUrl)
	{

		if (sendMessage)
		{
			sendMessage = false;

			share(tag, title, shareStr, weixinStr, weixinUrl, QQUrl, imgUrl);
			// 3 秒内忽略重复点击
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{

					try
					{
						Thread.sleep(3000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					sendMessage = true;
				}
			}).start();
		}
	}
	
	/**
	 * Sets the fields that sharedSendBonus reports, without building a dialog. Use it before
	 * calling share(int, ...) directly so the report does not send -1 values.
	 */
	public void setParameters(int shareType, String id, String name, UserActionEnum action)
	{
		
		this.shareType = shareType;
		this.id_2 = id;
		this.name = name;
	}

	/**
	 * Maps a platform tag to a send method. The Sina, Tencent and QZone cases install an SSO
	 * handler on the controller first, so activityResult can find it later by request code.
	 */
	public void share(int tag, String title, String shareStr, String weixinStr, String weixinUrl, String QQUrl, String imgUrl)
	{

		SHARE_MEDIA mShare;
		String qq_id = Common.getQQid();
		String qq_key = Common.getQQkey();
		switch (tag)
		{
		case 1:
			
			mShare = SHARE_MEDIA.SINA;
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			sendMessage(mShare, title, shareStr, imgUrl);
			break;
		case 2:
			
			mShare = SHARE_MEDIA.TENCENT;
			mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
			sendMessage(mShare, title, shareStr, imgUrl);
			break;
		case 3:
			
			mShare = SHARE_MEDIA.WEIXIN;
			sendWeixinMessageWXSceneSession(title, weixinStr, weixinUrl, imgUrl);
			break;
		case 4:
			
			mShare = SHARE_MEDIA.WEIXIN_CIRCLE;
			sendWeixinMessageWXSceneTimeline(title, weixinStr, weixinUrl, imgUrl);
			break;
		case 5:
			
			mShare = SHARE_MEDIA.QZONE;
			mController.getConfig().setSsoHandler(new QZoneSsoHandler((Activity)context, qq_id, qq_key));
			sendQZoneMessage(mShare, title, shareStr, QQUrl, imgUrl);
			break;
		case 6:
			
			mShare = SHARE_MEDIA.QQ;
			// QQ needs non-empty shareStr. An empty or null value returns early, before the
			// dismiss at the end, so the dialog stays open and nothing is posted.
			if (!TextUtils.isEmpty(shareStr))
			{
				// The converted text is passed to supportQQPlatform as its fourth argument, while
				// shareStr itself is still what gets sent as the content.
				String sina = Common.getSinaUrl(shareStr);
				mController.getConfig().supportQQPlatform((Activity)context, qq_id, qq_key, sina);
			}
			else
			{
				return;
			}
			sendQQMessage(mShare, title, shareStr, QQUrl, imgUrl);
			break;
		case 7:
			
			mShare = SHARE_MEDIA.RENREN;
			sendMessage(mShare, title, shareStr, imgUrl);
			break;
		case 8:
			
			mShare = SHARE_MEDIA.DOUBAN;
			sendMessage(mShare, title, shareStr, imgUrl);
			break;
		case 9 :
			
			mShare = SHARE_MEDIA.EMAIL;
			sendMessage(mShare, title, shareStr, imgUrl);
			break;
		case 10 :
			
			mShare = SHARE_MEDIA.SMS;
			sendMessage(mShare, title, shareStr, imgUrl);
			break;
		// An unknown tag posts nothing but still reaches the dismiss below.
		default:
			break;
		}
		// Dismissal happens right after postShare is called and does not wait for onComplete. Only
		// a successful callback reports the share.
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * Builds QQ content from the text, title and target URL. When imgUrl is empty, the bundled
	 * icon is used by resource id; otherwise the URL is used. Only eCode 200 triggers the server
	 * report and the listener. Any other code, or an exception thrown while posting, is logged or
	 * ignored, and the caller is not told.
	 */
	private void sendQQMessage(SHARE_MEDIA mShare, String title, String shareStr, String url, String imgUrl)
	{

		QQShareContent content = new QQShareContent();
		content.setShareContent(shareStr);
		content.setTitle(title);
		if(TextUtils.isEmpty(imgUrl))
		{
			content.setShareImage(new UMImage(context, R.drawable.icon));
		}else
		{
			UMImage shareImage =new UMImage(context, imgUrl);
			content.setShareImage(shareImage);
		}
		
		content.setTargetUrl(url);
		mController.setShareMedia(content);
		try
		{
			mController.postShare(context, mShare, new SnsPostListener()
			{

				@Override
				public void onStart()
				{

				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity)
				{

					if (eCode == 200)
					{
						sharedSendBonus();
						if (iShareCompleteListener != null)
							iShareCompleteListener.onShareComplete();
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as sendQQMessage, using QZoneShareContent and the QQ URL as the target.
	 */
	private void sendQZoneMessage(SHARE_MEDIA mShare, String title, String shareStr, String url, String imgUrl)
	{

		QZoneShareContent content = new QZoneShareContent();
		content.setShareContent(shareStr);
		content.setTitle(title);
		if(TextUtils.isEmpty(imgUrl))
		{
			content.setShareImage(new UMImage(context, R.drawable.icon));
		}else
		{
			UMImage shareImage =new UMImage(context, imgUrl);
			content.setShareImage(shareImage);
		}
		content.setTargetUrl(url);
		mController.setShareMedia(content);
		try
		{
			mController.postShare(context, mShare, new SnsPostListener()
			{

				@Override
				public void onStart()
				{

				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity)
				{

					if (eCode == 200)
					{
						sharedSendBonus();
						if (iShareCompleteListener != null)
							iShareCompleteListener.onShareComplete();
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shared path for Sina, Tencent, Renren, Douban, email and SMS. The title goes on the image,
	 * which becomes the share media, while the text is set separately as share content. With no
	 * imgUrl, the icon is decoded into a Bitmap here rather than passed as a resource id.
	 */
	private void sendMessage(SHARE_MEDIA mShare, String title, String shareStr, String imgUrl)
	{

		UMImage mUMImgBitmap;
		if (TextUtils.isEmpty(imgUrl))
			mUMImgBitmap = new UMImage(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
		else
			mUMImgBitmap = new UMImage(context, imgUrl);
		mUMImgBitmap.setTitle(title);
		mController.setShareMedia(mUMImgBitmap);
		mController.setShareContent(shareStr);
		
		Common.println("str:" + shareStr);
		try
		{
			mController.postShare(context, mShare, new SnsPostListener()
			{

				@Override
				public void onStart()
				{

				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity)
				{

					if (eCode == 200)
					{
						sharedSendBonus();
						if (iShareCompleteListener != null)
							iShareCompleteListener.onShareComplete();
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Registers the WeChat platform on every call, with the app id from Common.getWeiXin and
	 * weixinUrl. That registration has to happen before the content is set and posted to
	 * SHARE_MEDIA.WEIXIN.
	 */
	private void sendWeixinMessageWXSceneSession(String title, String shareStr, String weixinUrl, String imgUrl)
	{

		String appId = Common.getWeiXin();
		mController.getConfig().supportWXPlatform(context, appId, weixinUrl);
		UMImage mUMImgBitmap;
		if (TextUtils.isEmpty(imgUrl))
			mUMImgBitmap = new UMImage(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
		else
			mUMImgBitmap = new UMImage(context, imgUrl);

		WeiXinShareContent content = new WeiXinShareContent();
		content.setTitle(title);
		Common.println("str == 22222222222222222222222 " + shareStr);
		Common.println("title == " + title);
		Common.println("imgUrl == " + imgUrl);
		Common.println("weixinUrl == " + weixinUrl);
		content.setTargetUrl(weixinUrl);
		content.setShareImage(mUMImgBitmap);
		content.setShareContent(shareStr);
		mController.setShareMedia(content);
		try
		{
			mController.postShare(context, SHARE_MEDIA.WEIXIN, new SnsPostListener()
			{

				@Override
				public void onStart()
				{

				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity)
				{

					Common.println("eCode == " + eCode);
					if (eCode == 200)
					{
						Common.println("分享成功.");
						sharedSendBonus();
						if (iShareCompleteListener != null)
							iShareCompleteListener.onShareComplete();
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sends to the WeChat timeline. The handler returned for the circle platform is marked
	 * setToCircle(true) and added to the SDK before posting, and the content goes into
	 * CircleShareContent.
	 */
	private void sendWeixinMessageWXSceneTimeline(String title, String shareStr, String weixinUrl, String imgUrl)
	{

		String appId = Common.getWeiXin();
		UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(context, appId, weixinUrl);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		UMImage mUMImgBitmap;
		if (TextUtils.isEmpty(imgUrl))
			mUMImgBitmap = new UMImage(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
		else
			mUMImgBitmap = new UMImage(context, imgUrl);
		
			Common.println("str ==111111111111111111 " + shareStr);
			Common.println("title == " + title);
			Common.println("imgUrl == " + imgUrl);
			Common.println("weixinUrl == " + weixinUrl);
		CircleShareContent circleShareContent = new CircleShareContent();
		circleShareContent.setShareContent(shareStr);
		circleShareContent.setTitle(title);
		circleShareContent.setTargetUrl(weixinUrl);
		circleShareContent.setShareImage(mUMImgBitmap);
		mController.setShareMedia(circleShareContent);
		try
		{
			mController.postShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, new SnsPostListener()
			{

				@Override
				public void onStart()
				{

				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity)
				{

					Common.println("eCode == " + eCode);
					if (eCode == 200)
					{
						Common.println("分享成功.");
						sharedSendBonus();
						if (iShareCompleteListener != null)
							iShareCompleteListener.onShareComplete();
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Forward from the host Activity's onActivityResult. The SSO handler is looked up by request
	 * code. Codes with no matching handler return null and are ignored.
	 */
	public void activityResult(int requestCode, int resultCode, Intent data)
	{

		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null)
		{
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Posts the share report as form fields to Constant.SHARE_SEND_BOUNDS. For example, shareType
	 * 5, id "123" and name "abc" give rt="5", rid="123", rn="abc" and act="13". Both listeners
	 * only log, so a failed report never reaches the caller.
	 */
	private void sharedSendBonus()
	{
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("rt", "" + shareType);
		map.put("rid", id_2);
		map.put("rn", name);
		map.put("act", 13 + "");
		
		WebAPI.getInstance(context).requestPost(Constant.SHARE_SEND_BOUNDS, map, new Listener<String>()
		{
			
			@Override
			public void onResponse(String response)
			{
				
				Common.println("分享:" + response);
				try
				{
					JSONObject jsonObject = new JSONObject(response);
					// The "d" object is read only when CheckCallback.checkHttpResult returns 1. A
					// body that is not valid JSON ends in the JSONException catch and is logged.
					if (CheckCallback.checkHttpResult(context, jsonObject) == 1)
					{
						JSONObject jObject = jsonObject.optJSONObject("d");
						if (jObject != null && !TextUtils.isEmpty(jObject.optString("msg")))
						{
							jObject.optString("msg");
						}
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}, new ErrorListener()
		{
			
			@Override
			public void onErrorResponse(VolleyError error)
			{
				
				// Network or server errors are logged by message only and are not retried.
				Common.println("error:" + error.getMessage());
			}
		});
	}
}
