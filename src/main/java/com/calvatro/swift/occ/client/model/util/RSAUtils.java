/*
 * Decrypts RSA ciphertext with a private key. getPrivateKey builds the key from a Base64 PKCS8
 * string. privateDecrypt then decodes Base64 ciphertext, decrypts it one modulus-sized block at a
 * time and joins the output as UTF-8.
 */
package com.calvatro.swift.occ.client.model.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA解密：密文为按密钥长度分块加密后整体Base64编码
 */
public class RSAUtils {

    public static final String RSA_ALGORITHM = "RSA";

    /**
     * @param privateKey Base64编码的PKCS8私钥
     */
    public static RSAPrivateKey getPrivateKey(String privateKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey));
        // Malformed Base64 throws IllegalArgumentException, and bytes that are not a PKCS8 RSA key
        // throw InvalidKeySpecException.
        return (RSAPrivateKey) keyFactory.generatePrivate(spec);
    }

    public static String privateDecrypt(String data, RSAPrivateKey privateKey) {
        try {
            // Bare "RSA" picks the provider's default mode and padding, which must match the
            // settings used to encrypt the data.
            Cipher cipher = Cipher.getInstance(RSA_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] encrypted = Base64.getDecoder().decode(data);
            // Each ciphertext block is as long as the modulus in bytes. A 2048-bit key gives 256,
            // so 512 bytes of ciphertext decrypt as two blocks, and empty data skips the loop and
            // returns "".
            int blockSize = privateKey.getModulus().bitLength() / 8;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < encrypted.length; offset += blockSize) {
                // When the length is not a multiple of blockSize, the last block is shorter, and
                // doFinal then fails on it.
                byte[] block = cipher.doFinal(encrypted, offset, Math.min(blockSize, encrypted.length - offset));
                out.write(block, 0, block.length);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            // Every cipher failure, such as a wrong key or bad padding, reaches the caller as an
            // unchecked IllegalStateException that wraps the cause.
            throw new IllegalStateException("Failed to decrypt with RSA private key", e);
        }
    }
}
