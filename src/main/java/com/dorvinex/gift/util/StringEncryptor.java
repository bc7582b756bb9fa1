/*
 * Derives a DES key from a pass phrase with PBEWithMD5AndDES and holds one cipher set up for each
 * direction; encrypt returns its result as Base64 text. The salt and iteration count are fixed, so
 * the same pass phrase and input always give the same output.
 */
package com.dorvinex.gift.util;

import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Provides password based encryption
 */
public class StringEncryptor {
    Cipher encryptCipher;
    Cipher decryptCipher;

    public StringEncryptor(String passPhrase) {
        // The same salt and the count of 50 go into both the key spec and the cipher parameters.
        byte[] salt = {(byte) 0x00, (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07};
        try {
            KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), salt, 50);
            SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);
            encryptCipher = Cipher.getInstance(key.getAlgorithm());
            decryptCipher = Cipher.getInstance(key.getAlgorithm());
            AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt, 50);
            encryptCipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            // If any setup step throws, the exception is not reported, and the ciphers not yet
            // assigned stay null.
            decryptCipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
        } catch (InvalidAlgorithmParameterException | InvalidKeySpecException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e) {
        }
    }

    /**
     * Encrypts the UTF-8 bytes with the shared cipher, which doFinal resets for the next call, so
     * calls on one instance must not overlap; failures return null.
     */
    public String encrypt(String str) {
        try {
            byte[] utf8 = str.getBytes("UTF8");
            byte[] enc = encryptCipher.doFinal(utf8);
            return Base64.encodeToString(enc, Base64.DEFAULT);
        } catch (BadPaddingException | IllegalBlockSizeException | IOException e) {
        }
        return null;
    }
}
