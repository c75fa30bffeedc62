/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carried as uppercase hex
 * text. encrypt pads a short key, prefixes a fresh random IV to the ciphertext and hex-encodes the
 * whole; decrypt hex-decodes, reads the first block as the IV and decrypts the rest. localKey
 * creates a random 16-byte key once, stores it hex-encoded in a private preference file, and
 * returns the stored value on later calls.
 */
package com.torsavo.boanjie.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    /**
     * 本机密钥: 首次使用时随机生成, 只保存在本应用的私有设置里, 不写在代码中
     */
    public static String localKey() {
        PreferenceHelper helper = new PreferenceHelper("local_key");
        String key = helper.getString("key");
        if (key == null) {
            byte[] b = new byte[16];
            new SecureRandom().nextBytes(b);
            // As a hex string this key is 32 characters, which encrypt and decrypt use unchanged
            // as 32 key bytes, since padKey only lengthens short keys.
            key = bytesToHex(b);
            helper.putString("key", key);
        }
        return key;
    }

    /**
     * AES加密，返回16进制字符串
     */
    public static String encrypt(String key, String content) throws Exception {
        // Keys shorter than 16 characters are padded; longer keys pass unchanged, so their byte
        // length must already be a valid AES key length of 16, 24 or 32.
        key = padKey(key, 16, "0");
        byte[] b = encryptBytes(key.getBytes(), content.getBytes("utf-8"));

        // Example: 5 bytes of UTF-8 content give 16 IV bytes plus one 16-byte padded block, 32
        // bytes in all, returned as 64 hex characters.
        return bytesToHex(b);
    }

    /**
     * AES解密，输入为16进制字符串
     */
    public static String decrypt(String key, String str) throws Exception {
        key = padKey(key, 16, "0");
        // The input must have the layout encrypt produces, with the IV in the first block.
        byte[] b = decryptBytes(key.getBytes(), hexToBytes(str));

        return new String(b, "utf-8");
    }

    /**
     * 处理key：长度不足时在末尾补齐
     */
    private static String padKey(String key, int expectLength, String padLabel) {
        // Appends one pad label per pass until the length is reached; example: "abc" with "0"
        // becomes "abc" followed by thirteen "0" characters.
        int keyLen = key.length();
        if (keyLen < expectLength) {
            while (keyLen < expectLength) {
                StringBuffer sb = new StringBuffer();
                sb.append(key).append(padLabel);
                key = sb.toString();
                keyLen = key.length();
            }
            return key;
        } else {
            return key;
        }
    }

    /**
     * AES加密, 每次随机生成IV, 放在密文前面
     */
    private static byte[] encryptBytes(byte[] key, byte[] content) throws Exception {
        SecretKeySpec raw = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is one cipher block, 16 bytes for AES, and random on each call, so the same text
        // encrypts to different output each time.
        byte[] ivBytes = new byte[cipher.getBlockSize()];
        new SecureRandom().nextBytes(ivBytes);
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        cipher.init(Cipher.ENCRYPT_MODE, raw, iv);
        byte[] encrypted = cipher.doFinal(content);

        // The output is IV then ciphertext; decryptBytes depends on this order.
        byte[] out = new byte[ivBytes.length + encrypted.length];
        System.arraycopy(ivBytes, 0, out, 0, ivBytes.length);
        System.arraycopy(encrypted, 0, out, ivBytes.length, encrypted.length);
        return out;
    }

    /**
     * AES解密, 前面一段是加密时的IV
     */
    private static byte[] decryptBytes(byte[] key, byte[] encrypted) throws Exception {
        SecretKeySpec raw = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first block of the input becomes the IV, and only the bytes after it are decrypted.
        IvParameterSpec iv = new IvParameterSpec(encrypted, 0, cipher.getBlockSize());
        cipher.init(Cipher.DECRYPT_MODE, raw, iv);
        return cipher.doFinal(encrypted, cipher.getBlockSize(), encrypted.length - cipher.getBlockSize());
    }

    /**
     * 16进制字符串转为字节数组
     */
    public static byte[] hexToBytes(String hexStr) {
        // The length is halved and rounded down, so an odd-length string drops its last character;
        // a non-hex pair throws NumberFormatException.
        int len = hexStr.length() / 2;
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            // Each pair parses as 0 to 255 and byteValue wraps it, so "FF" gives 255 and then -1.
            b[i] = Integer.valueOf(hexStr.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return b;
    }

    /**
     * 字节数组转为16进制字符串
     */
    public static String bytesToHex(byte[] src) {
        // Null input yields an empty string instead of an exception.
        if (src == null)
            return "";

        StringBuffer sb = new StringBuffer(src.length * 2);
        for (int n = 0; n < src.length; n++) {
            appendHex(sb, src[n]);
        }
        return sb.toString();
    }

    /**
     * 单个字节转为两位16进制字符
     */
    private static void appendHex(StringBuffer sb, byte b) {
        String hexDigits = "0123456789ABCDEF";
        // The masks strip sign extension: byte -1 shifted right by 4 is still -1, and masking
        // gives 15 for both digits, so it prints "FF".
        sb.append(hexDigits.charAt((b >> 4) & 0x0f)).append(hexDigits.charAt(b & 0x0f));
    }
}
