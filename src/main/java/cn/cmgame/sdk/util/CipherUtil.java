package cn.cmgame.sdk.util;

import java.io.UnsupportedEncodingException;
import java.security.Key;

import javax.crypto.Cipher;

/**
 * DES helpers for the SDK's stored data: ECB for settings, CBC for config and the log.
 * No key: every encrypt and decrypt fails (InvalidKeyException).
 */
public class CipherUtil {
	private static final Key KEY = null;

	private static byte[] run(String transformation, int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(mode, KEY);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static byte[] decryptCbcHex(String hex) {
		return run("DES/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, fromHexString(hex));
	}

	public static String encryptCbcHex(String text) throws UnsupportedEncodingException {
		return ByteEncoder.encode(run("DES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, text.getBytes("UTF-8")));
	}

	public static String encryptToHex(byte[] data) {
		return ByteEncoder.encode(run("DES/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE, data));
	}

	public static String decryptToString(byte[] data) {
		try {
			return new String(run("DES/ECB/PKCS5Padding", Cipher.DECRYPT_MODE, data), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static byte[] fromHexString(String hex) {
		hex = hex.trim();
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}
}
