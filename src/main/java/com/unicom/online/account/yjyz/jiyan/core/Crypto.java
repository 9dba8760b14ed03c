/*
 * Encrypts and decrypts UTF-8 strings with AES in ECB mode with PKCS5 padding, and turns bytes
 * into lowercase hex. The key string's bytes are used directly as the AES key, with no derivation
 * step.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the key's UTF-8 bytes, for the small values AppInfo keeps in files.
 */
final class Crypto {

    static byte[] encrypt(String key, String text) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("utf-8"));
    }

    static String decrypt(String key, byte[] data) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), "utf-8");
    }

    static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking turns a byte such as -1 into 255, which prints as "ff".
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * The key's UTF-8 length must be 16, 24 or 32 bytes, or init throws.
     */
    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes("utf-8"), "AES"));
        return cipher;
    }
}
