/*
 * Static helpers for an Android app, plus one instance-based location lookup. The helpers cover
 * debug logging, the current mall id, a shared page-history list, screen and date helpers, URL and
 * image-address helpers, hashing and DES, and Bluetooth, network and phone checks. preActivityList
 * is the shared state: uploadGoForward and setPreAction append to it, while popUpClass and
 * deleteUrl remove the last matching entry. checkAppGoBackToWeb reads the second-to-last entry, so
 * it must run before popUpClass removes the closing page. Date helpers all parse through getDate,
 * so unreadable input becomes null, "" or 0. For location, construct an instance, call
 * setOnCallBackListener, then call getCoordinate.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.location.BaiduLocationAPI;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.widget.areaPicker.FileUtil;
import com.baidu.location.BDLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 公共工具类：日志、商场标识、行为记录(页面历史)、屏幕尺寸、日期、URL解析、加密、图片地址、
 * 蓝牙/网络/电话等。除定位回调(new Common(context) + getCoordinate)外都是静态方法。
 */
public class Common {

    /**
     * Shared log tag; buryPrintln adds a "-bury" suffix so behavior lines can be filtered apart
     * from ordinary debug lines.
     */
    private static final String TAG = "Brinotra";
    /** 调试时打印日志 */
    private static boolean isDebug = true;

    /** 服务器日期格式 */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /** 解析日期时依次尝试的格式 */
    private static final String[] PARSE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** 密码DES加密的密钥(8字节) */
    private static final String DES_KEY = "BrnT2015";

    /** 第三方分享的应用id(占位值) */
    private static final String QQ_ID = "1100000000";
    /**
     * Returned unchanged by getQQkey.
     */
    private static final String QQ_KEY = "qqkey0000000000";
    /**
     * Returned unchanged by getWeiXin.
     */
    private static final String WEIXIN_APP_ID = "wx0000000000000000";

    /** 定位失败后最多重新定位的次数，超过(例如取消后传入6)不再回调restart */
    private static final int MAX_LOCATE_RETRY = 5;

    /** 页面历史：Activity/Fragment类名与打开过的网页地址，最后一个是当前页面 */
    private static List<String> preActivityList = new ArrayList<String>();

    // ---------------------------------------------------------------- 日志

    public static void println(String msg) {
        // The "" + msg concatenation turns a null message into the text "null", so Log.d always
        // receives a string.
        if (isDebug) {
            Log.d(TAG, "" + msg);
        }
    }

    /** 行为记录(埋点)相关日志 */
    public static void buryPrintln(String msg) {
        // Uses the same isDebug gate as println, with a distinct tag.
        if (isDebug) {
            Log.d(TAG + "-bury", "" + msg);
        }
    }

    // ---------------------------------------------------------------- 商场标识

    /**
     * 当前商场id：选择商场时存入MallData，未选择时为R.string.mid
     */
    public static String getMid(Context context) {
        // A null or empty stored id falls back to the id built into the resources, so callers
        // always get a value.
        String mid = MallData.getMid(context);
        if (TextUtils.isEmpty(mid)) {
            mid = context.getResources().getString(R.string.mid);
        }
        return mid;
    }

    /**
     * 应用(项目)类型编号，取自R.string.mall_type
     */
    public static int checkMall(Context context) {
        // The resource text is trimmed before parsing, so surrounding spaces are tolerated;
        // non-numeric text throws NumberFormatException.
        return Integer.parseInt(context.getResources().getString(R.string.mall_type).trim());
    }

