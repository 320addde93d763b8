/*
 * Treats any non-empty string of exactly 11 characters as a valid phone number, without checking
 * which characters they are.
 */
package com.ralrolin.core.utils;

import android.text.TextUtils;

public class PhoneValidator {
    /** 验证手机号*/
    public static boolean isPhoneNumberValid(String mobiles) {
        if(!TextUtils.isEmpty(mobiles)&&mobiles.length()==11){
            return true;
        }
        return false;
    }
}
