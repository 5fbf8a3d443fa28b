package com.g1.cdq.util.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts column values such as stored passwords: Base64 of an AES encryption, the same text
 * for the same input so that a stored value can be compared.
 */
public class ColumnEncryptor {

    /**
     * One shared instance with a constant key, so the same input gives the same output across
     * calls and threads.
     */
    private static final ColumnEncryptor INSTANCE = new ColumnEncryptor();
    private static final byte[] KEY = "g1.column.crypt!".getBytes(StandardCharsets.US_ASCII);

    public static ColumnEncryptor getInstance() {
        return INSTANCE;
    }

    public String encrypt(String value) {
        try {
            // A new Cipher on every call, because Cipher objects keep state and are not
            // thread-safe, while this single instance is shared.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // A null value throws NullPointerException here. An empty value still gives one padded
            // 16-byte block, which is 24 Base64 characters.
            return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // Checked crypto failures leave as unchecked, so callers such as SecurityHelper.login
            // need no handler for them.
            throw new IllegalStateException(e);
        }
    }
}
