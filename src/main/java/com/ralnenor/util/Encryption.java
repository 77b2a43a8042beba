/*
 * Keeps one public key from construction; each RSAEncrypt call builds a fresh Cipher, so no cipher
 * state is shared between calls.
 */
package com.ralnenor.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * Encrypts card fields with the merchant's RSA public key (PKCS#1 padding, Base64 text).
 */
public class Encryption {
    private final PublicKey publicKey;

    public Encryption(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public String RSAEncrypt(String plainText) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // NO_WRAP keeps the text on one line; PKCS#1 v1.5 caps input at the key's byte size minus
        // 11, e.g. 245 bytes for 2048 bits, beyond which doFinal throws.
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
