/*
 * Classifies decoded QR text and acts on it. resolveResult and resolveResultV2 split the text
 * after the first "?" into a key/value map, but resolveResult does so only for in-app addresses
 * and otherwise hands the text to checkOther. checkOther tries a URL, then a phone number, then an
 * e-mail address, and stops at the first match, because each check launches its own screen when it
 * matches. Text matching none of them goes to search. The Context given to the constructor must be
 * an Activity, because the launch helpers cast it.
 */
package com.garravio.brinotra.qr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.webview.NewWebViewActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 	功    能：二维码解析
 */
public class QRCodeUtil
{

	private Context context;

	public QRCodeUtil(Context context)
	{
		this.context = context;
	}

	/**
	 * 功能：其他类型，
	 * @param str
	 */
	public void checkOther(String str)
	{
		if (!isUrl(str) && !isPhoneNumber(str) && !isEMail(str))
		{
			search(str);
		}
	}

	/**
	 * 功能：商城内二维码解析
	 * @param str
	 */
	public HashMap<String, String> resolveResult(String str)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		if (str.contains("/qr") || str.contains("brinotra.cn"))
		{
			String params = str.substring(str.indexOf("?") + 1, str.length());
			String[] p = params.split("&");
			Common.println(":::" + params.indexOf("?") + "str:" + params + ":sssss:" + p.length + ":sss:" + p[0]);
			// Without a "?", a single pair yields an empty map. For example, "x/qr?a=1" gives {a=1},
			// while "x/qr?a=1&b=2" gives {a=1, b=2}.
			if (p.length > 1 || str.contains("?"))
			{
				for (int i = 0; i < p.length; i++)
				{
					if (p[i].contains("="))
					{
						// The split is at the first "=", so "a=b=c" yields key "a" and value
						// "b=c". Pairs without "=" are skipped, and a repeated key keeps its last
						// value.
						String key = p[i].substring(0, p[i].indexOf("="));
						String value = p[i].substring(p[i].indexOf("=") + 1, p[i].length());
						map.put(key, value);
						Common.println("key:" + key + ":value:" + value);
					}
				}
			}
		}
		else
		{
			checkOther(str);
		}
		return map;
	}

	/**
	 * 功能：解析二维码参数（不校验地址）
	 * @param str
	 * @return
	 */
	public HashMap<String, String> resolveResultV2(String str)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		// Same parsing as resolveResult, but without the address check or the fallback. It also
		// returns an empty map for fewer than two pairs, even after a "?".
		String params = str.substring(str.indexOf("?") + 1, str.length());
		String[] p = params.split("&");
		Common.println(":::" + params.indexOf("?") + "str:" + params + ":sssss:" + p.length + ":sss:" + p[0]);
		if (p.length > 1)
		{
			for (int i = 0; i < p.length; i++)
			{
				if (p[i].contains("="))
				{
					String key = p[i].substring(0, p[i].indexOf("="));
					String value = p[i].substring(p[i].indexOf("=") + 1, p[i].length());
					map.put(key, value);
					Common.println("key:" + key + ":value:" + value);
				}
			}
		}
		return map;
	}

	/**
	 * 功能：判断是否为网址
	 * @param url
	 * @return
	 */
	public boolean isUrl(String url)
	{
		// Any string that java.net.URL accepts counts as a URL and is opened through openWeb at
		// once, so a true result means a screen has already been launched.
		boolean isurl = true;
		try
		{
			new URL(url);
			openWeb(url);
		}
		catch (MalformedURLException e)
		{
			isurl = false;
			e.printStackTrace();
			System.out.println("网址有误");
		}
		return isurl;
	}

	/**
	 * 功能：手机号码
	 * @param phoneNubmer
	 * @return
	 */
	public boolean isPhoneNumber(String phoneNubmer)
	{
		boolean isphone = true;
		// Matches exactly 11 digits that start with 13, with 15 followed by any digit but 4, or
		// with 18 followed by 0 or 5-9. For example, "15812345678" matches and "15412345678" does
		// not.
		String phone = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		Pattern p = Pattern.compile(phone);
		Matcher m = p.matcher(phoneNubmer);
		if (m.find())
		{
			isphone = true;
			Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNubmer));
			context.startActivity(dial);
		}
		else
		{
			isphone = false;
			System.out.println("电话号码有误");
		}
		return isphone;
	}

	/**
	 * 功能：邮箱
	 * @param email
	 * @return
	 */
	public boolean isEMail(String email)
	{
		boolean isEmail = true;
		// matches() is used, so the whole text must fit the pattern. A match opens a chooser for a
		// send intent that uses the address as recipient, subject and body.
		Pattern p = Pattern.compile("\\w+@(\\w+.)+[a-z]{2,3}");
		Matcher m = p.matcher(email);
		m.matches();
		if (m.matches())
		{
			isEmail = true;
			Intent data = new Intent(Intent.ACTION_SEND);
			data.setType("plain/text");
			data.putExtra(Intent.EXTRA_EMAIL, new String[]
			{ email });
			data.putExtra(Intent.EXTRA_SUBJECT, email);
			data.putExtra(Intent.EXTRA_TEXT, email);
			context.startActivity(Intent.createChooser(data, context.getResources().getString(R.string.qr_code_util_send_email)));
		}
		else
		{
			isEmail = false;
			System.out.println("邮箱有误");
		}
		return isEmail;
	}

	/**
	 * 功能：其它类型
	 * @param str
	 */
	public void search(String str)
	{
		// The intent is always built, but empty text launches nothing.
		Intent intent = new Intent((Activity) context, QRCodeActivity.class);
		intent.putExtra("str", str);
		if (!TextUtils.isEmpty(str))
		{
			((Activity) context).startActivity(intent);
		}
	}

	/**
	 * 	function:打开网页
	 * 	@param url
	 */
	public void openWeb(String url)
	{
		Common.println("urlllllll ===== " + url);
		// Whitelisted URLs open in the in-app web view unless isApk has already handed them to the
		// system viewer. Any other URL goes to QRCodeActivity with the isUrl flag set.
		if (Constant.getUrlWhiteList(url))
		{
			if (!isApk(url))
			{
				Intent intent = new Intent((Activity) context, NewWebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("preActivity", ((Activity)context).getLocalClassName());
				((Activity) context).startActivity(intent);
			}
		}
		else
		{
			Intent intent = new Intent((Activity) context, QRCodeActivity.class);
			intent.putExtra("str", url);
			intent.putExtra("isUrl", true);
			if (!TextUtils.isEmpty(url))
			{
				((Activity) context).startActivity(intent);
			}
		}
	}

	/**
	 * 	function:判断是否属于APK文件的URL
	 * 	@param url
	 * 	@return
	 */
	private boolean isApk(String url)
	{
		// Only the value from Common.getPath is inspected, and any occurrence of "apk" in it
		// counts. The system view intent is started before true is returned.
		String imgType = Common.getPath(url);
		if (!TextUtils.isEmpty(imgType))
		{
			if (imgType.contains("apk"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setAction(android.content.Intent.ACTION_VIEW);
				((Activity) context).startActivity(intent);
				return true;
			}
		}
		return false;
	}

}
