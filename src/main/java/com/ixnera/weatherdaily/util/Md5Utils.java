/*
 * Computes a lowercase hexadecimal MD5 digest of a string after wrapping it in a fixed key on both
 * sides.
 */
package com.ixnera.weatherdaily.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    private static final String KEY = "YOUR_API_KEY";

    public static String md5Encrypt(String content) {
        try {
            // For content c, the text that is hashed is KEY + c + KEY.
            content = KEY + content + KEY;
            StringBuffer sb = new StringBuffer();
            MessageDigest digest = MessageDigest.getInstance("md5");
            // getBytes uses the platform default charset, so the digest of non-ASCII content
            // depends on that encoding.
            byte[] result = digest.digest(content.getBytes());
            for (byte b : result) {
                int number = b & 0xff;
                String str = Integer.toHexString(number);
                // A single hex digit gets a leading zero, so byte 0x0a becomes "0a" rather than
                // "a". Each byte therefore takes two characters, giving 32 characters for MD5's 16
                // bytes.
                if(str.length()==1){
                    sb.append("0" + str);
                }else {
                    sb.append(str);
                }
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the md5 algorithm is not available.
        return null;
    }

}
