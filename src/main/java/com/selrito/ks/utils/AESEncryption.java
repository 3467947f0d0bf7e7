/*
 * Encrypts and decrypts strings with AES, using a key and IV built from the two constants, and
 * carries the ciphertext as Base64 so that the output of encrypt is the input of decrypt. The
 * caller supplies the Cipher, whose transformation must accept an IV; each call re-initializes it
 * for its own direction.
 */
package com.selrito.ks.utils;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryption {
    private static final String SECRET_KEY = "YOUR_16_BYTE_KEY";
    private static final String INIT_VECTOR = "YOUR_16_BYTE_IV_";


    public static String encrypt(Cipher cipher, String originalString) throws Exception {

        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SECRET_KEY.getBytes(), "AES"), new IvParameterSpec(INIT_VECTOR.getBytes()));
        // getBytes here and new String in decrypt both use the platform default charset, so
        // non-ASCII text only round-trips when both sides use the same charset.
        byte[] encryptedBytes = cipher.doFinal(originalString.getBytes());
        return Base64.getEncoder().encodeToString(encryptedBytes);
    }


    public static String decrypt(Cipher cipher, String encryptedString) throws Exception {

        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SECRET_KEY.getBytes(), "AES"), new IvParameterSpec(INIT_VECTOR.getBytes()));
        byte[] originalBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedString));
        return new String(originalBytes);
    }
}
