package cn.talrator.merchant.utils;

import java.util.List;
import java.util.Map;

public class StringUtils {

    /**
     * True for null or "". Spaces are not trimmed, so " " is not empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    /**
     * Digits only, at least one.
     */
    public static boolean isNumber(String s) {
        return s != null && s.matches("\\d+");
    }

    /**
     * 0 when the text is null or not a number.
     */
    public static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int toInt(String s, int defValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A bank card number: 15 to 19 digits whose last digit is the Luhn check digit.
     */
    public static boolean checkBankCard(String card) {
        if (card == null || !card.matches("\\d{15,19}")) return false;
        int sum = 0;
        for (int i = card.length() - 1, n = 0; i >= 0; i--, n++) {
            int d = card.charAt(i) - '0';
            if (n % 2 == 1) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /**
     * The first key mapped to value, or "" when there is none.
     */
    public static String getKeyForMapByValue(Map<String, String> map, String value) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue().equals(value)) return entry.getKey();
        }
        return "";
    }

    /**
     * The index of value in the list, or -1.
     */
    public static int getKeyForListByValue(List<String> list, String value) {
        return list.indexOf(value);
    }
}
