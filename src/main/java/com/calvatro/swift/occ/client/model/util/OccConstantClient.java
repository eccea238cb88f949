/*
 * Holds the client's shared string constants, currently one marker value.
 */
package com.calvatro.swift.occ.client.model.util;

public class OccConstantClient {

    /**
     * 未加密的游离变量标记
     */
    public static final String OOC_UNENCRYPTED = "OOC_UNENCRYPTED";
}
