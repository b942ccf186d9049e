/*
 * Encrypts setting values with AES under a fixed built-in key, turns the ciphertext into Base64
 * text and reverses that on decrypt. One shared instance serves the whole process, and each call
 * builds its own Cipher from the key, so calls share no cipher state.
 */
package com.jalsario.desktop.gbackup.common.pref;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Process-wide AES cipher for secret settings: encrypt gives Base64 text, decrypt reverses it and
 * gives null for any text it cannot decrypt.
 */
public class Encrypter {

    private static final Encrypter instance = new Encrypter();

    /**
     * Sixteen bytes, so the SecretKeySpec holds an AES-128 key; values encrypted earlier decrypt
     * only while these same bytes are used.
     */
    private static final byte[] key = {
        0x5F, 0x45, 0x64, 0x13, 0x1a, 0x6D, 0x28, 0x00, 0x38, 0x25, 0x0F, 0x4f, 0x0D, 0x14, 0x47, 0x05
    };

    public static Encrypter getInstance() {
        return instance;
    }

    public String encrypt(String text) {
        try {
            // UTF-8 is used both ways, so non-ASCII text round-trips; a null text throws
            // NullPointerException, which is not caught here.
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public String decrypt(String text) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException ex) {
            Logger.getLogger(Encrypter.class.getName()).log(Level.WARNING, "Could not decrypt the text", ex);
            return null;
        }
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
