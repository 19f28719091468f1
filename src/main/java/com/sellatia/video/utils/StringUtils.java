/*
 * String checks and extraction helpers: an emptiness test that also counts the literal "null",
 * phone and password patterns, URL and file-extension checks, a Chinese numeral table for 1 to 20,
 * and regex slicing of LaTeX and option text. getSubUtil is the shared extractor: getSubUtilLeTax
 * feeds it a delimiter pattern, and dealWithLaTex edits every segment it returns.
 */
package com.sellatia.video.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * 判断字符串是否为空
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty() || "null".equals(value);
    }

    /**
     * 验证输入的手机号是否合法
     */
    public static boolean isLegalPhone(String phone) {
        if (isEmpty(phone)) {
            return false;
        }
        // Requires exactly 11 characters, a leading 1 and digits only.
        if (phone.length() == 11) {
            String regex = "^1\\d{10}$";
            return phone.matches(regex);
        }
        return false;
    }

    /**
     * 验证输入的密码是否正确(必须包含小写字母，数字)
     */
    public static boolean isLegalPwdForward(String pwd) {
        if (isEmpty(pwd)) {
            return false;
        }
        // The length check and the {6,19} quantifier together accept 6 to 16 characters, each a
        // printable ASCII character other than space, with at least one lowercase letter and one
        // digit.
        if (pwd.length() >= 5 && pwd.length() <= 16) {
            String regex = "^(?=.*[a-z])(?=.*\\d)[\\w\\d\\x21-\\x7e]{6,19}$";
            return pwd.matches(regex);
        }
        return false;
    }

    /**
     * 验证输入的密码是否正确(必须包含小写字母，大写字母，数字)
     */
    public static boolean isLegalPwdBackward(String pwd) {
        if (isEmpty(pwd)) {
            return false;
        }
        // Same length and character rules as isLegalPwdForward, plus at least one uppercase
        // letter.
        if (pwd.length() >= 5 && pwd.length() <= 16) {
            String regex = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[\\w\\d\\x21-\\x7e]{6,19}$";
            return pwd.matches(regex);
        }
        return false;
    }

    static final String FORCE_URL_REGEX = "(((https|http)?://)?([a-z0-9]+[.])|(www.))\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)";
    static final Pattern FORCE_URL_PATTERN = Pattern.compile(FORCE_URL_REGEX);

    public static boolean isHttpUrl(String urlStr) {
        if (isEmpty(urlStr)) {
            return false;
        }
        // matches() needs the whole trimmed string to fit the pattern, not just a part of it.
        return FORCE_URL_PATTERN.matcher(urlStr.trim()).matches();
    }
    public static boolean isM3U8(String urlStr) {
        // The comparison ignores case and any query or fragment, so "a/v.m3u8?t=1" returns true.
        return "M3U8".equals(getFileExtensionFromUrl(urlStr).toUpperCase());
    }

    public static String getFileExtensionFromUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // For "v/a.b.mp4?t=1#x" the fragment and the query are cut, the part after the last
            // slash is "a.b.mp4", and "mp4" is returned. A '#' or '?' at index 0 is kept, and a
            // name without a dot gives "".
            int fragment = url.lastIndexOf('#');
            if (fragment > 0) {
                url = url.substring(0, fragment);
            }

            int query = url.lastIndexOf('?');
            if (query > 0) {
                url = url.substring(0, query);
            }

            int filenamePos = url.lastIndexOf('/');
            String filename =
                    0 <= filenamePos ? url.substring(filenamePos + 1) : url;

            if (!filename.isEmpty()) {
                int dotPos = filename.lastIndexOf('.');
                if (0 <= dotPos) {
                    return filename.substring(dotPos + 1);
                }
            }
        }

        return "";
    }
    // 1-20 转为中文数字，其余返回阿拉伯数字
    public static String number2CN(int i){
        // Only 1 to 20 map to numerals; any other value, including 0 and negatives, comes back as
        // decimal text.
        if (i==1) return "一";
        else if (i==2) return "二";
        else if (i==3) return "三";
        else if (i==4) return "四";
        else if (i==5) return "五";
        else if (i==6) return "六";
        else if (i==7) return "七";
        else if (i==8) return "八";
        else if (i==9) return "九";
        else if (i==10) return "十";
        else if (i==11) return "十一";
        else if (i==12) return "十二";
        else if (i==13) return "十三";
        else if (i==14) return "十四";
        else if (i==15) return "十五";
        else if (i==16) return "十六";
        else if (i==17) return "十七";
        else if (i==18) return "十八";
        else if (i==19) return "十九";
        else if (i==20) return "二十";
        else return i+"";
    }

    /**
     * The second argument is compiled as a regex, and Matcher.replaceAll treats $ and backslash in
     * r as group references and escapes.
     */
    public static String regReplace(String jinrishca, String replaceAll, String r) {
         String regex = replaceAll;
         Pattern p = Pattern.compile(regex);
         Matcher m = p.matcher(jinrishca);
         return m.replaceAll(r);
     }

    public static List<String> getSubUtilLeTax(String A3) {
        // Collects each \( ... \) or \[ ... \] segment, delimiters included.
        return getSubUtil(A3,"(\\\\[\\(\\[][\\s\\S.]+?\\\\[\\)\\]])");
    }
    public static List<String> getSubOption(String A3) {
        // Splits the text before each newline that starts option B, C or D.
        return new ArrayList<String>(Arrays.asList(A3.split("\\n(?=[BCD])")));
    }

    public static List<String> getSubUtil(String soap,String rgex){
        List<String> list = new ArrayList<String>();
        Pattern pattern = Pattern.compile(rgex);// 匹配的模式
        Matcher m = pattern.matcher(soap);
        // Each match adds group 1, so the pattern must have a capturing group; no match gives an
        // empty list.
        while (m.find()) {
            String sub = m.group(1);

            list.add(sub);
        }
        return list;
    }
    /**
     * 替换latex的某些符号
     * @param text
     * @return
     */
    public static String dealWithLaTex(String text) {
        String newText = "";
        if (StringUtils.isEmpty(text)){
            return newText;
        }
        List<String> strings = StringUtils.getSubUtilLeTax(text);
        // Inserts a close and reopen before each \begin inside a segment, so "\(x\begin{a}\)"
        // becomes "\(x\)\(\begin{a}\)"; empty or "null" text gives "".
        for (String beginString : strings) {
            // String.replace returns a new string, so the result is assigned back to text.
            if (beginString.startsWith("\\(")){
                text = text.replace(beginString, beginString.replace("\\begin", "\\)\\(\\begin"));
            } else if (beginString.startsWith("\\[")){
                text = text.replace(beginString, beginString.replace("\\begin", "\\]\\[\\begin"));
            }
        }
        return text;
    }
}
