/*
 * Encrypts strings into bytes and decrypts bytes back into strings with DES, using a key derived
 * from a password string. Each encode or decode call builds its own Cipher through createCipher.
 * To make the key, the password's UTF-8 bytes are copied over a 32-byte buffer of ASCII '0'
 * characters. Errors at any step are logged and come back as a null result instead of an
 * exception, so callers must check for null. For a given password, decode(encode(s, pwd), pwd)
 * gives back s.
 */
package com.zalrelor.uac.android.api.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESEncoder {
    private static final String TAG = "DESEncoder";
    private static Cipher cipher = null;

    static {
        try {
            cipher = Cipher.getInstance("DES");
            if (null == cipher) {
                LOG.e(TAG, "get cipher failed");
            }
        } catch (NoSuchPaddingException e) {
            LOG.e(TAG, "get cipher failed(NoSuchPaddingException)", e);
            cipher = null;
        } catch (NoSuchAlgorithmException e) {
            LOG.e(TAG, "get cipher failed(NoSuchAlgorithmException)", e);
            cipher = null;
        }
    }

    public static byte[] encode(String str, String pwd) {
        byte[] encode = null;

        // Empty input skips encryption entirely, and the method returns null.
        if (TextUtils.isEmpty(str)) {
            LOG.w(TAG, "[str:" + str + "]"
                    + " input parameter is empty while encoding");
        } else {
            Cipher cipherTemp = createCipher(Cipher.ENCRYPT_MODE, pwd);
            if (null == cipherTemp) {
                LOG.e(TAG, "[str:" + str + "]"
                        + " create encrypt cipher failed");
            } else {
                try {
                    // The text is encrypted as UTF-8, which matches the UTF-8 decoding in decode.
                    encode = cipherTemp.doFinal(str.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    LOG.e(TAG, "[str:" + str + "]"
                            + " encode failed(UnsupportedEncodingException)", e);
                } catch (IllegalBlockSizeException e) {
                    LOG.e(TAG, "[str:" + str + "]"
                            + " encode failed(IllegalBlockSizeException)", e);
                } catch (BadPaddingException e) {
                    LOG.e(TAG, "[str:" + str + "]"
                            + " encode failed(BadPaddingException)", e);
                }
            }
        }

        return encode;
    }

    public static String decode(byte[] str, String pwd) {
        String decode = null;

        // A null or zero-length array returns null without building a cipher.
        if (null == str || str.length <= 0) {
            LOG.w(TAG, "input parameter is empty while decoding");
        } else {
            Cipher cipherTemp = createCipher(Cipher.DECRYPT_MODE, pwd);
            if (null == cipherTemp) {
                LOG.e(TAG, "create decrypt cipher failed while decoding");
            } else {
                try {
                    // If doFinal throws, for example on data that was not produced with the same
                    // password, the exception is logged and null is returned.
                    byte[] decodeBytes = cipherTemp.doFinal(str);
                    decode = new String(decodeBytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LOG.e(TAG, "decode failed(UnsupportedEncodingException)", e);
                } catch (IllegalBlockSizeException e) {
                    LOG.e(TAG, "decode failed(IllegalBlockSizeException)", e);
                } catch (BadPaddingException e) {
                    LOG.e(TAG, "decode failed(BadPaddingException)", e);
                }
            }
        }

        return decode;
    }

    private static Cipher createCipher(int opmode, String pwd) {
        Cipher cipherTemp = null;

        try {
            // 一个SecureRandom对象随机数源 
            SecureRandom random = new SecureRandom();
            // 为我们选择的DES算法生成一个KeySpec
            DESKeySpec desKey = new DESKeySpec(to32Bytes(pwd));
            // 创建一个DES算法的密匙工厂
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // 创建一个密匙 
            SecretKey secureKey = keyFactory.generateSecret(desKey);
            // 实例化DES类型 
            cipherTemp = Cipher.getInstance("DES");
            // 设置为加密或解密模式，用哪个密匙 

            cipherTemp.init(opmode, secureKey, random);
            // Each call returns a new Cipher already set to the requested mode, so encode and
            // decode never share cipher state.
            return cipherTemp;
        } catch (InvalidKeyException e) {
            LOG.e(TAG, "create cipher failed(InvalidKeyException)", e);
        } catch (NoSuchAlgorithmException e) {
            LOG.e(TAG, "create cipher failed(NoSuchAlgorithmException)", e);
        } catch (InvalidKeySpecException e) {
            LOG.e(TAG, "create cipher failed(InvalidKeySpecException)", e);
        } catch (NoSuchPaddingException e) {
            LOG.e(TAG, "create cipher failed(NoSuchPaddingException)", e);
        }

        // Reached only after one of the four checked exceptions above, and both callers treat it
        // as a failure.
        return null;
    }

    private static byte[] to32Bytes(String pwd) {
        byte[] data = new byte[] {
                '0', '0', '0', '0', '0', '0', '0', '0',
                '0', '0', '0', '0', '0', '0', '0', '0',
                '0', '0', '0', '0', '0', '0', '0', '0',
                '0', '0', '0', '0', '0', '0', '0', '0'
        };
        
        try {
            byte[] pwdBytes = pwd.getBytes("UTF-8");
            // Copies at most 32 bytes: a longer password is cut short, and a shorter one keeps the
            // '0' padding after its own bytes.
            for (int i = 0; i < data.length && i < pwdBytes.length; i ++) {
                data[i] = pwdBytes[i];
            }
        } catch (Exception e) {
            LOG.e(TAG, "to 32 bytes failed(Exception)", e);
        }
        
        return data;
    }
}
