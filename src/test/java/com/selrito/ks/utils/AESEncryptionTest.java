/*
 * Round-trips a cookie string through AESEncryption using two separate AES/CBC/PKCS5Padding Cipher
 * instances, so decryption must not rely on state left in the encrypting Cipher; it also checks
 * that the output differs from the input.
 */
package com.selrito.ks.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;

class AESEncryptionTest {
    @Test
    void decryptReturnsWhatEncryptGot() throws Exception {
        String encrypted = AESEncryption.encrypt(Cipher.getInstance("AES/CBC/PKCS5Padding"), "cookie=abc;token=123");
        assertNotEquals("cookie=abc;token=123", encrypted);
        assertEquals("cookie=abc;token=123", AESEncryption.decrypt(Cipher.getInstance("AES/CBC/PKCS5Padding"), encrypted));
    }
}
