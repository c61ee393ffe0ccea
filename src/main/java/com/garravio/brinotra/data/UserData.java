/*
 * Keeps the signed-in user's profile and session values as strings in SharedPreferencesData, one
 * fixed key per field, through static get, set and del methods that each take a Context. Getters
 * turn a null from the store into an empty string, so callers test for "" rather than null.
 * Setting the name or phone also fills the matching copies held by GrouponData, SaleData and
 * MovieData when those are still empty, and exitLogin clears the session keys together with those
 * copies. The Cydyc cookie is written only when CydycUtil.isCydycByMid reports true for the
 * Context.
 */
package com.garravio.brinotra.data;

import android.content.Context;
import android.text.TextUtils;

import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.util.app.CydycUtil;

/**
 *         用户的缓存信息
 */
public class UserData {

    /**
     * Clears the session on logout: UID, token, name, password and account are removed, while
     * phone, nickname, sex and avatar URL stay stored, so getUserPhone still returns the old
     * number afterwards.
     */
    public static void exitLogin(Context mContext) {
        delUserUID(mContext);
        delUserToken(mContext);
        delUserName(mContext);
        delUserPwd(mContext);
        delUserAccount(mContext);
        // The cookie key is removed only under the same CydycUtil check that guards
        // setCydycCookie.
        if (CydycUtil.isCydycByMid(mContext)) {
            delCydycCookie(mContext);
        }
        // 优惠券
        GrouponData.delUserName(mContext);
        // The name and phone copies in the other data classes are cleared too, so the next
        // setUserName or setUserPhone fills them again because their empty checks then pass.
        GrouponData.delUserPhone(mContext);
        SaleData.delUserName(mContext);
        SaleData.delUserPhone(mContext);
        MovieData.delUserPhone(mContext);
        if (ReleaseConfig.isOpenHXChat(mContext)) {
        }
    }
    /**
     * Preference keys for each field; renaming a key leaves values saved under the old key unread,
     * so an updated install would read that field as empty.
     */
    private static String userID = "UserData_u";// 用户ID
    private static String userToken = "UserData_token";// 用户Token
    private static String userPhone = "UserData_phone";// 用户手机号码
    private static String userNick = "UserData_nick";// 用户昵称
    private static String userName = "UserData_name";// 用户名
    private static String userSex = "UserData_sex";// 用户性别
    private static String userUrl = "UserData_url";// 用户头像
    private static String userPwd = "UserData_pwd";// 用户密码
    // 用户账号
    private static String userAccount = "UserData_account";

    // Cydyc平台的Cookie
    private static String cydycRemoveCookie = "cydyc_remove_cookie";

    /**
     * Returns the stored UID, or "" when the store gives null; every getter in this class follows
     * the same null-to-empty rule.
     */
    public static String getUserUID(Context mContext) {
        String result = SharedPreferencesData.getInstance(mContext).getSharedPreferences(userID);
        if (result == null) {
            result = "";
        }
        return result;
    }

    //Cookie数据
    public static void setCydycCookie(Context mContext, String s) {
        // When the check is false the value is dropped without any write, so a later
        // getCydycCookieValue returns whatever was stored before, or "".
        if (CydycUtil.isCydycByMid(mContext)) {
            SharedPreferencesData.getInstance(mContext).setSharedPreferences(cydycRemoveCookie, s);
        }
    }

    /**
     * Reads the cookie without the CydycUtil check, so it returns a value saved earlier even if
     * that check would now fail.
     */
    public static String getCydycCookieValue(Context mContext) {
        String result = SharedPreferencesData.getInstance(mContext).getSharedPreferences(cydycRemoveCookie);
        if (result == null) {
            result = "";
        }
        return result;
    }

    public static void delCydycCookie(Context mContext) {
        SharedPreferencesData.getInstance(mContext).removeSharedPreferences(cydycRemoveCookie);
    }

    public static void setUserUID(Context mContext, String s) {
        SharedPreferencesData.getInstance(mContext).setSharedPreferences(userID, s);
    }

    public static void delUserUID(Context mContext) {
        SharedPreferencesData.getInstance(mContext).removeSharedPreferences(userID);
    }

    public static String getUserToken(Context mContext) {
        String result = SharedPreferencesData.getInstance(mContext).getSharedPreferences(userToken);
        if (result == null) {
            result = "";
        }
        return result;
    }

    public static void setUserToken(Context mContext, String s) {
        SharedPreferencesData.getInstance(mContext).setSharedPreferences(userToken, s);
    }

    public static void delUserToken(Context mContext) {
        SharedPreferencesData.getInstance(mContext).removeSharedPreferences(userToken);
    }

