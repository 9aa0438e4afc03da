package com.u8.control;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs requests to the BraviTor server with the game's open key: MD5, lower-case hex. The server
 * checks them with the same rule.
 */
public class SignUtils {

    // 32 characters, over appId, json, ext and key in that order
    public static String getSign(String appId, String json, String ext, String key) {
        return md5(appId + json + ext + key);
    }

    // the 16-character form: the middle of the 32-character MD5 of content + key
    public static String getSign16(String content, String key) {
        return md5(content + key).substring(8, 24);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
