/*
 * Decimal arithmetic helpers for doubles, floats and numeric strings, plus parsing and percent
 * formatting. Most operations turn each operand into a BigDecimal through its decimal string. They
 * round the first operand to 8 places half-up, apply the operation, and round the result to 8
 * places again. Double-returning versions hand back doubleValue(), while String-returning versions
 * strip trailing zeros and print without an exponent. The methods are static and keep no state.
 */
package com.sellatia.cpa.util;

import android.text.TextUtils;

import java.math.BigDecimal;

public class MathUtil {
    public static double multiply(double a, double b) {
        // Going through Double.toString keeps the short decimal form, so 0.1 becomes exactly 0.1
        // instead of the long binary expansion that new BigDecimal(double) would give.
        BigDecimal b1 = new BigDecimal(Double.toString(a));
        BigDecimal b2 = new BigDecimal(Double.toString(b));
        // Example: 0.1 * 0.2 gives 0.0200000000, which is rounded to 0.02000000, so the result is
        // 0.02 rather than 0.020000000000000004.
        return b1.setScale(8, BigDecimal.ROUND_HALF_UP).multiply(b2).setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String multiply(String d1, String d2) {
        BigDecimal b1 = new BigDecimal(d1);
        BigDecimal b2 = new BigDecimal(d2);
        // Both strings must be valid BigDecimal text or a NumberFormatException is thrown; "1.5"
        // and "2" give 3.00000000, printed as "3".
        return b1.setScale(8, BigDecimal.ROUND_HALF_UP).multiply(b2).setScale(8, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static BigDecimal multiplyBigDecimal(double a, double b) {
        BigDecimal b1 = new BigDecimal(Double.toString(a));
        BigDecimal b2 = new BigDecimal(Double.toString(b));
        // Unlike multiply, the product is not rounded again, so its scale is 8 plus the scale of
        // b; 1.5 * 0.25 comes back as 0.3750000000 with scale 10.
        return b1.setScale(8, BigDecimal.ROUND_HALF_UP).multiply(b2);
    }

    /**
     * 提供精确的加法运算。
     *
     * @param a 被加数
     * @param b 加数
     * @return 两个参数的和
     */
    public static double add(double a, double b) {
        BigDecimal b1 = new BigDecimal(Double.toString(a));
        BigDecimal b2 = new BigDecimal(Double.toString(b));
        return b1.setScale(8, BigDecimal.ROUND_HALF_UP).add(b2).setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    public static String add(String d1, String d2) {
        BigDecimal b1 = new BigDecimal(d1);
        BigDecimal b2 = new BigDecimal(d2);
        return b1.setScale(8, BigDecimal.ROUND_HALF_UP).add(b2).setScale(8, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static double addByDecimal(BigDecimal b1, BigDecimal b2) {
        // Both inputs keep their own scale and only the sum is rounded to 8 places.
        return b1.add(b2).setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    /**
     * 提供精确的减法运算。
     *
     * @param a 被减数
     * @param b 减数
     * @return 两个参数的差
     */
    public static double sub2(double a, double b) {
        BigDecimal b1 = new BigDecimal(Double.toString(a));
        BigDecimal b2 = new BigDecimal(Double.toString(b));
        return b1.setScale(8, BigDecimal.ROUND_HALF_UP).subtract(b2).setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double sub3(double a, double b, double c) {
        BigDecimal b1 = new BigDecimal(Double.toString(a));
        BigDecimal b2 = new BigDecimal(Double.toString(b));
        BigDecimal b3 = new BigDecimal(Double.toString(c));
        // b and c are subtracted unrounded; only the first operand and the final difference are
        // held to 8 places, as in sub2 and sub4.
        return b1.setScale(8, BigDecimal.ROUND_HALF_UP).subtract(b2).subtract(b3).setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double sub4(double a, double b, double c, double d) {
        BigDecimal b1 = new BigDecimal(Double.toString(a));
        BigDecimal b2 = new BigDecimal(Double.toString(b));
        BigDecimal b3 = new BigDecimal(Double.toString(c));
        BigDecimal b4 = new BigDecimal(Double.toString(d));
        return b1.setScale(8, BigDecimal.ROUND_HALF_UP).subtract(b2).subtract(b3).subtract(b4).setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    /**
     * 提供（相对）精确的除法运算，当发生除不尽的情况时，以后的数字四舍五入。
     *
     * @param a     被除数
     * @param b     除数
     * @return 两个参数的商
     */
    public static double divide(double a, double b) {
        BigDecimal b1 = new BigDecimal(Double.toString(a));
        BigDecimal b2 = new BigDecimal(Double.toString(b));
        // The int 4 passed to divide is the rounding mode ROUND_HALF_UP, and the quotient keeps
        // the dividend's scale of 8, so 2 / 3 gives 0.66666667. A zero divisor is not checked
        // here, so BigDecimal.divide throws ArithmeticException.
        return b1.setScale(8, BigDecimal.ROUND_HALF_UP).divide(b2, 4).setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String divide(String d1, String d2) {
        // Empty input on either side returns "0.0" without parsing, as does a divisor that is
        // numerically zero below.
        if (StringUtils.isEmpty(d1) || StringUtils.isEmpty(d2)) {
            return "0.0";
        }
        BigDecimal b1 = new BigDecimal(d1);
        BigDecimal b2 = new BigDecimal(d2);
        if (b2.doubleValue() == 0) {
            return "0.0";
        }

        // For example, "10" / "4" yields 2.50000000 and prints as "2.5".
        return b1.setScale(8, BigDecimal.ROUND_HALF_UP).divide(b2, 4).setScale(8, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static float divideFloat(float d1, float d2) {
        BigDecimal b1 = new BigDecimal(Double.toString(d1));
        BigDecimal b2 = new BigDecimal(Double.toString(d2));
        // Floats are widened to double before Double.toString, so 0.1f enters as
        // 0.10000000149011612 and is then rounded to 0.10000000 by the first setScale.
        return b1.setScale(8, BigDecimal.ROUND_HALF_UP).divide(b2, 4).setScale(8, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static String divide(float f1, float f2) {
        // A zero divisor returns "0", unlike the String overload's "0.0"; Float.toString keeps the
        // float's short form.
        if (f2 == 0)
            return "0";

        BigDecimal b1 = new BigDecimal(Float.toString(f1));
        BigDecimal b2 = new BigDecimal(Float.toString(f2));
        return b1.setScale(8, BigDecimal.ROUND_HALF_UP).divide(b2, 4).setScale(8, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static String add(float f1, float f2) {
        // The sum is exact before rounding to 8 places and trimming, so 0.1f + 0.2f gives "0.3".
        return new BigDecimal(Float.toString(f1))
                .add(new BigDecimal(Float.toString(f2)))
                .setScale(8, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static String subtract(float f1, float f2) {
        return new BigDecimal(Float.toString(f1))
                .subtract(new BigDecimal(Float.toString(f2)))
                .setScale(8, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static String subtract(Double d1, Double d2) {
        // d1 and d2 are unboxed, so a null Double throws NullPointerException.
        return new BigDecimal(Double.toString(d1))
                .subtract(new BigDecimal(Double.toString(d2)))
                .setScale(8, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static String subtract(String d1, String d2) {
        return new BigDecimal(d1)
                .subtract(new BigDecimal(d2))
                .setScale(8, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * 比较d1 d2的大小
     * d1 > d2
     * return true 否则false
     */
    public static boolean compare(String d1, String d2) {
        // Empty values count as 0, so compare("", "-1") is true; equal values such as "1.0" and
        // "1" give false because compareTo ignores scale.
        d1 = StringUtils.isEmpty(d1) ? "0" : d1;
        d2 = StringUtils.isEmpty(d2) ? "0" : d2;

        if (new BigDecimal(d1)
                .compareTo(new BigDecimal(d2)) > 0) {
            return true;
        }

        return false;
    }

    public static double stringToDouble(String s) {
        // Empty text gives 0; any other text that does not parse throws NumberFormatException.
        if (TextUtils.isEmpty(s)) return 0;
        return Double.parseDouble(s);
    }

    public static float stringToFloat(String s) {
        if (TextUtils.isEmpty(s)) return 0;
        return Float.parseFloat(s);
    }


    /**
     * Zero maps to null instead of "0.0", so callers get no text for a zero value; for other
     * values String.valueOf is used, so 2.5f gives "2.5".
     */
    public static String floatToString(float f) {
        if (f == 0)
            return null;
        return String.valueOf(f);
    }

    public static String doubleToString(float f) {
        // Takes a float and behaves like floatToString, returning null for zero.
        if (f == 0)
            return null;
        return String.valueOf(f);
    }
    public static int stringToInt(String i) {
        // Throws NumberFormatException for null, empty or non-integer text.
        return Integer.valueOf(i);
    }
    public static String doubleToString(double a) {
        return String.valueOf(a);
    }

    public static float objectToFloat(Object a) {
        // Parses the object's String.valueOf text, so a null object becomes "null" and throws
        // NumberFormatException.
        return Float.valueOf(String.valueOf(a));
    }

    public static String objectToStrDate(Object a) {//将1.0 转换成字符串
        // Round-trips through Double so integer text gains a decimal part: 1 or "1" becomes "1.0".
        return String.valueOf(Double.valueOf(String.valueOf(a)));
    }

    public static String objectToInt(Object a) {
        String s = String.valueOf(a);
        // toPlainString removes exponent notation but keeps scale: "1E+3" gives "1000" and "2.50"
        // stays "2.50".
        BigDecimal bigDecimal = new BigDecimal(s);
        return bigDecimal.toPlainString();
    }

    public static String percent(String p1) {
        BigDecimal p = new BigDecimal(p1);
        BigDecimal b2 = new BigDecimal(100);
        // Divides by 100 exactly, so "12" gives "0.12" and "12.345" gives "0.12345".
        return p.divide(b2).toPlainString();
    }

    public static String percent(float p1) {
        // new BigDecimal(float) uses the exact binary value, then the product with 100 is rounded
        // to a whole number: 0.125f gives "13".
        BigDecimal p = new BigDecimal(p1);
        BigDecimal b2 = new BigDecimal(100);
        return p.multiply(b2).setScale(0, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static String percent(float p1, float p2) {
        if (p2 == 0) return "0%";
        // The int cast truncates, so 1 of 3 gives 33.33 and prints "33%"; a zero denominator
        // returns "0%" first.
        return ((int) (p1 / p2 * 100f)) + "%";
    }

    /**
     * 大于0时返回true，为空或无法解析时返回false
     */
    public static boolean isMoreThanZero(String s) {
        if (s == null)
            return false;
        try {
            // Any parse failure is caught and printed, and the method falls through to false; "0"
            // and negative numbers also give false.
            float result = Float.parseFloat(s);
            if (result > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
