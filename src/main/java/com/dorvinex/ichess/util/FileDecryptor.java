package com.dorvinex.ichess.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Wraps file decryption calls<br/>
 */
public class FileDecryptor {

    private static FileInputStream inputStream;
    private static FileOutputStream outputStream;

    /**
     * Decrypts the input file into a file named after it with the given extension appended.
     * The salt is read from the first 8 bytes of the input file.
     */
    public static void decryptFile(String inFilePath, char[] password, String extension) throws Exception {
        // Input file
        inputStream = new FileInputStream(inFilePath);
        outputStream = null;
        try {
            // create the key
            PBEKeySpec pbeKeySpec = new PBEKeySpec(password);
            SecretKeyFactory keyFac = SecretKeyFactory.getInstance("");
            SecretKey key = keyFac.generateSecret(pbeKeySpec);
            // read salt (8 bytes)
            byte[] salt = new byte[8];
            inputStream.read(salt);
            // Cipher
            PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, 100);
            Cipher cipher = Cipher.getInstance("");
            // init the cipher
            cipher.init(Cipher.DECRYPT_MODE, key, pbeParamSpec);
            // Output file, opened once the key and cipher are set up
            outputStream = new FileOutputStream(inFilePath + extension);
            byte[] decrypted;
            // 64-byte buffer
            byte[] bytes = new byte[64];
            int numRead;
            // read-update cycle
            while ((numRead = inputStream.read(bytes)) != -1) {
                decrypted = cipher.update(bytes, 0, numRead);
                if (decrypted != null)
                    outputStream.write(decrypted);
            }

            // Final cipher calls
            decrypted = cipher.doFinal();
            if (decrypted != null)
                outputStream.write(decrypted);
            outputStream.flush();
        } catch (Exception e) {
            // a failed decryption leaves no partial output behind
            if (outputStream != null) {
                outputStream.close();
                new File(inFilePath + extension).delete();
            }
            throw e;
        } finally {
            // close files
            inputStream.close();
            if (outputStream != null)
                outputStream.close();
        }
    }
}
