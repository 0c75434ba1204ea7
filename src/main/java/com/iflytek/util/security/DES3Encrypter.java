/*
 * Encrypts and decrypts byte arrays with one Cipher created when the class loads and shared by
 * both static methods, using a key picked by index from a fixed table. Both methods are
 * synchronized because each re-initialises that shared cipher before calling doFinal.
 */
package com.iflytek.util.security;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DES3Encrypter {

	final static String Algorithm = "DESede/ECB /PKCS5Padding";

	static Cipher cipher = null;

	// Placeholder key material: ten 24-byte keys, selected by index.
	private static byte[][] KEY = new byte[10][24];

	static {
		try {
			cipher = Cipher.getInstance(Algorithm);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null on any failure, including a keyindex outside 0 to 9, since every exception is
	 * caught and printed.
	 */
	public static synchronized byte[] decrypt(byte[] encryptedData, int keyindex) {
		byte[] decryptedData = null;
		try {
			SecretKeySpec key = new SecretKeySpec(KEY[keyindex], Algorithm);
			cipher.init(Cipher.DECRYPT_MODE, key);
			decryptedData = cipher.doFinal(encryptedData);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return decryptedData;
	}

	public static synchronized byte[] encrypt(byte[] srcData, int keyindex) {
		// This runs outside the try blocks, so a keyindex outside 0 to 9 throws to the caller
		// instead of returning null.
		SecretKeySpec key = new SecretKeySpec(KEY[keyindex], Algorithm);
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key);
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
		}
		try {
			return cipher.doFinal(srcData);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}

}
