/*
 * Implements IEncrypt for RSA, where only decodeContent does real work. It parses the private key
 * string with RSAUtils and decrypts the content with that key.
 */
package com.calvatro.swift.occ.client.impl;

import com.calvatro.swift.occ.client.exception.OccClientConfigException;
import com.calvatro.swift.occ.client.model.encrypt.IEncrypt;
import com.calvatro.swift.occ.client.model.util.RSAUtils;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;

/**
 * RSA加密
 *
 */
public class RSAEncryptImpl implements IEncrypt {
    @Override
    public String encryptContent(String encryptType, String content, String pkEncrypt) {
        return null;
    }

    @Override
    public Map<String, String> getKey(String encryType) {
        return null;
    }

    @Override
    public String decodeContent(String content, String prkEncrypt) {
        try {
            // The key string is parsed again on every call; nothing is cached between decryptions.
            content = RSAUtils.privateDecrypt(content, RSAUtils.getPrivateKey(prkEncrypt));
        } catch (NoSuchAlgorithmException e) {
            // Both checked key exceptions are wrapped, with their cause, in the unchecked
            // OccClientConfigException, so callers need no throws clause; unchecked exceptions
            // from RSAUtils pass through unchanged.
            throw new OccClientConfigException("Failed to read the RSA private key,cause by " + e.getMessage(), e);
        } catch (InvalidKeySpecException e) {
            throw new OccClientConfigException("Failed to read the RSA private key,cause by " + e.getMessage(), e);
        }
        return content;
    }

}
