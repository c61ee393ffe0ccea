package com.garravio.brinotra.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.garravio.brinotra.data.SharedPreferencesData;
import com.garravio.brinotra.data.TranslateData;
import com.garravio.brinotra.util.Common;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多语言设置状态 跟随系统语言 中文 英文 三种情况。
 */
public class LanguageControl {
    /**
     * 默认为跟随系统语言。 0为跟随系统语言 。1为中文 。2 为英文
     */
    private String language = "language";

    /**
     * The codes are compared with equals. A stored value other than these three matches no branch:
     * the locale is left as it was, getUserLanguageStr returns its input unchanged, and
     * getStringInJSON and getLappString return "".
     */
    public String followingSystem = "0";
    public String Chinese = "1";
    public String English = "2";

    // 使用单例模式
    private Context context;
    private static LanguageControl mInstance = null;

    /**
     * The constructor is public, so direct instances exist beside the singleton; they share state
     * only through preferences and the app Resources.
     */
    public LanguageControl(Context context) {
        this.context = context;

    }

    /**
     * The context passed on the first call is kept for the life of the process; contexts passed on
     * later calls are ignored.
     */
    public static LanguageControl getInstance(Context context) {
        synchronized (LanguageControl.class) {
            if (null == mInstance) {
                mInstance = new LanguageControl(context);
            }
        }
        return mInstance;
    }

    /**
     * 跟随系统语言
     */
    public void setFollowingSystemLanguage() {
        SharedPreferencesData.getInstance(context).setSharedPreferences(language, followingSystem);
        updateConfiguration(followingSystem);
    }

    /**
     * 中文
     */
    public void setChineseLanguage() {
        SharedPreferencesData.getInstance(context).setSharedPreferences(language, Chinese);
        updateConfiguration(Chinese);
    }

    /**
     * 英文
     */
    public void setEnglishLanguage() {
        SharedPreferencesData.getInstance(context).setSharedPreferences(language, English);
        updateConfiguration(English);
    }

    /**
     * 得到用户选择设置的语言。
     */
    public String getLanguage() {
        String user_language = SharedPreferencesData.getInstance(context).getSharedPreferences(language);
        // Only null triggers the default; an empty stored string is returned as it is and matches
        // no language code.
        if (user_language == null) {
            setFollowingSystemLanguage();
            user_language = followingSystem;
        }
        return user_language;
    }

    /**
     * Re-applies the saved choice to the configuration, and in doing so also writes the same value
     * back to preferences.
     */
    public void setBootLanguage() {
        String user_language = getLanguage();
        if (user_language.equals(followingSystem)) {
            setFollowingSystemLanguage();
        } else if (user_language.equals(Chinese)) {
            setChineseLanguage();
        } else if (user_language.equals(English)) {
            setEnglishLanguage();
        }

    }

