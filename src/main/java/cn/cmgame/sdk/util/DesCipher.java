package cn.cmgame.sdk.util;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the first 8 bytes of the given key.
 */
public class DesCipher {
	private final SecretKeySpec key;

	public DesCipher(String key) {
		this.key = new SecretKeySpec(Arrays.copyOf(key.getBytes(), 8), "DES");
	}

	public byte[] encrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
