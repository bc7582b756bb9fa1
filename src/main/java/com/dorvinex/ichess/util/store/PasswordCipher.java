/*
 * Derives a password-based key from a passphrase and initialises two ciphers with that key and one
 * parameter spec, then turns strings into encrypted Base64 text. StoreClient builds a new instance
 * for each request parameter it encodes.
 */
package com.dorvinex.ichess.util.store;

import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Used for encoding request parameters <br/>
 */
public class PasswordCipher {

    Cipher encryptCipher;
    Cipher decryptCipher;

    public PasswordCipher(String passPhrase) {
        // Salt
        byte[] salt = {};

        // Iteration count
        int iterationCount = 50;

        PBEKeySpec keySpec;
        try {
            keySpec = new PBEKeySpec(passPhrase.toCharArray(), salt,
                    iterationCount);
            SecretKey key = SecretKeyFactory.getInstance
                    ("").generateSecret(keySpec);

            // Both ciphers take their transformation name from the generated key, so they match
            // the key factory's algorithm.
            encryptCipher = Cipher.getInstance(key.getAlgorithm());
            decryptCipher = Cipher.getInstance(key.getAlgorithm());

            // Prepare the parameter to the ciphers
            PBEParameterSpec paramSpec = new PBEParameterSpec(salt,
                    iterationCount);
            // The same salt and iteration count feed both the key spec and this parameter spec.
            encryptCipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            decryptCipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
        } catch (InvalidAlgorithmParameterException
                | InvalidKeySpecException | NoSuchPaddingException
                | NoSuchAlgorithmException | InvalidKeyException e) {
        }
    }

    /**
     * Encodes the string as UTF-8, encrypts it in one doFinal call and returns Base64 text;
     * Base64.DEFAULT wraps long output and ends it with a newline. doFinal resets the cipher to
     * its initialised state, so one instance can encrypt many strings.
     */
    public String encrypt(String str) {
        // Encode the string into bytes using utf-8
        byte[] utf8;
        try {
            utf8 = str.getBytes("UTF8");
            // Encrypt
            byte[] enc = encryptCipher.doFinal(utf8);
            // Encode the encrypted bytes as a string
            return Base64.encodeToString(enc,
                    Base64.DEFAULT);
        } catch (BadPaddingException | IllegalBlockSizeException
                | IOException e) {
        }
        // Null means padding, block size or encoding failed; StoreClient passes it on unchanged as
        // the request parameter.
        return null;
    }
}
