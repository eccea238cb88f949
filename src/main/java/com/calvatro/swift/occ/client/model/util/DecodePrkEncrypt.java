/*
 * Converts strings to and from Base64 over their UTF-8 bytes, so getFromBase64(getBase64(s))
 * returns s.
 */
package com.calvatro.swift.occ.client.model.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 私钥在客户端保存时的Base64编码
 */
public class DecodePrkEncrypt {

    public static String getBase64(String str) {
        return Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Input that is not valid Base64 throws IllegalArgumentException.
     */
    public static String getFromBase64(String str) {
        return new String(Base64.getDecoder().decode(str), StandardCharsets.UTF_8);
    }
}
