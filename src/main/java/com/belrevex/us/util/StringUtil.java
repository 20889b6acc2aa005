/*
 * Static string helpers: emptiness tests that treat blank text and the literal "null" as empty,
 * comma joining, change detection, array and list conversion, zodiac-sign lookup from a date
 * string, and byte-length based truncation. isEmpty is the base rule that trimToEmpty, isNotEmpty,
 * isChanged and toNonEmptyList build on.
 */
package com.belrevex.us.util;

import com.belrevex.us.util.Logs.Logger;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class StringUtil {
    /**
     * string is empty
     */
    public static boolean isEmpty(String str) {
        // Whitespace-only text and "null" in any letter case both count as empty, e.g. "  " and
        // "NULL".
        if (str == null || str.trim().length() <= 0 || str.equalsIgnoreCase("null")) {
            return true;
        }
        return false;
    }

    /**
     * trim string if not empty
     */
    public static String trimToEmpty(String str) {
        return str == null || str.trim().length() <= 0 || str.equalsIgnoreCase("null") ? "" : str.trim();
    }

    /**
     * @param strings List<String>
     * @return 逗号分隔的字符串
     */
    public static String join(List<String> strings) {
        if (strings == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // isFirst turns true after the first element, so a comma precedes every element but the
        // first; an empty list gives "" and null elements are written as "null".
        boolean isFirst = false;
        for (String s : strings) {
            if (isFirst) {
                builder.append(",");
            } else {
                isFirst = true;
            }
            builder.append(s);
        }
        return builder.toString();
    }


    /**
     * @param strings List<String>
     * @return 逗号分隔的字符串
     */
    public static String joinCollection(Collection<String> strings) {
        if (strings == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        boolean isFirst = false;
        for (String s : strings) {
            if (isFirst) {
                builder.append(",");
            } else {
                isFirst = true;
            }
            builder.append(s);
        }
        return builder.toString();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isChanged(String oldStr, String newStr) {
        boolean result = false;
        Logger.debug("=======oldStr========" + oldStr + "=======newStr========" + newStr);
        // A non-empty old value counts as changed when the new value differs, except that "0"
        // going to null does not count. An empty old value counts as changed when the new value is
        // non-empty, except that null going to "0" does not count. So ("5", null) and ("", "0")
        // are changes, but ("0", null) and (null, "0") are not.
        if (isNotEmpty(oldStr)) {
            if (!oldStr.equals(newStr) && (!oldStr.equals("0") || newStr != null)) {
                result = true;
            }
        } else {
            if (!isEmpty(newStr) && (!newStr.equals("0") || oldStr != null)) {
                result = true;
            }
        }
        return result;
    }

    public static ArrayList<String> toNonEmptyList(String[] list) {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; i < list.length; i++) {
            // Uses isEmpty, so null, blank and "null" entries are dropped, while kept entries stay
            // untrimmed.
            if (!isEmpty(list[i])) {
                result.add(list[i]);
            }
        }
        return result;
    }

    public static String[] toArray(List<String> list) {
        String[] result = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    /**
     * 根据日期字符串（取第一个 "-" 之后的 "MM-dd" 部分）返回对应的星座
     */
    @SuppressWarnings("deprecation")
    public static String getConstellation(String age) {
        String[] constellationArr = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
                "处女座", "天秤座", "天蝎座", "射手座", "魔羯座", "水瓶座", "双鱼座", ""};

        // Takes everything after the first hyphen: "1990-03-25" leaves "03-25", and text with no
        // hyphen is used whole because indexOf gives -1.
        String substring = age.substring(age.indexOf("-") + 1, age.length());

        Date myBirthDate = null;
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        try {
            myBirthDate = format.parse(substring);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Text that cannot be parsed returns the last entry, the empty string.
        if (myBirthDate == null) {
            return constellationArr[12];
        }


        // The day is zero-padded so that month.day compares correctly as a decimal: 3.05 stays
        // below 3.21, where an unpadded 3.5 would not. "03-25" gives 3.25, which falls in the
        // first range, key 0.
        Double monthDay = Double.parseDouble((myBirthDate.getMonth() + 1) + "." + String.format("%02d", myBirthDate.getDate()));

        int key;
        if (3.21 <= monthDay && monthDay <= 4.19) {
            key = 0;
        } else if (4.20 <= monthDay && monthDay <= 5.20) {
            key = 1;
        } else if (5.21 <= monthDay && monthDay <= 6.21) {
            key = 2;
        } else if (6.22 <= monthDay && monthDay <= 7.22) {
            key = 3;
        } else if (7.23 <= monthDay && monthDay <= 8.22) {
            key = 4;
        } else if (8.23 <= monthDay && monthDay <= 9.22) {
            key = 5;
        } else if (9.23 <= monthDay && monthDay <= 10.23) {
            key = 6;
        } else if (10.24 <= monthDay && monthDay <= 11.22) {
            key = 7;
        } else if (11.23 <= monthDay && monthDay <= 12.21) {
            key = 8;
        } else if (12.22 <= monthDay && monthDay <= 12.31) {
            // The sign at index 9 spans the year end, so two ranges map to it.
            key = 9;
        } else if (1.01 <= monthDay && monthDay <= 1.19) {
            key = 9;
        } else if (1.20 <= monthDay && monthDay <= 2.18) {
            key = 10;
        } else if (2.19 <= monthDay && monthDay <= 3.20) {
            key = 11;
        } else {
            key = 12;
        }
        return constellationArr[key];
    }


    public static boolean isMultiByte(char c) throws UnsupportedEncodingException {
        String msg = String.valueOf(c);
        int len = msg.getBytes("UTF-8").length;
        // True when UTF-8 needs more than one byte for the character, as it does for Chinese text.
        return len > 1;
    }


    /**
     * 按宽度截取字符串
     */
    public static String truncateToWidth(String text, int width) throws UnsupportedEncodingException {
        if (text == null || "".equals(text)) {
            return text;
        }
        String str = text;
        // The overall length check counts GBK bytes, in which a Chinese character takes two.
        int lenStr = str.getBytes("GBK").length;
        if (width <= 0 || width >= lenStr) {
            return str;
        }

        StringBuffer temp = new StringBuffer();
        // Each multibyte character lowers the limit by one, so it costs two units: "你好abc" with
        // width 4 takes two characters and returns "你好...".
        for (int i = 0; i < width; i++) {
            char ch = str.charAt(i);
            temp.append(ch);
            if (isMultiByte(ch)) {
                width--;
            }
        }
        return new String(temp.toString().getBytes(), "UTF-8") + "...";
    }

    public static String trimToByteLength(String s, int maxByteLen) {
        // Removes one trailing char per recursive call until the default-charset byte length fits;
        // "ab你" with a limit of 3 becomes "ab" under UTF-8.
        int len = s.getBytes().length;
        if (len > maxByteLen) {
            s = s.substring(0, s.length() - 1);
            return trimToByteLength(s, maxByteLen);
        } else {
            return s;
        }
    }
}
