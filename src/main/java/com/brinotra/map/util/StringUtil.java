package com.brinotra.map.util;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    /**
     * 截取分隔
     *
     * @param text      字符串
     * @param separator 分隔字符串
     * @return 截取后的字符数组
     */
    public static String[] separate(String text, String separator) {
        // Returns null for empty text or separator; the length of the result tells whether the
        // separator was found.
        String[] result = null;
        if (!isEmpty(text) && !isEmpty(separator) && (result = new String[2]) != null) {
            int pos = text.indexOf(separator);
            // No separator gives a one-element array holding the trimmed text.
            if (pos < 0) {
                result = new String[1];
                result[0] = text.trim();
            } else {
                result[0] = text.substring(0, pos).trim();
                // Splits at the first match only; "a = b = c" with "=" gives "a" and "b = c".
                result[1] = text.substring(pos + separator.length()).trim();
            }
        }
        return result;
    }

    /**
     * 是否为空
     *
     * @param str 字符串
     * @return 为空 / 不为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 比较字符串是否一致
     *
     * @param s1 字符串 1
     * @param s2 字符串 2
     * @return 一致 / 不一致
     */
    public static boolean equals(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    /**
     * 比较字符串是否一致 (忽略大小写)
     *
     * @param s1 字符串 1
     * @param s2 字符串 2
     * @return 一致 / 不一致
     */
    public static boolean equalsIgnoreCase(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
    }

    /**
     * 转换为 int
     *
     * @param str          可能是一个数字
     * @param defaultValue 当不是数字时的默认值
     * @return 数字值或默认值
     */
    public static int parseInt(String str, int defaultValue) {
        if (isEmpty(str)) {
            return defaultValue;
        }
        String patt;
        int rbase = 10;
        String nstr = str;
        // A "#", "0x" or "0X" prefix selects base 16, so "#ff" gives 255.
        String[] vals = {"#", "0x", "0X"};
        for (int i = 0; i < vals.length; i++) {
            patt = vals[i];
            if (str.startsWith(patt)) {
                rbase = 16;
                nstr = str.substring(patt.length());
                break;
            }
        }
        // or oXXXXX
        if (rbase == 10 && (str.startsWith("o") || str.startsWith("O"))) {
            rbase = 16;
            nstr = str.substring(1);
        }
        try {
            // Malformed input or out-of-range values yield the default.
            return Integer.parseInt(nstr, rbase);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 转换为 float
     *
     * @param str          可能是一个float 或 Double值
     * @param defaultValue 当不是float或Double值时的默认值
     * @return float 或 Double值或默认值
     */
    public static float parseFloat(String str, float defaultValue) {
        // Null and blank input also fall through to the default.
        try {
            return Float.parseFloat(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 转换为 Long
     *
     * @param str          可能是一个日期
     * @param defaultValue 当不是Long值时的默认值
     * @return long
     */
    public static Long parseDate(String str, Long defaultValue) {
        try {
            // Uses the deprecated lenient Date.parse; the return value is milliseconds since the
            // epoch.
            return Date.parse(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 查找字符串在当前字符串中位置,可选择大小写
     *
     * @param text       主字符串
     * @param find       查找字符串
     * @param start      开始位置
     * @param ignorecase 是否忽略大小写
     * @return 字符串出现位置
     */
    public static int indexOf(String text, String find, int start, boolean ignorecase) {
        int result;
        if (ignorecase) {
            // Quoting makes regex metacharacters in find match literally.
            Pattern p = Pattern.compile(Pattern.quote(find), Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(text);
            result = m.find(start) ? m.start() : -1;
        } else {
            result = text.indexOf(find, start);
        }
        return result;
    }

    /**
     * 截取两个字符串之间的字串
     *
     * @param input      字符串
     * @param begPatt    开始标签
     * @param endPatt    结束标签
     * @param start      开始位置
     * @param ignorecase 是否忽略大小写
     * @return 截取的字串
     */
    public static String PickBetween(String input, String begPatt, String endPatt, int start,
                                     boolean ignorecase) {
        // If begPatt is empty the result starts at start; if endPatt is empty or not found it runs
        // to the end of the input.
        int beg = start, end = -1;
        if (!isEmpty(begPatt)) {
            // Null when the opening tag is absent; the returned text excludes both tags.
            if ((beg = indexOf(input, begPatt, start, ignorecase)) < 0) {
                return null;
            }
            beg += begPatt.length();
        }
        if (!isEmpty(endPatt))
            end = indexOf(input, endPatt, beg, ignorecase);
        return end < 0 ? input.substring(beg) : input.substring(beg, end);
    }
}