    /**
     * 更新设置项。 为app更新语言样式。
     */
    private void updateConfiguration(String user_language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (user_language.equals(followingSystem)) {
            Locale locale = Locale.getDefault();
            configuration.locale = locale;
        } else if (user_language.equals(Chinese)) {
            // Locale.CHINESE and Locale.ENGLISH carry a language only, with no country.
            Locale locale = Locale.CHINESE;
            configuration.locale = locale;
        } else if (user_language.equals(English)) {
            Locale locale = Locale.ENGLISH;
            configuration.locale = locale;
        }
        // The configuration object is changed in place and then pushed back, so resources looked
        // up afterwards use the new locale.
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /*
	 * 举个例子： [en-us]Android[/en-us][zn-ch]安卓[/zn-ch]
	 */
    public String getUserLanguageStr(String str) {
        if (!TextUtils.isEmpty(str)) {
            String user_language = getLanguage();
            if (user_language.equals(followingSystem)) {
                String str_locale_language = Locale.getDefault().getLanguage();
                if (str_locale_language.equals(Locale.ENGLISH.getLanguage())) {
                    // Tags are stripped only when the wanted language's opening and closing tags
                    // are both present; otherwise both blocks stay in the text.
                    if (str.contains("[en-us]") && str.contains("[/en-us]")) {
                        str = replace("[zn-ch]", "[/zn-ch]", str);
                        str = str.replace("[en-us]", "");
                        str = str.replace("[/en-us]", "");
                    }
                    // Only the English paths pass through replaceError, which translates error
                    // messages in JSON replies.
                    str = replaceError(str);
                } else {
                    if (str.contains("[zn-ch]") && str.contains("[/zn-ch]")) {
                        str = replace("[en-us]", "[/en-us]", str);
                        str = str.replace("[zn-ch]", "");
                        str = str.replace("[/zn-ch]", "");
                    }
                }
            } else if (user_language.equals(Chinese)) {
                if (str.contains("[zn-ch]") && str.contains("[/zn-ch]")) {
                    str = replace("[en-us]", "[/en-us]", str);
                    str = str.replace("[zn-ch]", "");
                    str = str.replace("[/zn-ch]", "");
                }
            } else if (user_language.equals(English)) {
                if (str.contains("[en-us]") && str.contains("[/en-us]")) {
                    str = replace("[zn-ch]", "[/zn-ch]", str);
                    str = str.replace("[en-us]", "");
                    str = str.replace("[/en-us]", "");
                }
                str = replaceError(str);
            }

        } else {
            // A null or empty input comes back as "".
            str = "";
        }
        return str;
    }

    /**
     * Looks for an entry in the translation table whose "ch" equals the reply's "_e", or "err"
     * when "_e" is empty, ignoring case and surrounding spaces. On a match it sets both fields to
     * that entry's "eng". For {"_e":"超时"} and the table
     * [{"ch":"x","eng":"y"},{"ch":"超时","eng":"Timeout"}], the first entry sets _e to "Error" and
     * the second overwrites it, so both _e and err become "Timeout".
     */
    private String replaceError(String str) {
        JSONObject json = null;
        try {
            String translateData = TranslateData.getTranslate(context);
            if (TextUtils.isEmpty(translateData)) {
                return str;
            }
            // A reply that is not JSON throws here, leaving json null, so the text is returned
            // unchanged below.
            json = new JSONObject(str);
            String _e = json.optString("_e");
            if (TextUtils.isEmpty(_e)) {
                _e = json.optString("err");
                Common.println("error:" + _e);
            }

            // The literal text "null" counts as no message.
            if (!TextUtils.isEmpty(_e) && !_e.equals("null")) {
                JSONArray jsonArray = new JSONArray(translateData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json_ = jsonArray.optJSONObject(i);
                    if (_e.trim().toUpperCase().equals(json_.optString("ch").trim().toUpperCase())) {
                        json.put("_e", json_.optString("eng"));
                        json.put("err", json_.optString("eng"));
                        return json.toString();
                    } else {
                        // Each entry that doesn't match sets _e to "Error", so when nothing
                        // matches the result carries "_e":"Error" while err keeps its original
                        // text.
                        json.put("_e", "Error");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // str was not JSON: return it unchanged
        if (json == null) {
            return str;
        }
        return json.toString();
    }

    /**
     * Each pass takes the text from the first start tag through the first end tag and removes
     * every copy of that exact text. The loop ends once either tag is gone. The start tag is
     * assumed to come before its end tag.
     */
    private String replace(String str_, String str_1, String str) {
        while (str.contains(str_) && str.contains(str_1)) {

            int length = str_1.length();
            String s = str.substring(str.indexOf(str_), str.indexOf(str_1) + length);
            System.out.println("s == " + s);
            str = str.replace(s, "");
            System.out.println("while == " + str);
        }
        return str;

    }

    /**
     * 得到JSON中对应语言的文字
     *
     * @param json         liked {"Name":"北京","EName":"Bei jing"};
     * @param defaultParam for example : "Name"
     * @param paramEn      for example : "EName"
     */
    public String getStringInJSON(JSONObject json, String defaultParam, String paramEn) {
        String str = "";
        String user_language = getLanguage();
        if (user_language.equals(followingSystem)) {
            String str_locale_language = Locale.getDefault().getLanguage();
            if (str_locale_language.equals(Locale.ENGLISH.getLanguage())) {
                if (json.has(paramEn)) {
                    str = json.optString(paramEn);
                } else {
                    str = json.optString(defaultParam);
                }

            } else {
                str = json.optString(defaultParam);
            }

        } else if (user_language.equals(Chinese)) {
            str = json.optString(defaultParam);

        } else if (user_language.equals(English)) {
            if (json.has(paramEn)) {
                str = json.optString(paramEn);
            } else {
                str = json.optString(defaultParam);
            }
        }
        return str;
    }

    /**
     * 获取我们与lapp的 协定字段。
     * <p>
     * language=zh-cn 中文 language=en-us 英文
     */
    public String getLappString() {
        String str = "";
        String user_language = getLanguage();
        if (user_language.equals(followingSystem)) {
            String str_locale_language = Locale.getDefault().getLanguage();
            if (str_locale_language.equals(Locale.ENGLISH.getLanguage())) {
                str = "language=en-us";
            } else {
                str = "language=zh-cn";
            }

        } else if (user_language.equals(Chinese)) {
            str = "language=zh-cn";

        } else if (user_language.equals(English)) {
            str = "language=en-us";
        }
        return str;

    }

}
