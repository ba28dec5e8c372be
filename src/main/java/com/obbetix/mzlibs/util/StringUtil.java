package com.obbetix.mzlibs.util;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Null-safe: two nulls are equal.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 11 digits starting with 1, a mainland mobile number.
     */
    public static boolean isValidPhone(String phone) {
        // matches needs the whole string, so spaces or a country prefix fail.
        return phone != null && phone.matches("1\\d{10}");
    }
}
