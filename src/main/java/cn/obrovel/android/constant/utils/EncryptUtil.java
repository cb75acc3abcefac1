/*
 * Hashes text to an MD5 hex string; every failure, a null text included, gives an empty result.
 */
package cn.obrovel.android.constant.utils;

import java.security.MessageDigest;

public class EncryptUtil {
    /**
     * @return the MD5 of the text's UTF-8 bytes as 32 lower-case hex digits, or "" on failure
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte gives two digits, high nibble first. The mask undoes sign extension,
                // so the byte 0xA3 (-93) gives 'a' then '3'.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
