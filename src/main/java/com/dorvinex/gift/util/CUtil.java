/*
 * Manages AES keys in a password-protected key store file named RKS in the app's files directory
 * and uses them to encrypt and decrypt strings as Base64 text. It also builds an RSA public key
 * from Base64 parts and encrypts with it in chunks. Store and entry passwords come from native
 * methods in the cplfcs library, which loads when the class initializes. encrypt and decrypt both
 * go through getOrCreateSecretKey, which loads the store and returns the entry for a subject name,
 * or else generates, stores and saves a new 256-bit key, so the first call for a subject writes
 * the file.
 */
package com.dorvinex.gift.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CUtil {
    public static final String TAG = "CUtil";
    /**
     * Algorithm names are kept as char arrays and turned into strings with new String at each use;
     * RSA plus the suffix forms the full cipher transformation.
     */
    public static final char[] ALGORITHM_AES = new char[]{'A', 'E', 'S'};
    public static final char[] ALGORITHM_RSA = new char[]{'R', 'S', 'A'};
    public static final char[] RSA_TRANSFORMATION_SUFFIX = new char[]{'/', 'E', 'C', 'B', '/', 'P', 'K', 'C', 'S', '1', 'P', 'a', 'd', 'd', 'i', 'n', 'g'};

    /**
     * Returns a new array holding first followed by second; lengths 3 and 2 give a length-5 array
     * in which second starts at index 3.
     */
    private static byte[] concat(byte[] first, byte[] second) {
        byte[] result = new byte[first.length + second.length];
        for (int i = 0; i < first.length; i++) {
            result[i] = first[i];
        }
        for (int i = 0; i < second.length; i++) {
            result[first.length + i] = second[i];
        }
        return result;
    }


    // Runs the cipher over the input in fixed-size chunks (100 bytes when encrypting, 128 otherwise);
    // a shorter input, or the last chunk, goes in at its own length
    private static byte[] doFinalInBlocks(final byte[] input, final int mode, final Cipher cipher) throws IllegalBlockSizeException, BadPaddingException {
        byte[] result = new byte[0];
        int blockSize;
        if (mode == Cipher.ENCRYPT_MODE) {
            blockSize = 100;
        } else {
            blockSize = 128;
        }
        // An input shorter than one block gets a buffer of exactly its length; an empty input
        // gives a single doFinal over zero bytes.
        byte[] buffer = new byte[Math.min(blockSize, input.length)];

        for (int i = 0; i < input.length; i++) {
            if (i > 0 && i % blockSize == 0) {
                byte[] fin = cipher.doFinal(buffer);
                result = concat(result, fin);
                int size;
                // Sizes the next buffer to what remains. For 250 bytes being encrypted, the chunks
                // are 100, 100 and 50 bytes, each passed to doFinal on its own and the outputs
                // concatenated.
                if (i + blockSize > input.length) {
                    size = input.length - i;
                } else {
                    size = blockSize;
                }
                buffer = new byte[size];
            }
            buffer[i % blockSize] = input[i];
        }

        byte[] fin = cipher.doFinal(buffer);
        return concat(result, fin);
    }

    static {
        // Loads the native library at class initialization, before any of the native methods below
        // can be called.
        System.loadLibrary("cplfcs");
    }

    /**
     * kValueFromJNI supplies the password for the key store file and kpValueFromJNI the password
     * for each key entry; each must return the same value when saving and when loading, or the
     * store or the entry can't be read.
     */
    public native static String kpValueFromJNI();
    public native static String kValueFromJNI();
    public native static String pbValueFromJNI();

    /**
     * Generates a fresh 256-bit AES key, puts it under subjectName, replacing any entry with that
     * alias, and writes the whole store to disk. The key is returned only if that write succeeds,
     * otherwise null.
     */
    public static SecretKey generateAndStoreKey(String subjectName, KeyStore ks, Context context) {
        KeyGenerator keyGen;
        SecretKey key;
        try {
            keyGen = KeyGenerator.getInstance(new String(ALGORITHM_AES));
            keyGen.init(256);
            key = keyGen.generateKey();
            KeyStore.PasswordProtection protParam = new KeyStore.PasswordProtection(kpValueFromJNI().toCharArray());
            KeyStore.SecretKeyEntry secretKeyEntry = new KeyStore.SecretKeyEntry(new SecretKeySpec(key.getEncoded(), new String(ALGORITHM_AES)));
            ks.setEntry(subjectName, secretKeyEntry, protParam);
            if (saveKeyStore(ks, context)) {
                return key;
            } else {
                return null;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes data, decrypts it with the AES key for subjectName and builds a string with
     * the default charset. Any exception, including one from null data or a decryption error,
     * gives null. If no key exists yet, one is created first.
     */
    public static String decrypt(String data, String subjectName, Context context) {
        SecretKey secretKey = getOrCreateSecretKey(subjectName, context);
        if (secretKey != null) {
            try {
                Cipher cipher = Cipher.getInstance(new String(ALGORITHM_AES));
                cipher.init(Cipher.DECRYPT_MODE, secretKey);
                byte[] finaldata = cipher.doFinal(Base64.decode(data.getBytes("UTF-8"), Base64.DEFAULT));
                return new String(finaldata);
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    /**
     * Encrypts the UTF-8 bytes of data with RSA/ECB/PKCS1Padding in 100-byte chunks, each giving
     * one block as long as the key's modulus (128 bytes for a 1024-bit key), then Base64-encodes
     * the joined blocks. Returns null on the checked exceptions it catches.
     */
    public static String encryptWithPublicKey(String data, PublicKey publicKey) {
        try {
            Cipher cipher = Cipher.getInstance(new String(ALGORITHM_RSA) + new String(RSA_TRANSFORMATION_SUFFIX));
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] finaldata = doFinalInBlocks(data.getBytes("UTF-8"), Cipher.ENCRYPT_MODE, cipher);
            return new String(Base64.encode(finaldata, Base64.DEFAULT));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * AES-encrypts the UTF-8 bytes of msg with the key for subjectName and returns Base64 text;
     * every exception is turned into a null result.
     */
    public static String encrypt(String msg, String subjectName, Context context) {
        SecretKey secretKey = getOrCreateSecretKey(subjectName, context);
        try {
            Cipher cipher = Cipher.getInstance(new String(ALGORITHM_AES));
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] ciphertext = cipher.doFinal(msg.getBytes("UTF-8"));
            // Base64.DEFAULT breaks long output into lines and ends it with a newline; the decoder
            // in decrypt accepts that form.
            return new String(Base64.encode(ciphertext, Base64.DEFAULT));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the store read from RKS, or an empty in-memory store when the file doesn't exist
     * yet; that empty store reaches disk only through saveKeyStore. Exceptions are not rethrown,
     * and null comes back only if the store type itself can't be obtained.
     */
    public static KeyStore loadKeyStore(Context context) {
        KeyStore keystore = null;
        FileInputStream fin = null;
        try {
            keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            File dir = context.getFilesDir();
            File keyFile = new File(dir, "RKS");
            if (!keyFile.exists()) {
                char[] pwd = kValueFromJNI().toCharArray();
                keystore.load(null, pwd);
                return keystore;
            }
            fin = new FileInputStream(keyFile);
            char[] pwd = kValueFromJNI().toCharArray();
            keystore.load(fin, pwd);
        } catch (Exception e) {
        } finally {
            try {
                if (fin != null)
                    fin.close();
            } catch (Exception e) {
            }
        }
        return keystore;
    }


    /**
     * Splits on ';' and Base64-decodes each part into a BigInteger, reading the bytes as a
     * big-endian two's-complement number; for example, the part AQAB decodes to bytes 01 00 01,
     * which is 65537.
     */
    public static List<BigInteger> parsePublicKeyParts(String decryptedKey) {
        String[] keyParts = decryptedKey.split(";");
        List<BigInteger> list = new ArrayList<>();
        for (String keyPart : keyParts) {
            byte[] decode = Base64.decode(keyPart, Base64.DEFAULT);
            list.add(new BigInteger(decode));
        }
        return list;

    }

    /**
     * Takes the first part as the modulus and the second as the public exponent; fewer than two
     * parts throws IndexOutOfBoundsException, and any further parts are ignored.
     */
    public static PublicKey buildPublicKey(String decryptedKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        List<BigInteger> keyParts = parsePublicKeyParts(decryptedKey);
        RSAPublicKeySpec pubkeyspec = new RSAPublicKeySpec(keyParts.get(0), keyParts.get(1));
        KeyFactory kf = KeyFactory.getInstance(new String(ALGORITHM_RSA));
        return kf.generatePublic(pubkeyspec);
    }


    /**
     * Reads the store from disk on every call. If subjectName is missing, a key is generated and
     * saved; otherwise the entry is read with the entry password. Returns null if the store can't
     * be obtained or the read fails, and such a failure is only logged.
     */
    public static SecretKey getOrCreateSecretKey(String subjectName, Context context) {
        SecretKey secret = null;
        KeyStore ks = loadKeyStore(context);
        if (ks != null) {
            try {
                Enumeration<String> aliasEnumeration = ks.aliases();
                String alias = null;
                while (aliasEnumeration.hasMoreElements()) {
                    alias = aliasEnumeration.nextElement();
                }
                if (!ks.containsAlias(subjectName)) {
                    return generateAndStoreKey(subjectName, ks, context);
                } else {
                    // The cast requires the alias to hold a secret-key entry; any other entry type
                    // throws ClassCastException, which the catch below handles.
                    KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) ks.getEntry(subjectName, new KeyStore.PasswordProtection(kpValueFromJNI().toCharArray()));
                    return secretKeyEntry.getSecretKey();
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to read keystore entry " + subjectName);
            }
        }

        return secret;
    }

    /**
     * Overwrites RKS with the entire store under the store password; returns true only if both the
     * write and the close succeed.
     */
    private static boolean saveKeyStore(KeyStore keystore, Context context) {
        FileOutputStream fos = null;
        boolean saved = false;
        try {
            File dir = context.getFilesDir();
            File keyFile = new File(dir, "RKS");
            fos = new FileOutputStream(keyFile);
            char[] pwd = kValueFromJNI().toCharArray();
            keystore.store(fos, pwd);
            saved = true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to save keystore ");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    Log.e(TAG, "Failed to close FileOutputStream");
                    saved = false;
                }
            }
        }
        return saved;
    }
}
