/*
 * Implements IEncrypt for DSA with all three operations throwing UnsupportedOperationException, so
 * choosing this implementation fails on its first use.
 */
package com.calvatro.swift.occ.client.impl;

import com.calvatro.swift.occ.client.model.encrypt.IEncrypt;

import java.util.Map;

/**
 * DSA加密
 */
public class DSAEncryptImpl implements IEncrypt {

    @Override
    public String encryptContent(String encryptType, String content, String pkEncrypt) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Map<String, String> getKey(String encryType) {
        // Only getKey puts the requested type into the exception message.
        throw new UnsupportedOperationException(encryType);
    }

    @Override
    public String decodeContent(String content, String prkEncrypt) {
        throw new UnsupportedOperationException();
    }

}
