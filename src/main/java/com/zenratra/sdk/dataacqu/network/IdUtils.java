/*
 * Builds identifiers: lowercase hex MD5 digests of strings and random UUID-based ids.
 */
package com.zenratra.sdk.dataacqu.network;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class IdUtils {

    /**
     *
     * 对字符串进行MD5摘要
     * @return 16进制字符串
     */

    public static String md5Hex(String str){
        // Null or empty input returns an empty string, as does a missing MD5 algorithm.
        if (TextUtils.isEmpty(str)){
            return "";
        }

        try {
            // MD5
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(str.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest){
                int i = b & 0xFF;
                String s = Integer.toHexString(i);
                // Pads single-digit bytes so every byte gives two hex digits, 0x0a becoming "0a"
                // and the result 32 characters long.
                if (s.length() == 1){
                    s = "0" + s;
                }
                sb.append(s);
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 使用 UUID 生成 id
     * @return 32位字符串
     */
    public static String generateId() {
        // A 36-character UUID minus its four hyphens leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
