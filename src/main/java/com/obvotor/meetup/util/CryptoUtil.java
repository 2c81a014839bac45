package com.obvotor.meetup.util;

import com.obvotor.meetup.common.MD5Utils;

public class CryptoUtil {

    /** The password hash the server stores: unsalted MD5 of the UTF-8 text, 32 lower-case hex digits. */
    public static String getMD5(String value) {
        return MD5Utils.md5(value);
    }
}