    public static void delUserName(Context mContext) {
        SharedPreferencesData.getInstance(mContext).removeSharedPreferences(userName);
    }

    public static String getUserName(Context mContext) {
        String result = SharedPreferencesData.getInstance(mContext).getSharedPreferences(userName);
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Always overwrites the user's own name, but copies it to GrouponData and SaleData only where
     * their name is empty; for example, if GrouponData already holds "A", setting "B" leaves
     * GrouponData at "A" while an empty SaleData becomes "B".
     */
    public static void setUserName(Context mContext, String s) {
        SharedPreferencesData.getInstance(mContext).setSharedPreferences(userName, s);
        if (TextUtils.isEmpty(GrouponData.getUserName(mContext))) {
            GrouponData.setUserName(mContext, s);
        }
        if (TextUtils.isEmpty(SaleData.getUserName(mContext))) {
            SaleData.setUserName(mContext, s);
        }
    }

    public static String getUserPhone(Context mContext) {
        String result = SharedPreferencesData.getInstance(mContext).getSharedPreferences(userPhone);
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Same filling rule as setUserName, extended to MovieData: each of the three copies is written
     * only when TextUtils.isEmpty reports it null or empty, so a phone number already set in one
     * of those classes is never replaced here.
     */
    public static void setUserPhone(Context mContext, String s) {
        SharedPreferencesData.getInstance(mContext).setSharedPreferences(userPhone, s);
        if (TextUtils.isEmpty(GrouponData.getUserPhone(mContext))) {
            GrouponData.setUserPhone(mContext, s);
        }
        if (TextUtils.isEmpty(SaleData.getUserPhone(mContext))) {
            SaleData.setUserPhone(mContext, s);
        }
        if (TextUtils.isEmpty(MovieData.getUserPhone(mContext))) {
            MovieData.setUserPhone(mContext, s);
        }
    }

    /**
     * Removes only the main phone key; the copies in GrouponData, SaleData and MovieData are left
     * untouched.
     */
    public static void delUserPhone(Context mContext) {
        SharedPreferencesData.getInstance(mContext).removeSharedPreferences(userPhone);
    }

    public static void setUserNick(Context mContext, String s) {
        SharedPreferencesData.getInstance(mContext).setSharedPreferences(userNick, s);
    }

    public static String getUserNick(Context mContext) {
        String result = SharedPreferencesData.getInstance(mContext).getSharedPreferences(userNick);
        if (result == null) {
            result = "";
        }
        return result;
    }

    public static void delUserNick(Context mContext) {
        SharedPreferencesData.getInstance(mContext).removeSharedPreferences(userNick);
    }

    public static String getUserSex(Context mContext) {
        String result = SharedPreferencesData.getInstance(mContext).getSharedPreferences(userSex);
        if (result == null) {
            result = "";
        }
        return result;
    }

    public static void setUserSex(Context mContext, String s) {
        SharedPreferencesData.getInstance(mContext).setSharedPreferences(userSex, s);
    }

    public static void delUserSex(Context mContext) {
        SharedPreferencesData.getInstance(mContext).removeSharedPreferences(userSex);
    }

    public static void setUserUrl(Context mContext, String s) {
        SharedPreferencesData.getInstance(mContext).setSharedPreferences(userUrl, s);
    }

    public static void delUserUrl(Context mContext) {
        SharedPreferencesData.getInstance(mContext).removeSharedPreferences(userUrl);
    }

    public static String getUserUrl(Context mContext) {
        String result = SharedPreferencesData.getInstance(mContext).getSharedPreferences(userUrl);
        if (result == null) {
            result = "";
        }
        return result;
    }

        public static void setUserPwd(Context mContext, String s) {
        SharedPreferencesData.getInstance(mContext).setSharedPreferences(userPwd, s);
    }

    public static void delUserPwd(Context mContext) {
        SharedPreferencesData.getInstance(mContext).removeSharedPreferences(userPwd);
    }

    public static String getUserPwd(Context mContext) {
        String result = SharedPreferencesData.getInstance(mContext).getSharedPreferences(userPwd);
        if (result == null) {
            result = "";
        }
        return result;
    }

    public static void setUserAccount(Context mContext, String s) {
        SharedPreferencesData.getInstance(mContext).setSharedPreferences(userAccount, s);
    }

    public static void delUserAccount(Context mContext) {
        SharedPreferencesData.getInstance(mContext).removeSharedPreferences(userAccount);
    }

    public static String getUserAccount(Context mContext) {
        String result = SharedPreferencesData.getInstance(mContext).getSharedPreferences(userAccount);
        if (result == null) {
            result = "";
        }
        return result;
    }

}
