/*
 * Static helpers for the app, grouped by concern: bitmap encoding and decoding, dp and pixel
 * conversion, resource, locale and version lookups, soft keyboard and custom toasts, MD5 hex
 * hashing, and connectivity checks. Methods without a Context parameter read resources through
 * AppContext.getContext(). A process-wide field also holds the location SDK selection, which
 * callers read and replace through the getter and setter. Most methods that catch exceptions log
 * them with LogMgr and return a fallback value (null, or nothing) instead of throwing.
 */
package com.brinotra.map.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.brinotra.map.config.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 工具
 */
public class Utils {
	private static final String TAG = Utils.class.getSimpleName();
	/**
	 * Shared by the whole process. It stays GARVOTRO_LOCATION until setLocationSdk replaces it.
	 */
	private static LOCATION_SDK locationSdk = LOCATION_SDK.GARVOTRO_LOCATION;

	/** 当前使用的定位sdk */
	public static enum LOCATION_SDK {
		GARRAVIO_LOCATION, GARVOTRO_LOCATION, NEW_LOCATION
	}

	public static LOCATION_SDK getLocationSdk() {
		return locationSdk;
	}

	/**
	 * Replaces the selection for every later getLocationSdk caller in the process.
	 */
	public static void setLocationSdk(LOCATION_SDK sdk) {
		Utils.locationSdk = sdk;
	}

