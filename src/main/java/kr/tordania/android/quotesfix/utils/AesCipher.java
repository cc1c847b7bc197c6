/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, passing ciphertext as
 * Base64 text. Both methods derive the same 16-byte array from the key string and use it as both
 * the AES-128 key and the IV. A value therefore decrypts only with the exact key string used to
 * encrypt it.
 */
package kr.tordania.android.quotesfix.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static String decrypt (String cipherAES, String key) throws Exception {
        Cipher decipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // The UTF-8 key bytes are truncated or zero-padded to 16. A 5-byte key fills bytes 0 to 4
        // and leaves 11 zeros, and a 20-byte key keeps only its first 16.
        byte[] aesKey = new byte[16];
        byte[] keyBytes = key.getBytes("UTF-8");

        int len = keyBytes.length;
        if (len > aesKey.length) {
            len = aesKey.length;
        }
        System.arraycopy(keyBytes, 0, aesKey, 0, len);
        SecretKeySpec keySpec = new SecretKeySpec  (aesKey, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(aesKey);

        decipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

        // Flag 0 is Base64.DEFAULT, the same flag encrypt uses. A wrong key usually fails the
        // padding check and throws.
        byte[] res = decipher.doFinal(Base64.decode(cipherAES, 0));
        String decrypted = new String(res, "UTF-8");

        return decrypted;
    }

    public static String encrypt (String content, String key) throws Exception {
        Cipher encipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // Same key derivation as decrypt; the two must stay identical for values to round-trip.
        byte[] aesKey = new byte[16];
        byte[] keyBytes = key.getBytes("UTF-8");

        int len = keyBytes.length;
        if (len > aesKey.length) {
            len = aesKey.length;
        }
        System.arraycopy(keyBytes, 0, aesKey, 0, len);

        SecretKeySpec keySpec = new SecretKeySpec  (aesKey, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(aesKey);

        encipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

        byte[] res = encipher.doFinal(content.getBytes("UTF-8"));

        // DEFAULT output can contain line breaks, which decrypt's decode accepts.
        return Base64.encodeToString(res, 0);
    }

}
