// Stand-in for the live-show SDK's lost cipher of its request and reply bodies (the SDK's own cipher is
// not known): AES/ECB/PKCS5 over Base64 text, keys taken from MD5 hex strings.
package com.um.ushow.main;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CipherUtil {

	private static Cipher cipher(int mode, byte[] key) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
		return c;
	}

	// Base64 text of the data, or null without a key or on failure
	public static String encrypt(byte[] key, byte[] data) {
		if (key == null || key.length == 0) return null;
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] decrypt(String key, String data) throws Exception {
		return cipher(Cipher.DECRYPT_MODE, toKey(key)).doFinal(Base64.decode(data.trim(), Base64.DEFAULT));
	}

	// MD5 as lowercase hex
	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String hashKey(String text) {
		return hash(text);
	}

	public static byte[] toKey(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
