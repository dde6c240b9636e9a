/*
 * Turns server replies, which are Base64 text of DES/ECB/PKCS5Padding ciphertext, back into UTF-8
 * strings, and gives the lowercase hex MD5 of a string.
 */
package com.coder.kzxt.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 接口返回数据的解密（DES/ECB/PKCS5Padding，再经 Base64）与 MD5
 */
public class Decrypt_Utils {

	/**
	 * 解密后台返回的数据
	 * 
	 * @param key 密钥，取前 8 个字节
	 * @param text Base64 编码的密文
	 * @return 明文
	 */
	public static String decode(String key, String text) throws Exception {
		// DESKeySpec needs exactly 8 bytes, so the UTF-8 key is copied into an 8-byte array and
		// cut when it is longer.
		byte[] keyBytes = new byte[8];
		byte[] given = key.getBytes("UTF-8");
		System.arraycopy(given, 0, keyBytes, 0, Math.min(8, given.length));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(keyBytes)));
		byte[] plain = cipher.doFinal(Base64.decode(text.trim(), Base64.DEFAULT));
		return new String(plain, "UTF-8");
	}

	/**
	 * MD5 摘要，小写十六进制
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff maps the signed byte to 0..255, so %02x always gives two digits; for
				// example, -1 gives ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