    /** 应用名称 */
    public static String getAppName(Context context) {
        // Reads the label from the application manifest through the PackageManager.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    // ---------------------------------------------------------------- 行为记录

    public static List<String> getPreActivityList() {
        // Returns the live list rather than a copy, so any change a caller makes also alters what
        // every history method below sees.
        return preActivityList;
    }

    /**
     * Returns the newest history entry, or "" when nothing has been recorded yet.
     */
    private static String getLastPage() {
        int size = preActivityList.size();
        return size > 0 ? preActivityList.get(size - 1) : "";
    }

    /** 与BaseActivity中的判断相同：含"http://"、"/"或".com"的是网页地址 */
    private static boolean isWebPage(String page) {
        // Entries are classified by substring only. "com.x.MainActivity" contains none of the
        // three markers and counts as native; any address with a path slash counts as a web page.
        return page.contains("http://") || page.contains("/") || page.contains(".com");
    }

    /**
     * 记录一次用户操作
     */
    public static void uploadBehavior(Context context, UserActions.UserActionEnum action, String page) {
        // Delegates with an empty id, which the log line then omits.
        uploadBehavior(context, action, page, "");
    }

    /**
     * 记录一次用户操作，id为操作对象(例如轮播项)的id
     */
    public static void uploadBehavior(Context context, UserActions.UserActionEnum action, String page, String id) {
        // Only writes a log line; getMid is re-read on every call, so the line shows whichever
        // mall is selected at that moment.
        buryPrintln("behavior:" + action.name() + "(" + action.getValue() + ") page:" + page
                + (TextUtils.isEmpty(id) ? "" : " id:" + id) + " mid:" + getMid(context));
    }

    /**
     * 进入页面：记入页面历史
     */
    public static void uploadGoForward(Context context, String pageName) {
        // Logs before appending, so getLastPage still returns the previous page and the line reads
        // "old -> new".
        buryPrintln("goForward:" + getLastPage() + " -> " + pageName);
        preActivityList.add(pageName);
    }

    /**
     * 返回到页面pageName
     */
    public static void uploadGoBack(Context context, String pageName) {
        // Logging only; the history list is left untouched here, and popUpClass does the removal.
        buryPrintln("goBack:" + getLastPage() + " -> " + pageName);
    }

    /**
     * 页面关闭：从页面历史中去掉最后一次出现的该类名
     */
    public static void popUpClass(String className) {
        // lastIndexOf removes the newest copy when the same class has been opened more than once.
        // Names that are not in the list are ignored.
        int index = preActivityList.lastIndexOf(className);
        if (index >= 0) {
            preActivityList.remove(index);
        }
    }

    /**
     * 打开网页：网页地址记入页面历史
     */
    public static void setPreAction(String url) {
        // A null url is skipped, but duplicate urls are appended again, each as its own entry.
        if (url != null) {
            preActivityList.add(url);
        }
    }

    /**
     * 网页界面关闭：把它打开过的网页地址从页面历史中去掉
     */
    public static void deleteUrl(ArrayList<String> urlList) {
        // Each url in the argument removes one occurrence, searched from the end. A url listed
        // twice removes two copies.
        for (String url : urlList) {
            int index = preActivityList.lastIndexOf(url);
            if (index >= 0) {
                preActivityList.remove(index);
            }
        }
    }

    /**
     * 原生页面关闭(在popUpClass之前调用)：下面一页是网页时记录"从原生返回网页"
     */
    public static void checkAppGoBackToWeb(Context context) {
        // With fewer than two entries there is no page beneath the current one, so nothing is
        // logged.
        int size = preActivityList.size();
        if (size >= 2) {
            // The entry at size-2 is the page underneath the closing native page, which is why
            // this must run before popUpClass pops the top.
            String pre = preActivityList.get(size - 2);
            if (isWebPage(pre)) {
                buryPrintln("appGoBackToWeb:" + preActivityList.get(size - 1) + " -> " + pre);
            }
        }
    }

    /**
     * 网页界面关闭后返回原生页面，lastUrl为最后打开的网页
     */
    public static void uploadWebGoBackToApp(Context context, String lastUrl) {
        // Walks back from the newest entry to the most recent native page; page stays "" when
        // every entry is a web address.
        String page = "";
        for (int i = preActivityList.size() - 1; i >= 0; i--) {
            if (!isWebPage(preActivityList.get(i))) {
                page = preActivityList.get(i);
                break;
            }
        }
        buryPrintln("webGoBackToApp:" + lastUrl + " -> " + page);
    }

    /**
     * 网页加载完成后执行的脚本：把来源页面告诉网页(startapp.setPreActivity)。
     * preActivity不为空时用它，否则isAddPreActivity为true时用网页之前的原生页面，都没有时什么也不做。
     */
    public static String getJSUrl(Context context, boolean isAddPreActivity, String preActivity) {
        // An explicit preActivity wins. Otherwise, if isAddPreActivity is set, the newest native
        // page in the history is used.
        String pre = "";
        if (!TextUtils.isEmpty(preActivity)) {
            pre = preActivity;
        } else if (isAddPreActivity) {
            for (int i = preActivityList.size() - 1; i >= 0; i--) {
                if (!isWebPage(preActivityList.get(i))) {
                    pre = preActivityList.get(i);
                    break;
                }
            }
        }
        // With no source page the returned script is a no-op, so callers can load it
        // unconditionally.
        if (TextUtils.isEmpty(pre)) {
            return "javascript:void(0)";
        }
        // The page name sits inside a double-quoted string nested in a single-quoted eval
        // argument. Backslashes and both quote kinds are stripped so the name cannot end either
        // string early. The call runs only if the page defines startapp.setPreActivity.
        return "javascript:eval('if(window.startapp && window.startapp.setPreActivity){ startapp.setPreActivity(\""
                + pre.replace("\\", "").replace("'", "").replace("\"", "") + "\"); }')";
    }

    /**
     * 最上层Activity的类名
     */
    public static String getTopActivity(Context context) {
        // Any failure, such as a missing permission or an empty task list, ends in the "" fallback
        // below.
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for at most one task, the one on top.
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                ComponentName top = tasks.get(0).topActivity;
                if (top != null) {
                    return top.getClassName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 应用是否在前台
     */
    public static boolean isAppOnForeground(Context context) {
        // Returns false when the system gives no process list.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Needs both a process whose name equals the package name and a foreground importance
            // level.
            if (process.processName.equals(packageName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 重新打开首页，extras交给MainActivity(gotoHome、gotoUser、isPush...)
     */
    public static void startMainActivity(Context context, Bundle bundle) {
        // Bundle extras are copied onto the intent only when a bundle is given.
        Intent intent = new Intent(context, MainActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // NEW_TASK allows starting from a non-Activity context. CLEAR_TOP with SINGLE_TOP reuses
        // an existing MainActivity, finishing the activities above it, instead of creating a
        // second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------- 屏幕

    public static int getWidth(Context context) {
        // Current display width in pixels, from the resource display metrics.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        // Current display height in pixels, from the same metrics.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Converts dp to pixels and rounds to the nearest integer.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest; 3dp at density 1.5 gives 4.5 + 0.5 = 5
        // pixels.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of sp scaling; the result is left unrounded.
     */
    public static float px2sp(Context context, float pxValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Divides by scaledDensity, which includes the user's font-size setting, not just screen
        // density.
        return pxValue / metrics.scaledDensity;
    }

    // ---------------------------------------------------------------- 日期

    /**
     * 把服务器日期("yyyy-MM-dd HH:mm:ss"，也接受只到分钟或只有日期的形式)解析成Date，失败返回null
     */
    public static Date getDate(String date) {
        // Null or empty input returns null before any parsing is attempted.
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        // Slashes become dashes, so "2015/3/8" is parsed as "2015-3-8". The lenient parser also
        // accepts unpadded numbers.
        String str = date.trim().replace('/', '-');
        // Patterns are tried longest first. parse(String) ignores trailing text, so the date-only
        // pattern tried first would match every full timestamp and lose its time.
        for (String pattern : PARSE_PATTERNS) {
            try {
                // A new formatter is made per call because SimpleDateFormat instances are not
                // thread-safe.
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
            } catch (ParseException e) {
                // 试下一个格式
            }
        }
        return null;
    }

    private static String format(Date date, String pattern) {
        // Output always uses Locale.CHINA, so numerals and separators do not vary with the device
        // locale.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 服务器日期按pattern格式化，无法解析时返回""
     */
    public static String formatDateTime(String dateTime, String pattern) {
        // Returns "" when the input can't be parsed, instead of throwing.
        Date date = getDate(dateTime);
        return date == null ? "" : format(date, pattern);
    }

    /**
     * 日期(可不补零，如1985-1-1)按pattern格式化，无法解析时返回""
     */
    public static String formatDate(String date, String pattern) {
        // Unpadded input such as "1985-1-1" already works through getDate's lenient parsing, so
        // this simply delegates.
        return formatDateTime(date, pattern);
    }

    /**
     * prefix + 按pattern格式化的日期
     */
    public static String formatToDateTime(String date, String prefix, String pattern) {
        // When the date can't be parsed, the prefix is returned alone.
        return prefix + formatDateTime(date, pattern);
    }

    /**
     * Shifts the current moment by whole days and keeps the time of day, formatted with the server
     * pattern.
     */
    private static String getDayFromToday(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format(calendar.getTime(), DATE_TIME_PATTERN);
    }

    /** 现在("yyyy-MM-dd HH:mm:ss") */
    public static String getToday() {
        // Current date and time in the server pattern.
        return getDayFromToday(0);
    }

    /** 今天的日期加上时间，例如getToday(" 00:00:00") */
    public static String getToday(String time) {
        // The time text is appended verbatim, so the caller must include the leading space.
        return format(new Date(), "yyyy-MM-dd") + time;
    }

    /** 明天此时 */
    public static String getTomorrow() {
        // Current time of day, one day ahead.
        return getDayFromToday(1);
    }

    /** 后天此时 */
    public static String getAcquired() {
        // Current time of day, two days ahead.
        return getDayFromToday(2);
    }

    /**
     * An unreadable time returns 0, the same result as an exact match with now.
     */
    private static int compareToNow(String time) {
        Date date = getDate(time);
        if (date == null) {
            return 0;
        }
        long now = System.currentTimeMillis();
        // The comparison is at millisecond precision, so 0 is practically only reached for
        // unparseable input.
        return now < date.getTime() ? -1 : (now == date.getTime() ? 0 : 1);
    }

    /**
     * 当前时间与time比较：早于time返回-1，相等0，晚于1
     */
    public static int checkTime(String time) {
        // Same result as compareTime; both delegate to compareToNow.
        return compareToNow(time);
    }

    /**
     * 当前时间与time比较：早于time返回-1，相等0，晚于(已过期)1
     */
    public static int compareTime(String time) {
        // Delegates to compareToNow.
        return compareToNow(time);
    }

    /**
     * 两个时间比较：time1早于time2返回-1，相等(或无法解析)0，晚于1
     */
    public static int checkToTime(String time1, String time2) {
        // Either side failing to parse makes the result 0.
        Date date1 = getDate(time1);
        Date date2 = getDate(time2);
        if (date1 == null || date2 == null) {
            return 0;
        }
        // Date.compareTo yields -1, 0 or 1, matching the javadoc contract.
        return date1.compareTo(date2);
    }

    /**
     * A null date, meaning unparsed input, is never the same day.
     */
    private static boolean isSameDay(Date date, int daysFromToday) {
        if (date == null) {
            return false;
        }
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Comparing year together with day-of-year handles year boundaries: Dec 31 plus one day is
        // Jan 1 of the next year.
        return c.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when the date falls on today's calendar day.
     */
    public static boolean checkDataIsToday(String date) {
        return isSameDay(getDate(date), 0);
    }

    /**
     * True when the date falls on tomorrow's calendar day.
     */
    public static boolean checkDataIsTomorrow(String date) {
        return isSameDay(getDate(date), 1);
    }

    /**
     * 两个日期相差的天数(end - start，按日历日)，无法解析时返回0
     */
    public static int getDaysBetweenTwoDates(String start, String end) {
        // Either date failing to parse gives 0.
        Date startDate = getDate(start);
        Date endDate = getDate(end);
        if (startDate == null || endDate == null) {
            return 0;
        }
        // Both ends are moved to midnight, then the difference is divided by a day and rounded,
        // which absorbs 23- or 25-hour days. "2015-03-08 23:00" to "2015-03-09 01:00" gives 1.
        return (int) Math.round((startOfDay(endDate) - startOfDay(startDate)) / (24.0 * 60 * 60 * 1000));
    }

    /**
     * Clears the time fields in the default time zone so that only the calendar day remains.
     */
    private static long startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * 开始时间加上minutes分钟
     */
    public static Date getendDate(Date start, int minutes) {
        // Calendar.add carries across hours and days, so 90 minutes after 23:00 lands at 00:30 the
        // next day.
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        c.add(Calendar.MINUTE, minutes);
        return c.getTime();
    }

    /**
     * 从now到end的剩余时间"HH:mm:ss"，已到时返回""
     */
    public static String countdown(Date now, Date end) {
        // Integer division drops any partial second.
        long seconds = (end.getTime() - now.getTime()) / 1000;
        if (seconds <= 0) {
            return "";
        }
        // Hours are not capped at 24: 90061 seconds gives 25 h, 1501 % 60 = 1 min and 1 s, shown
        // as "25:01:01".
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * 时长文字：x天x小时x分钟(为0的天、小时不显示)
     */
    private static String durationText(long minutes, Context context) {
        // Negative spans are shown as zero minutes.
        if (minutes < 0) {
            minutes = 0;
        }
        // For 1500 minutes: 1500 / 1440 = 1 day, 1500 / 60 % 24 = 1 hour, 1500 % 60 = 0 minutes.
        long day = minutes / (24 * 60);
        long hour = minutes / 60 % 24;
        long min = minutes % 60;
        StringBuilder sb = new StringBuilder();
        if (day > 0) {
            sb.append(day).append(context.getResources().getString(R.string.common_day));
        }
        // The hour part is shown whenever there are days, even when it is zero, so 1440 minutes
        // reads as 1 day, 0 hours, 0 minutes.
        if (day > 0 || hour > 0) {
            sb.append(hour).append(context.getResources().getString(R.string.common_hours));
        }
        sb.append(min).append(context.getResources().getString(R.string.common_minute));
        return sb.toString();
    }

    /**
     * begin到end的时长(例如停车时长)，无法解析时返回""
     */
    public static String getTimeDifference(String begin, String end, Context context) {
        // Both ends go through getDate; if either fails, the result is "".
        Date beginDate = getDate(begin);
        Date endDate = getDate(end);
        if (beginDate == null || endDate == null) {
            return "";
        }
        // The span is truncated to whole minutes before being formatted.
        return durationText((endDate.getTime() - beginDate.getTime()) / 60000, context);
    }

    /**
     * 分钟数转成x小时x分钟
     */
    public static String minuteToHour(int minutes, Context context) {
        // Uses the same day/hour/minute text as getTimeDifference.
        return durationText(minutes, context);
    }

    /**
     * 现在到end还有x天x小时
     */
    public static String daysBetweenWithHour(String end, Context context) {
        // An unreadable end date gives "".
        Date endDate = getDate(end);
        if (endDate == null) {
            return "";
        }
        // Truncated to whole hours; 50 hours reads as 2 days 2 hours.
        long hours = (endDate.getTime() - System.currentTimeMillis()) / (60 * 60 * 1000);
        // An end time already passed is shown as 0 days 0 hours.
        if (hours < 0) {
            hours = 0;
        }
        return hours / 24 + context.getResources().getString(R.string.common_day)
                + hours % 24 + context.getResources().getString(R.string.common_hours);
    }

    /**
     * 优惠的时间提示：未开始时"未开始"，否则"剩余x天x小时"
     */
    public static CharSequence getTimeInfo(String st, String et, Context context) {
        // An unparseable start time makes checkTime return 0, so the offer is treated as already
        // started.
        if (checkTime(st) < 0) {
            return context.getResources().getString(R.string.common_not_started);
        }
        // Joins the "remaining" text with the countdown from daysBetweenWithHour.
        return context.getResources().getString(R.string.common_remain) + daysBetweenWithHour(et, context);
    }

    /**
     * Uses the context's configured locale for the weekday name, or the default locale when none
     * is set.
     */
    private static String dayOfWeek(Date date, Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // The "EEEE" pattern gives the full weekday name.
        return new SimpleDateFormat("EEEE", locale == null ? Locale.getDefault() : locale).format(date);
    }

    /**
     * 星期几
     */
    public static String displayDayOfWeekNew(Date date, Context context) {
        // Weekday name for the date in the context's locale.
        return dayOfWeek(date, context);
    }

    /**
     * 日期是星期几(前面带空格，接在"MM-dd"后面)，无法解析时返回""
     */
    public static String getWeek(String date, Context context) {
        // The leading space lets the result follow a "MM-dd" string directly.
        Date d = getDate(date);
        return d == null ? "" : " " + dayOfWeek(d, context);
    }

    /**
     * "7:30" gives 7 * 60 + 30 = 450. Any error, including a missing colon or non-numeric text,
     * gives -1. Ranges are not checked, so "25:00" gives 1500.
     */
    private static int minuteOfDay(String hhmm) {
        try {
            String[] parts = hhmm.trim().split(":");
            return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
        } catch (Exception e) {
            return -1;
        }
    }

    /** "HH:mm"是否在凌晨6点之前 */
    public static boolean isBeforeSix(String hhmm) {
        // The minute >= 0 check stops the -1 error value from counting as before 06:00.
        int minute = minuteOfDay(hhmm);
        return minute >= 0 && minute < 6 * 60;
    }

    /** "HH:mm"是否在晚上6点(含)之后 */
    public static boolean isAfterSix(String hhmm) {
        // The -1 error value is below 1080, so invalid input is never reported as after 18:00.
        return minuteOfDay(hhmm) >= 18 * 60;
    }

    // ---------------------------------------------------------------- 数字与文字

    /**
     * 保留places位小数(四舍五入)，不是数字时原样返回
     */
    public static String decimalPlace(String number, int places) {
        // HALF_UP rounding: "2.345" with 2 places gives "2.35". toPlainString avoids exponent
        // notation.
        try {
            return new BigDecimal(number.trim()).setScale(places, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (Exception e) {
            // Any failure, including a null or non-numeric input, returns the input unchanged.
            return number;
        }
    }

    /**
     * 保留两位小数(四舍五入)
     */
    public static double twoDecimal(double number) {
        // NaN and infinity cannot become a BigDecimal, so they are returned as they are.
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            return number;
        }
        // Going through Double.toString keeps 2.675 as "2.675", so it rounds to 2.68; new
        // BigDecimal(2.675) would hold 2.67499… and round down.
        return new BigDecimal(Double.toString(number)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 评分：整数部分用bigSp、小数部分用smallSp，颜色为color，例如"7.5"
     */
    public static Spanned getScore(String score, int color, int bigSp, int smallSp) {
        // A null score becomes an empty span.
        String str = score == null ? "" : score;
        SpannableString span = new SpannableString(str);
        int dot = str.indexOf('.');
        // For "7.5" the big part is "7" and ".5", dot included, gets the small size. Without a dot
        // the whole text is big.
        int end = dot < 0 ? str.length() : dot;
        // The colour covers the whole text; the sizes are in dip because the second
        // AbsoluteSizeSpan argument is true.
        span.setSpan(new ForegroundColorSpan(color), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(bigSp, true), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (end < str.length()) {
            span.setSpan(new AbsoluteSizeSpan(smallSp, true), end, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * 每length个字符加一个空格，便于阅读券码，例如"1234 5678 90"
     */
    public static String resolveString(int length, String str) {
        // A null string or a non-positive group length returns the input unchanged.
        if (str == null || length <= 0) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            // A space goes before each index that is a multiple of length: "1234567890" with 4
            // gives "1234 5678 90".
            if (i > 0 && i % length == 0) {
                sb.append(' ');
            }
            sb.append(str.charAt(i));
        }
        return sb.toString();
    }

    /**
     * 手机号中间四位换成*，例如138****1234
     */
    public static String phoneToStar(String phone) {
        // Inputs shorter than 11 characters are returned unmasked.
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        // Keeps the first 3 and last 4 characters; a longer input loses all of its middle
        // characters, replaced by exactly four stars.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * 距离：不足1000米显示x米，否则x.x公里
     */
    public static String formatDistance(int metres, Context context) {
        // Values under 1000, including negatives, are shown in metres.
        if (metres < 1000) {
            return metres + context.getResources().getString(R.string.common_metre);
        }
        // 1250 becomes 1.25 km, which is exact in binary, and HALF_UP rounds it to "1.3".
        return new BigDecimal(metres / 1000.0).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString()
                + context.getResources().getString(R.string.common_kilometre);
    }

    /**
     * 去掉重复项，保留第一次出现的顺序
     */
    public static List<String> removeDuplicateWithOrder(List<String> list) {
        // The LinkedHashSet keeps the first occurrence of each value in its original order, and
        // the result is a new list.
        return new ArrayList<String>(new LinkedHashSet<String>(list));
    }

    // ---------------------------------------------------------------- URL

    public static String getProtocol(String url) {
        // A null url is parsed as "", and missing parts come back as "" rather than null.
        String scheme = Uri.parse(url == null ? "" : url).getScheme();
        return scheme == null ? "" : scheme;
    }

    public static String getHost(String url) {
        // Host part, or "".
        String host = Uri.parse(url == null ? "" : url).getHost();
        return host == null ? "" : host;
    }

    public static String getPath(String url) {
        // Path in its encoded form.
        String path = Uri.parse(url == null ? "" : url).getEncodedPath();
        return path == null ? "" : path;
    }

    /** 问号后面的参数串(未解码) */
    public static String getQuery(String url) {
        // Still percent-encoded; decoding is left to getParseParametersWithDecode.
        String query = Uri.parse(url == null ? "" : url).getEncodedQuery();
        return query == null ? "" : query;
    }

    /** #后面的部分 */
    public static String getUrlRef(String url) {
        // Fragment in its encoded form.
        String fragment = Uri.parse(url == null ? "" : url).getEncodedFragment();
        return fragment == null ? "" : fragment;
    }

    /**
     * 参数串"a=1&b=2"转成Map(值不解码，按出现顺序)
     */
    public static Map<String, String> getParseParameters(String query) {
        // A LinkedHashMap keeps keys in the order they first appear.
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (TextUtils.isEmpty(query)) {
            return map;
        }
        // Empty pieces from "&&" are skipped.
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            // Splits only at the first "=", so "c=1=2" maps c to "1=2". "a=1&a=2" keeps a in its
            // first position with the value "2".
            int index = pair.indexOf('=');
            if (index < 0) {
                map.put(pair, "");
            } else {
                map.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        return map;
    }

    /**
     * 同getParseParameters，值按UTF-8解码
     */
    public static Map<String, String> getParseParametersWithDecode(String query) {
        // Changing values through entry.setValue during iteration is allowed and does not reorder
        // the map.
        Map<String, String> map = getParseParameters(query);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                // URLDecoder also turns "+" into a space.
                entry.setValue(URLDecoder.decode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                // 不是合法的编码时保留原值
            }
        }
        return map;
    }

    /**
     * 分享文字中的链接(第一个http/https地址)，没有时返回""
     */
    public static String getSinaUrl(String str) {
        // A null input gives "".
        if (str == null) {
            return "";
        }
        // The match ends at whitespace, quotes, angle brackets, or a full-width comma or period,
        // so trailing punctuation is not taken into the link.
        Matcher matcher = Pattern.compile("https?://[^\\s\"'<>，。]+").matcher(str);
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * 首页菜单(assets中的Tab.json，当前商场)里类型为tabType的网页地址，测试环境用testweburl
     */
    public static String getTabUrl(Context context, int tabType) {
        String url = "";
        try {
            // Expects an array of mall objects, each with a "mid" and a "d" array of tab items
            // that carry "t", "weburl" and "testweburl".
            JSONArray tabs = new JSONArray(FileUtil.readAssets(context, "Tab.json"));
            JSONArray items = null;
            for (int i = 0; i < tabs.length(); i++) {
                JSONObject mall = tabs.optJSONObject(i);
                // Only the first mall whose id equals the current getMid is used.
                if (mall != null && mall.optString("mid").equals(getMid(context))) {
                    items = mall.optJSONArray("d");
                    break;
                }
            }
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (item != null && item.optInt("t") == tabType) {
                        // When Constant.getApi() is "1", the test address is chosen. A missing
                        // mall or tab, or a JSON error, leaves "".
                        url = Constant.getApi().equals("1") ? item.optString("testweburl") : item.optString("weburl");
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 用浏览器打开地址
     */
    public static void openUrl(Context context, String url) {
        // A malformed address or a missing handling app raises an exception, which is caught and
        // printed.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- 图片

    private static boolean isNoImage(String url) {
        // The literal text "null" is treated the same as an empty address.
        return TextUtils.isEmpty(url) || "null".equals(url);
    }

    /**
     * 按尺寸取图：图片地址后加 w(宽)、h(高)、s(缩放方式：0铺满裁剪、1等比缩放、3按宽、4按高)
     */
    public static String getFullImgURL(String url, int width, int height, int scaleMode) {
        // Empty or "null" addresses come back unchanged, so no size parameters are added to them.
        if (isNoImage(url)) {
            return url;
        }
        // Uses "&" if the address already has a query: "a.jpg" with 200, 100, 0 gives
        // "a.jpg?w=200&h=100&s=0".
        return url + (url.contains("?") ? "&" : "?") + "w=" + width + "&h=" + height + "&s=" + scaleMode;
    }

    /**
     * 同上，另加图片质量q(1-100)
     */
    public static String getFullImgURL(String url, int width, int height, int scaleMode, int quality) {
        // Empty or "null" addresses are returned unchanged, with no q added.
        if (isNoImage(url)) {
            return url;
        }
        // The quality parameter is appended after the size parameters.
        return getFullImgURL(url, width, height, scaleMode) + "&q=" + quality;
    }

    /**
     * 查看大图：按屏幕宽度取图
     */
    public static String getNormalImgURL(Context context, String url) {
        // Height 1 together with mode 3 asks for the image by the screen width.
        return getFullImgURL(url, getWidth(context), 1, 3);
    }

    /**
     * 图片转成黑白(灰度)
     */
    public static Bitmap convertToBlackWhite(Bitmap bitmap) {
        // A null bitmap gives null.
        if (bitmap == null) {
            return null;
        }
        // Draws into a new ARGB_8888 bitmap, so the input bitmap is not modified.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Zero saturation removes all colour and leaves only brightness.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * 读取图片文件的缩略图(边长不超过240像素左右)
     */
    public static Bitmap createImageThumbnail(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int size = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Doubles the sample while the halved edge stays at least 240. For a 4000 px edge the
        // sample goes 2, 4, 8, 16 and stops, since 4000 / 32 = 125, leaving about 250 px. An
        // unreadable file never passes the test, so the sample stays 1.
        while (size / (sample * 2) >= 240) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 会员卡背景色，colour如"#FF6600"或"FF6600"
     */
    public static void setSelectedVipCardBg(String colour, View view) {
        // An empty or invalid colour leaves the background unchanged.
        Integer color = parseColor(colour);
        if (color != null) {
            view.setBackgroundColor(color);
        }
    }

    /**
     * 会员卡背景色(圆角)
     */
    public static void setSelectedVipCardBgV2(Context context, String colour, View view) {
        // Same parsing as above; invalid colours are ignored.
        Integer color = parseColor(colour);
        if (color != null) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            // The corner radius is 8dp, converted to pixels for this screen.
            drawable.setCornerRadius(dip2px(context, 8));
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Converts a colour string to an int, or null when it is empty or invalid.
     */
    private static Integer parseColor(String colour) {
        if (TextUtils.isEmpty(colour)) {
            return null;
        }
        String str = colour.trim();
        try {
            // Adds "#" when missing, so "FF6600" and "#FF6600" parse alike. Bad text throws
            // IllegalArgumentException, which becomes null.
            return android.graphics.Color.parseColor(str.startsWith("#") ? str : "#" + str);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- 加密

    /**
     * 密码DES加密(ECB/PKCS5Padding)后Base64
     */
    public static String encryptDES(String str) {
        try {
            // DESKeySpec uses the first 8 bytes of the key.
            DESKeySpec keySpec = new DESKeySpec(DES_KEY.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
            byte[] data = cipher.doFinal(str.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 output on one line. Any failure, including a null input,
            // makes the method return "".
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * MD5(32位小写十六进制)
     */
    public static String getMD5Str(String str) {
        // Hashes the UTF-8 bytes of the input with MD5 and hex-encodes the digest.
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff makes each byte unsigned, so every byte prints as exactly two
                // hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are always available on the platform, so these checked exceptions are
            // rethrown unchecked rather than handled.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 16位MD5(32位结果的第9到24位)，用于密码和请求签名
     */
    public static String md5shot(String str) {
        // Characters 8 through 23 of the 32-character hash, 16 characters in all.
        return getMD5Str(str).substring(8, 24);
    }

    /**
     * 把用户id和token写到dir下的userinfo.txt(供蓝牙定位等读取)；dir如"mnt/sdcard/beacons"，
     * 其中的"mnt/sdcard"换成应用私有的文件目录(其他应用读不到)
     */
    public static void writeUserInfo(Context context, String dir, String uid, String token) {
        // replaceFirst removes a leading "mnt/sdcard" or "/mnt/sdcard", so "mnt/sdcard/beacons"
        // becomes "/beacons" inside getFilesDir.
        File folder = new File(context.getFilesDir(), dir.replaceFirst("^/?mnt/sdcard", ""));
        FileOutputStream out = null;
        try {
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // Overwrites userinfo.txt on each call.
            out = new FileOutputStream(new File(folder, "userinfo.txt"));
            // The file holds two lines in the form "uid=…" and "token=…".
            out.write(("uid=" + uid + "\ntoken=" + token + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            println("writeUserInfo:" + e.getMessage());
        } finally {
            // The stream is closed in finally, so it is released even after a failed write.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---------------------------------------------------------------- 第三方分享

    public static String getQQid() {
        // Share id constant.
        return QQ_ID;
    }

    public static String getQQkey() {
        // Share key constant.
        return QQ_KEY;
    }

    public static String getWeiXin() {
        // Share app id constant.
        return WEIXIN_APP_ID;
    }

    // ---------------------------------------------------------------- 蓝牙

    /** 设备是否支持BLE扫描(Android 4.3及以上并有蓝牙) */
    public static boolean whetherOrNotOpenBt() {
        // API level 18 is the first with BLE scanning, and a null default adapter means the device
        // has no Bluetooth.
        return Build.VERSION.SDK_INT >= 18 && BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * A device without an adapter counts as off.
     */
    public static boolean isBtOpen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Turns Bluetooth on directly, without asking the user.
     */
    public static void openBt() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            try {
                // The boolean that enable() returns is ignored. A missing permission throws
                // SecurityException, which is caught.
                adapter.enable();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    // ---------------------------------------------------------------- 网络、定位、电话

    public static boolean isConnect(Context context) {
        // Checks the active network through ConnectivityManager.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 定位开关(GPS或网络定位)是否打开 */
    public static boolean isLocation(Context context) {
        // Reads the state of the location providers.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location being enabled is enough.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Wi-Fi是否打开；没打开时弹框提示去设置
     */
    public static boolean checkWifiisOpenShowAlert(final Context context) {
        // The WifiManager is taken from the application context, not the passed one.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            return true;
        }
        // A dialog needs a live Activity window. For other contexts, or a finishing Activity, this
        // just returns false.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.common_prompt)
                    .setMessage(R.string.common_wifi_not_open)
                    .setPositiveButton(R.string.common_go_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system Wi-Fi settings screen from the same Activity.
                            context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, null)
                    .show();
        }
        return false;
    }

    /**
     * 打开拨号界面
     */
    public static void callPhone(String number, Context context) {
        // Empty numbers are ignored.
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // ACTION_DIAL only fills the number into the dialer, so the user still presses call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim()));
        // NEW_TASK is added when the context is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 多个号码时先选择要拨打的号码
     */
    public static void callPhone(final String[] numbers, final Context context) {
        // Null or empty arrays do nothing, and one number skips the chooser.
        if (numbers == null || numbers.length == 0) {
            return;
        }
        if (numbers.length == 1) {
            callPhone(numbers[0], context);
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.common_call_phone)
                .setItems(numbers, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog items are built from numbers, so which indexes the chosen
                        // number.
                        callPhone(numbers[which], context);
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }

    // ---------------------------------------------------------------- 百度定位(实例方法)

    /**
     * 定位结果回调
     */
    public interface CoCallBack {
        /**
         * Called with the coordinates of a successful fix.
         */
        void getCoordinate(double lat, double lng);

        /** 定位失败，调用方可重新定位 */
        void restart();
    }

    /**
     * Stored by the constructor; getCoordinate uses its own context parameter instead.
     */
    private Context context;
    /**
     * Set through setOnCallBackListener; while it is null, results are dropped.
     */
    private CoCallBack coCallBack;

    /**
     * Only stores the context; nothing is requested until getCoordinate is called.
     */
    public Common(Context context) {
        this.context = context;
    }

    /**
     * Must be set before a result arrives, or that result is lost.
     */
    public void setOnCallBackListener(CoCallBack coCallBack) {
        this.coCallBack = coCallBack;
    }

    /**
     * 百度定位一次。成功回调getCoordinate；失败时retry小于最大次数才回调restart
     */
    public void getCoordinate(Context context, final int retry) {
        // Gets the shared location API through the application context.
        final BaiduLocationAPI api = BaiduLocationAPI.getInstance(context.getApplicationContext());
        api.requestLocationInfo(new BaiduLocationAPI.SuccessLocationListenner() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stops the location API on the first result, making each call a one-shot lookup.
                api.stop();
                if (coCallBack == null) {
                    return;
                }
                // A fix with latitude or longitude within 0.000001 of zero is treated as a
                // failure.
                if (location != null && Math.abs(location.getLatitude()) > 0.000001
                        && Math.abs(location.getLongitude()) > 0.000001) {
                    coCallBack.getCoordinate(location.getLatitude(), location.getLongitude());
                } else if (retry < MAX_LOCATE_RETRY) {
                    coCallBack.restart();
                }
            }
        });
    }
}
