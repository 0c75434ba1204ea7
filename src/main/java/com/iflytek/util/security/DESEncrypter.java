/*
 * Performs single DES encryption and decryption with a caller-supplied key, returning null rather
 * than throwing when the key is missing or the cipher step fails. Each call builds its own local
 * Cipher, which shadows the static field, so the two methods share no cipher state and need no
 * locking.
 */
package com.iflytek.util.security;

import com.iflytek.util.log.Logging;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DESEncrypter {
	
	private static final String TAG = "DESEncrypter";

	final static String Algorithm = "DES/ECB/PKCS7Padding";

	static Cipher cipher = null;

	public static byte[] desDecrypt(byte[] encryptedData, byte[] key) {
		byte[] decryptedData = null;
		// A null or zero-length key is only logged at debug level, so the method returns null
		// without touching the cipher.
		if (key == null || key.length == 0){
			Logging.d(TAG, "Decrypt key is empty");
		}else{
			SecretKeySpec secretKey = new SecretKeySpec(key,
					Algorithm);
			try {
				// getInstance fails here if no installed provider offers this padding name; like
				// every other checked failure below, it is logged and leaves the result null.
				Cipher cipher = Cipher.getInstance(Algorithm);
				cipher.init(Cipher.DECRYPT_MODE, secretKey);
				decryptedData = cipher.doFinal(encryptedData);
			} catch (NoSuchAlgorithmException e) {
				Logging.e(TAG, "", e);
			} catch (NoSuchPaddingException e) {
				Logging.e(TAG, "", e);
			} catch (InvalidKeyException e) {
				Logging.e(TAG, "", e);
			} catch (IllegalBlockSizeException e) {
				Logging.e(TAG, "", e);
			} catch (BadPaddingException e) {
				Logging.e(TAG, "", e);
			} 
		}
		return decryptedData;
	}

	public static byte[] desEncrypt(byte[] srcData, byte[] key) {
		byte[] encryptedData = null;
		if (key == null || key.length == 0){
			Logging.d(TAG, "Encrypt key is empty");
		}else{
			SecretKeySpec secretKey = new SecretKeySpec(key, Algorithm);
			try {
				Cipher cipher = Cipher.getInstance(Algorithm);
				cipher.init(Cipher.ENCRYPT_MODE, secretKey);
				encryptedData = cipher.doFinal(srcData);
			} catch (NoSuchAlgorithmException e) {
				Logging.e(TAG, "", e);
			} catch (NoSuchPaddingException e) {
				Logging.e(TAG, "", e);
			} catch (InvalidKeyException e) {
				Logging.e(TAG, "", e);
			} catch (IllegalBlockSizeException e) {
				Logging.e(TAG, "", e);
			} catch (BadPaddingException e) {
				Logging.e(TAG, "", e);
			} 
		}
		return encryptedData;
	}

}