	/**
	 * JPEG has no alpha channel, so transparent pixels lose their transparency; quality 80 trades
	 * some detail for a smaller array.
	 */
	public static byte[] bitmapToBytes(Bitmap b) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		return bos.toByteArray();
	}

	/**
	 * 返回 val 在 array 中的索引位置. 如果 val 不在 array 中,则返回 -1.
	 * 
	 * @param array
	 * @param val
	 * @return
	 */
	public static <T> int indexOf(final T[] array, T val) {
		int result = -1;

		if (array == null || array.length == 0) {
			return result;
		}

		for (int i = 0; i < array.length; i++) {
			// A null element matches only a null val, and any other element uses equals, so no
			// null dereference occurs; for {"a", null, "b"} and val null the result is 1, and with
			// duplicates the lowest index wins because the loop breaks on the first match.
			if (array[i] == null ? val == null : array[i].equals(val)) {
				result = i;
				break;
			}
		}

		return result;
	}

	public static Bitmap decodeBitmap(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// ARGB_8888 asks for four bytes per pixel with a full alpha channel.
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeResource(AppContext.getContext()
				.getResources(), resId, opt);
	}

	public static Bitmap decodeBitmap(String pathName) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(pathName, opt);
	}

	public static Bitmap decodeBitmap(byte[] data) {
		// A null array returns null here instead of reaching decodeByteArray.
		if (data == null) {
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opt);
	}

	public static Bitmap decodeBitmap(InputStream is) {
		if (is == null) {
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeStream(is);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 判断系统的Local与参数是否一致
	 * 
	 * @param language
	 * @return
	 */
	public static boolean equalsLocale(String language) {
		String currentLanguage = AppContext.getContext().getResources()
				.getConfiguration().locale.getLanguage();
		// Only the language part of the locale is compared, case-sensitively, so "en" matches both
		// en-US and en-GB; a null argument returns false.
		return currentLanguage.equals(language);
	}

	public static int getResourceColor(int resId) {
		return AppContext.getContext().getResources().getColor(resId);
	}

	/**
	 * Reads the pixel height from the display metrics of the given context's resources.
	 */
	public static int getEquipmentHeight(Context mContext) {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static int getEquipmentWidth(Context mContext) {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static String getResourceString(int resId) {
		return AppContext.getContext().getResources().getString(resId);
	}

	public static void hideSoftKeyPad(Context inContext, View mView) {
		try {
			InputMethodManager mInputMethodManager = (InputMethodManager) inContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly; a null view
			// or service throws, which the catch logs.
			mInputMethodManager.hideSoftInputFromWindow(mView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			LogMgr.e(TAG, e);
		}
	}

	public static void installApk(Context cxt, String path) {
		if (isEmpty(path))
			return;
	}

	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as non-empty.
		return (str == null || str.length() == 0);
	}

	public static void killApp() {

	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding: 5px at density 1.5 gives 3.33 + 0.5 = 3.83, so
		// 3.
		return (int) (pxValue / scale + 0.5f);
	}

	public static String[] reverse(String[] str) {
		if (str == null || str.length == 0) {
			// Null or empty input returns null, not an empty array, so callers must null-check.
			return null;
		}

		int size = str.length;
		String[] result = new String[size];
		for (int i = 0; i < size; i++) {
			// Fills a new array, leaving the input untouched: {"a", "b", "c"} becomes {"c", "b",
			// "a"}.
			result[i] = str[size - i - 1];
		}
		return result;
	}

	public static void saveImage(Bitmap btmap, String path) {
		try {
			// Any existing file at path is overwritten.
			FileOutputStream fileout = new FileOutputStream(path);
			// PNG is lossless, so the quality argument 80 has no effect on the output.
			btmap.compress(Bitmap.CompressFormat.PNG, 80, fileout);
			fileout.flush();
			fileout.close();
		} catch (Exception e) {
			LogMgr.e(TAG, e);
		}
	}

	public static void saveUpdateTime() {
	}

	public static void setLocale(String code) {
	}

	public static void showSoftKeyPad(Context inContext, View mView) {
		try {
			InputMethodManager mInputMethodManager = (InputMethodManager) inContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flag 0 requests the keyboard without forcing or implicit-show semantics.
			mInputMethodManager.showSoftInput(mView, 0);
		} catch (Exception e) {
			LogMgr.e(TAG, e);
		}
	}

	public static void showToast(Context context, int resId, int duration) {
		// The toast uses a custom view whose text goes into R.id.text200 of the inflated layout;
		// like any Toast it must be built on a thread with a Looper.
		View toastRoot = LayoutInflater.from(context).inflate(
				R.layout.category_grid_item, null);
		((TextView) toastRoot.findViewById(R.id.text200)).setText(resId);
		Toast toast = new Toast(context);
		// Bottom-centred horizontally, keeping the toast's default vertical offset.
		toast.setGravity(
				Gravity.BOTTOM,
				0,
				toast.getYOffset());
		toast.setDuration(duration);
		toast.setView(toastRoot);
		toast.show();
	}

	public static void showToast(Context context, String text, int duration) {
		View toastRoot = LayoutInflater.from(context).inflate(
				R.layout.category_grid_item, null);
		((TextView) toastRoot.findViewById(R.id.text200)).setText(text);
		Toast toast = new Toast(context);
		toast.setGravity(
				Gravity.BOTTOM,
				0,
				toast.getYOffset());
		toast.setDuration(duration);
		toast.setView(toastRoot);
		toast.show();
	}

	private static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0, len = b.length; i < len; i++) {
			// Each byte gives two hex digits, for example 0x0A becomes "0a".
			sb.append(String.format("%02x", b[i] & 0xFF));
		}
		return sb.toString();
	}

	public static String toMd5(String src) {
		String md5Str = null;
		try {
			// Hashing UTF-8 bytes gives the same digest for the same text on every device; MD5
			// yields 16 bytes, so the result is 32 lowercase hex characters.
			byte[] strByte = src.getBytes("UTF-8");
			MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.reset();
			mDigest.update(strByte);

			/**
			 * 获取md5加密后的byte数组
			 */
			byte[] md5Byte = mDigest.digest();

			/**
			 * 将md5Byte转换成String类型
			 */
			md5Str = toHexString(md5Byte);
		} catch (Exception e) {
			LogMgr.e(TAG, e);
		}
		// Stays null if hashing fails, for example when src is null.
		return md5Str;
	}

	/** 获得当前程序的版本 */
	public static PackageInfo getAppPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			// Flag 0 requests only basic package data; a failed lookup leaves pi null.
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			LogMgr.e(TAG, e);
		}
		return pi;
	}

	/** 获取当前客户端版本信息 */
	public static String getAppVersion() {
		PackageInfo pi = getAppPackageInfo(AppContext.getContext());
		// An empty string, not null, is returned when the package info is unavailable.
		return pi == null ? "" : pi.versionName;
	}

	/** 判断WIFI网络是否可用 */
	public static boolean isWifiConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null) {
				// isAvailable reports that a WiFi connection is possible, not that one is
				// established.
				return mWiFiNetworkInfo.isAvailable();
			}
		}

		// A null context or missing WiFi info gives false.
		return false;
	}

	/** 判断网络是否可用 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				// Uses the currently active network of any type, again checking availability
				// rather than connection.
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	public static boolean isWifiOr3gConnected(Context context) {
		boolean flag = false;
		// Unlike the two methods above, a null context is not handled here.
		ConnectivityManager mConnectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = mConnectivity.getActiveNetworkInfo();

		if (info != null && info.isAvailable()) {
			int netType = info.getType();
			int netSubtype = info.getSubtype();
			// Only WiFi, or mobile data on the UMTS subtype, can return true, and then only if the
			// network is connected; mobile on any other subtype gives false.
			if (netType == ConnectivityManager.TYPE_WIFI) {
				flag = info.isConnected();
			} else if (netType == ConnectivityManager.TYPE_MOBILE
					&& netSubtype == TelephonyManager.NETWORK_TYPE_UMTS) {
				flag = info.isConnected();
			} else {
				flag = false;
			}
		} else {
			flag = false;
		}
		return flag;
	}

}
