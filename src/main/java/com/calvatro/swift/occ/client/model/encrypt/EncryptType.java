/*
 * Maps the encryption type codes used by the configuration center to enum constants, each with a
 * name used for its implementation class. getImpl finds a constant by its code.
 */
package com.calvatro.swift.occ.client.model.encrypt;

/**
 * 配置中心的加密类型编码，implName为实现类类名的一部分
 */
public enum EncryptType {

    DSA("1", "DSA"),
    RSA("2", "RSA");

    private final String code;
    private final String implName;

    EncryptType(String code, String implName) {
        this.code = code;
        this.implName = implName;
    }

    public String getImplName() {
        return implName;
    }

    /**
     * Scans the constants in order; for example, "2" returns RSA. Null or any unmatched code, such
     * as "3", throws IllegalArgumentException, because equals never matches them.
     */
    public static EncryptType getImpl(String code) {
        for (EncryptType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown encrypt type: " + code);
    }
}
