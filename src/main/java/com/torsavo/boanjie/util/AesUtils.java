package com.torsavo.boanjie.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    /**
     * AES加密，返回16进制字符串
     */
    public static String encrypt(String key, String content) throws Exception {
        key = padKey(key, 16, "0");
        byte[] b = encryptBytes(key.getBytes(), content.getBytes("utf-8"));

        return bytesToHex(b);
    }

    /**
     * AES解密，输入为16进制字符串
     */
    public static String decrypt(String key, String str) throws Exception {
        key = padKey(key, 16, "0");
        byte[] b = decryptBytes(key.getBytes(), hexToBytes(str));

        return new String(b, "utf-8");
    }

    /**
     * 处理key：长度不足时在末尾补齐
     */
    private static String padKey(String key, int expectLength, String padLabel) {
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
     * AES加密
     */
    private static byte[] encryptBytes(byte[] key, byte[] content) throws Exception {
        SecretKeySpec raw = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.ENCRYPT_MODE, raw, iv);
        byte[] encrypted = cipher.doFinal(content);

        return encrypted;
    }

    /**
     * AES解密
     */
    private static byte[] decryptBytes(byte[] key, byte[] encrypted) throws Exception {
        SecretKeySpec raw = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.DECRYPT_MODE, raw, iv);
        byte[] decrypt = cipher.doFinal(encrypted);

        return decrypt;
    }

    /**
     * 16进制字符串转为字节数组
     */
    public static byte[] hexToBytes(String hexStr) {
        int len = hexStr.length() / 2;
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            b[i] = Integer.valueOf(hexStr.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return b;
    }

    /**
     * 字节数组转为16进制字符串
     */
    public static String bytesToHex(byte[] src) {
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
        String stmp = "0123456789ABCDEF";
        sb.append(stmp.charAt((b >> 4) & 0x0f)).append(stmp.charAt(b & 0x0f));
    }
}
