/*
 * Declares an encryption strategy: encrypt content by type with a key, fetch keys for a type,
 * decode content.
 */
package com.calvatro.swift.occ.client.model.encrypt;

import java.util.Map;

/**
 * 加解密方式，实现类在META-INF/services中注册
 */
public interface IEncrypt {

    String encryptContent(String encryptType, String content, String pkEncrypt);

    Map<String, String> getKey(String encryType);

    String decodeContent(String content, String prkEncrypt);
}
