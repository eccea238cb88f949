/*
 * Computes a file's MD5 digest and returns it as a 32-character lowercase hex string.
 */
package com.calvatro.swift.occ.client.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    public static String getMD5(File file) throws IOException, NoSuchAlgorithmException {
        // The whole file is read into memory before hashing, so memory use grows with file size.
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x keeps leading zeros, so a byte 0x05 becomes "05", and a negative byte still
            // prints as two digits, -1 as "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
