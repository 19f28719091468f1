/*
 * Checks and reshapes strings for the app: emptiness, phone and password formats, URL matching,
 * Chinese numerals for 1 to 20, regex helpers, LaTeX math spans, answer-option splitting, and
 * labels for package tracking codes. getSubUtilLeTax and dealWithLaTex are built on getSubUtil,
 * and getDetailStatus falls back to getStatusStr for codes it does not list. All methods are
 * static; the only shared value is the compiled PATTERN_LATAX.
 */
package com.sellatia.cpa.util;

import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Matches "(" plus at least one character of any kind, newlines included, up to the first ")".
     * Group 1 is the inner text.
     */
    public static final Pattern PATTERN_LATAX = Pattern.compile("[\\(]([\\s\\S.]+?)[\\)]");

    /**
     * 判断字符串是否为空
     */
    public static boolean isEmpty(String string) {
        // The four-character text "null" also counts as empty, while a blank " " does not.
        return string == null || string.isEmpty() || "null".equals(string);
    }

    /**
     * 判断是不是手机号
     */
    public static boolean isLegalPhone(String phone) {
        if (StringUtils.isEmpty(phone)) {
            return false;
        } else {
            // The string must be exactly 11 characters: a 1 followed by ten digits. A 12-digit
            // string fails before the regex runs.
            if (phone.length() == 11) {
                return phone.matches("^1\\d{10}$");
            } else {
                return false;
            }
        }
    }

    /**
     * 判断密码是否合法（需含小写字母和数字）
     */
    public static boolean isLegalPwdForward(String pwd) {
        if (StringUtils.isEmpty(pwd)) {
            return false;

        } else {
            // Both checks must pass, so the accepted length is 6 to 16. Lookaheads require at
            // least one lowercase letter and one digit, and spaces are outside \x21-\x7e. For
            // example, "abc123" passes and "ABC123" fails.
            if (pwd.length() >= 5 && pwd.length() <= 16) {
                return pwd.matches("^(?=.*[a-z])(?=.*\\d)[\\w\\d\\x21-\\x7e]{6,19}$");
            } else {
                return false;
            }
        }
    }

    /**
     * 判断密码是否合法（需含大小写字母和数字）
     */
    public static boolean isLegalPwdBackward(String pwd) {
        if (StringUtils.isEmpty(pwd)) {
            return false;

        } else {
            if (pwd.length() >= 5 && pwd.length() <= 16) {
                // Same length rule, but an uppercase letter is also required. For example,
                // "Abc123" passes and "abc123" fails.
                return pwd.matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[\\w\\d\\x21-\\x7e]{6,19}$");
            } else {
                return false;
            }
        }
    }

    /**
     * 判断是否为网址
     */
    public static boolean isHttpUrl(String htmlurl) {

        String REGEX_HTML_URL = "(((https|http)?://)?([a-z0-9]+[.])|(www.))" + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+" +
                "((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)";

        Pattern patt = Pattern.compile(REGEX_HTML_URL);

        Matcher matcher = patt.matcher(htmlurl.trim());

        return matcher.matches();
    }

    /**
     * Values 1 to 20 map to Chinese numerals. Any other value, including 0 and negatives, comes
     * back as decimal digits; for example, 21 gives "21".
     */
    public static String number2CN(int num) {
        String text = "";
        if (num == 1) {
            text = "一";
        } else if (num == 2) {
            text = "二";
        } else if (num == 3) {
            text = "三";
        } else if (num == 4) {
            text = "四";
        } else if (num == 5) {
            text = "五";
        } else if (num == 6) {
            text = "六";
        } else if (num == 7) {
            text = "七";
        } else if (num == 8) {
            text = "八";
        } else if (num == 9) {
            text = "九";
        } else if (num == 10) {
            text = "十";
        } else if (num == 11) {
            text = "十一";
        } else if (num == 12) {
            text = "十二";
        } else if (num == 13) {
            text = "十三";
        } else if (num == 14) {
            text = "十四";
        } else if (num == 15) {
            text = "十五";
        } else if (num == 16) {
            text = "十六";
        } else if (num == 17) {
            text = "十七";
        } else if (num == 18) {
            text = "十八";
        } else if (num == 19) {
            text = "十九";
        } else if (num == 20) {
            text = "二十";
        } else {
            text += num;
        }
        return text;
    }

    /**
     * 正则替换
     */
    public static String regReplace(String input, String regEx, String replace) {
        // regEx is compiled on every call. In replace, $ and \ follow Matcher.replaceAll rules as
        // group references and escapes.
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(input);

        return matcher.replaceAll(replace);
    }

    public static List<String> getSubUtilLeTax(String latex) {
        // Captures \(...\) or \[...\] lazily up to the first closing \) or \], delimiters
        // included. The closing bracket kind is not tied to the opening one. For example, "a \(x\)
        // b" gives ["\(x\)"].
        String reg = "(\\\\[\\(\\[][\\s\\S.]+?\\\\[\\)\\]])";
        return getSubUtil(latex, reg);
    }

    /**
     * Reports any "(...)" pair with at least one character inside, not only LaTeX. For example,
     * "f(x)" gives true and "()" gives false.
     */
    public static  boolean isContainsLeTax(String latex) {
        Matcher m = PATTERN_LATAX.matcher(latex);
        boolean found = m.find();
        LogUtils.vTag("StringUtils", "isContainsLeTax latex = " + latex);
        LogUtils.vTag("StringUtils", "m.find() = " + found);
        return found;
    }

	public static List<String> getSubOption(String text) {
		// Splits at a newline only when B, C or D follows. The lookahead keeps the letter and
		// drops the newline, so "A.1\nB.2\nC.3" gives ["A.1", "B.2", "C.3"].
		String reg = "\\n(?=[BCD])";
		return new ArrayList<String>(Arrays.asList(text.split(reg)));
	}

	/**
	 * Collects group 1 of each successive match in order, so reg needs at least one capturing
	 * group.
	 */
	public static List<String> getSubUtil(String soap, String reg) {
		List<String> list = new ArrayList<String>();
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(soap);
		while (matcher.find()) {
			list.add(matcher.group(1));
		}
		return list;
	}

	/**
	 * Closes and reopens the math span before each \begin. For example, "\(a\begin{x}\)" becomes
	 * "\(a\)\(\begin{x}\)". Empty or "null" input gives "".
	 */
	public static String dealWithLaTex(String text) {
		if (isEmpty(text))
			return "";
		List<String> list = getSubUtilLeTax(text);
		for (String s : list) {
			if (s.startsWith("\\(")) {
				text = text.replace(s, s.replace("\\begin", "\\)\\(\\begin"));
			} else if (s.startsWith("\\[")) {
				text = text.replace(s, s.replace("\\begin", "\\]\\[\\begin"));
			}
		}

		return text;
	}

	/**
	 * Uses only the first character, so "305" maps to the signed label. Null, "0" and unlisted
	 * leading digits all give the no-tracking label.
	 */
	public static String getStatusStr(String packageStatus) {

		if (packageStatus == null) {
			return "无轨迹";
		}

		String statusStr = "无轨迹";
		if (packageStatus.startsWith("0")) {
			statusStr = "无轨迹";
		} else if (packageStatus.startsWith("1")) {
			statusStr = "已揽收";
		} else if (packageStatus.startsWith("2")) {
			statusStr = "在途中";
		} else if (packageStatus.startsWith("3")) {
			statusStr = "已签收";
		} else if (packageStatus.startsWith("4")) {
			statusStr = "问题件";
		}

		return statusStr;
	}

	public static String getDetailStatus(String packageStatus) {
		String statusStr = "";

		// Exact codes get specific labels, and other codes fall back to their first digit, so
		// "203" gives the in-transit label. A null code throws here, unlike getStatusStr.
		switch (packageStatus) {
		case "201":
			statusStr = "到达派件城市";
			break;
		case "202":
			statusStr = "派件中";
			break;
		case "211":
			statusStr = "已放入快递柜或驿站";
			break;
		case "301":
			statusStr = "正常签收";
			break;
		case "302":
			statusStr = "派件异常后最终签收";
			break;
		case "304":
			statusStr = "代收签收";
			break;
		case "311":
			statusStr = "快递柜或驿站签收";
			break;
		case "401":
			statusStr = "发货无信息";
			break;
		case "402":
			statusStr = "超时未签收";
			break;
		case "403":
			statusStr = "超时未更新";
			break;
		case "404":
			statusStr = "拒收(退件)";
			break;
		case "405":
			statusStr = "派件异常";
			break;
		case "406":
			statusStr = "退货签收";
			break;
		case "407":
			statusStr = "退货未签收";
			break;
		case "412":
			statusStr = "快递柜或驿站超时未取";
			break;
		default:
			statusStr = getStatusStr(packageStatus);
			break;
		}

		return statusStr;
	}
}
