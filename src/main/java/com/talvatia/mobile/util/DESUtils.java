/*
 * Encrypts a string with DES in CBC mode with PKCS5 padding and returns the ciphertext as Base64
 * text.
 */
package com.talvatia.mobile.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加密(CBC, PKCS5Padding)
 */
public class DESUtils {

	/**
	 * The same IV is used on every call, so the receiving side must use these eight bytes to
	 * decrypt.
	 */
	private static final byte[] IV = { 1, 2, 3, 4, 5, 6, 7, 8 };

	/**
	 * @param data 明文
	 * @param key 8位密钥
	 * @return Base64的密文
	 */
	public static String encryptDES(String data, String key) throws Exception {
		// DESKeySpec reads only the first eight key bytes and throws if there are fewer; for
		// example, a nine-character ASCII key uses its first eight characters.
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(IV));
		return Base64.encode(cipher.doFinal(data.getBytes("UTF-8")));
	}
}
