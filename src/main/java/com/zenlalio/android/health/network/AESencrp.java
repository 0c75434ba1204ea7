package com.zenlalio.android.health.network;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the data sent to the health server.
 * A key is the first 16 bytes of the SHA-256 of a seed (UTF-8); the user's
 * session seeds the key of the user data, a built-in seed the key of the
 * whole request. AES/ECB/PKCS5Padding, the result as Base64 text (no wrap).
 */
public class AESencrp {

    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String APP_KEY_SEED = "com.zenlalio.android.health";

    public static Key generateKey(String seed) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), ALGORITHM);
    }

    /**
     * @param key null for the built-in key
     */
    public static String encrypt(String data, Key key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key == null ? generateKey(APP_KEY_SEED) : key);
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
