/*
 * Applies RC4 through PDFBox's ARCFour; encrypt and decrypt both call crypto because the same
 * keystream XOR both encrypts and decrypts.
 */
package com.pririzo.util.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.pdfbox.encryption.ARCFour;

public class RC4 {

    public static byte[] encrypt(byte[] data, byte[] key) throws DarknessCryptoException {
        return crypto(data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws DarknessCryptoException {
        return crypto(data, key);
    }

    public static byte[] crypto(byte[] data, byte[] key) throws DarknessCryptoException {
        // A fresh ARCFour per call starts the keystream from the key, so calls share no state.
        ARCFour arcFour = new ARCFour();
        arcFour.setKey(key);
        // output stream
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            arcFour.write(data, os);
            os.close();
            return os.toByteArray();
        } catch (IOException e) {
            throw new DarknessCryptoException(e);
        }
    }

}
