/*
 * Encrypts data with the payment gateway's RSA public key and produces uppercase MD5 hex. The key
 * comes from a system property or from the gateway's publicKey path and is cached in a static
 * field. rsaEncrypt loads the key on demand when FyPay.init has not already done so.
 */
package com.talvatia.mobile.util;

import com.talvatia.mobile.http.HttpClient;
import com.talvatia.mobile.http.HttpResponse;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

import javax.crypto.Cipher;

/**
 * RSA加密(支付网关公钥)与MD5
 */
public class EncryptUtils {

	// 支付网关的RSA公钥: 系统属性 fypay.rsaPublicKey(Base64的X.509), 未设置时从支付网关获取
	private static PublicKey publicKey;

	/**
	 * 从设置或支付网关读取RSA公钥
	 */
	public static synchronized PublicKey loadPublicKey() throws Exception {
		String key = System.getProperty("fypay.rsaPublicKey");
		if (key == null) {
			// A blocking request, so it should not run on the main thread; any status other than
			// 200, including 0 for no response, throws.
			HttpResponse response = HttpClient.post("publicKey", new HashMap<String, String>());
			if (response.getHttpStatus() != 200) {
				throw new Exception("获取公钥失败:" + response.getHttpStatus());
			}
			key = response.getContent();
		}
		// The content is trimmed before Base64 decoding so surrounding whitespace in the response
		// does not break the X.509 decode.
		publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key.trim())));
		return publicKey;
	}

	/**
	 * @return Base64的RSA密文
	 */
	public static String rsaEncrypt(String content) throws Exception {
		// Uses the cached key when present; otherwise it loads the key, which may block on a
		// network request.
		PublicKey key = publicKey == null ? loadPublicKey() : publicKey;
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS#1 padding limits the plaintext of one call to the key size in bytes minus 11, for
		// example 117 bytes with a 1024-bit key.
		return Base64.encode(cipher.doFinal(content.getBytes("UTF-8")));
	}

	/**
	 * @return 大写十六进制的MD5
	 */
	public static String md5Encrypt(String content) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
			// toHex gives two lowercase hex digits per byte; upper-casing yields 32 uppercase
			// characters.
			return MD5Util.toHex(digest).toUpperCase();
		} catch (Exception e) {
			// The platform always provides MD5 and UTF-8, so the checked exceptions are rethrown
			// as unchecked.
			throw new RuntimeException(e);
		}
	}
}
