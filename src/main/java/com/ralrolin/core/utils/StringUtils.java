package com.ralrolin.core.utils;

import java.security.SecureRandom;

/** String checks and the room password generator. */
public class StringUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isAnyEmpty(CharSequence... strs) {
        if (strs == null || strs.length == 0) {
            return true;
        }
        for (CharSequence str : strs) {
            if (isEmpty(str)) {
                return true;
            }
        }
        return false;
    }

    /** Null-safe equality. */
    public static boolean compare(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Removes spaces, tabs and line breaks. */
    public static String replaceBlank(String str) {
        return str == null ? "" : str.replaceAll("\\s*|\t|\r|\n", "");
    }

    /** Neither a letter, a digit nor a Chinese character. */
    public static boolean isSpecialChar(char c) {
        return !Character.isLetterOrDigit(c) && !isChineseChar(c);
    }

    public static boolean isChineseChar(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    /**
     * A random six-digit password that the door password screen would accept: no run of the digit
     * sequence, no digit four times or more, and not three equal digits followed by three equal digits.
     */
    public static String createPassword() {
        while (true) {
            char[] pwd = new char[6];
            int[] counts = new int[10];
            int max = 0;
            for (int i = 0; i < 6; i++) {
                int digit = RANDOM.nextInt(10);
                pwd[i] = (char) ('0' + digit);
                max = Math.max(max, ++counts[digit]);
            }
            String password = new String(pwd);
            boolean threeThree = pwd[0] == pwd[1] && pwd[0] == pwd[2] && pwd[3] == pwd[4] && pwd[3] == pwd[5];
            if (max < 4 && !threeThree && !"0123456789".contains(password) && !"9876543210".contains(password)) {
                return password;
            }
        }
    }
}
