package com.evralix.util;

import java.util.regex.Pattern;

/**
 * Checks of user names: e-mail addresses and mobile numbers.
 */
public class Validator {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /** An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }

    /** 2 when the name is meant as an e-mail address (it holds '@'), 1 for a phone number. */
    public static int isEmailOrPhone(String userName) {
        return userName != null && userName.contains("@") ? 2 : 1;
    }
}
