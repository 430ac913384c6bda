/*
 * Creates, rebuilds and uses RSA keys with OAEP padding. generateKeyPair makes a new 2048-bit
 * pair, getKeyPair rebuilds a pair from X.509 and PKCS#8 bytes, and encrypt and decrypt run one
 * OAEP block through crypto. A missing algorithm or padding is only logged and yields null, while
 * bad keys or data throw DarknessCryptoException.
 */
package com.pririzo.util.crypto;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.co.evbelio.util.LogUtil;

public class Rsa {

    private static int KEY_SIZE = 2048;
    /**
     * F4 is the public exponent 65537.
     */
    private static BigInteger PUBLIC_EXPONENT = RSAKeyGenParameterSpec.F4;

    /**
     * Generate key pair.
     * 
     * @return RSA key pair
     */
    public static KeyPair generateKeyPair() {
        KeyPairGenerator generator;
        try {
            generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(new RSAKeyGenParameterSpec(KEY_SIZE, PUBLIC_EXPONENT));
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(e);
        } catch (InvalidAlgorithmParameterException e) {
            LogUtil.e(e);
        }
        return null;
    }

    /**
     * Generate key from byte[].
     * 
     * @param publicKey
     *            X.509 encoded public key
     * @param privateKey
     *            PKCS#8 encoded private key
     * @return RSA key pair
     */
    public static KeyPair getKeyPair(byte[] publicKey, byte[] privateKey) throws InvalidKeySpecException {
        // Public and private parts are decoded separately and are not checked to belong together;
        // malformed bytes throw InvalidKeySpecException to the caller.
        KeyPair pair = null;
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(publicKey);
            PKCS8EncodedKeySpec prvKeySpec = new PKCS8EncodedKeySpec(privateKey);
            pair = new KeyPair(factory.generatePublic(pubKeySpec), factory.generatePrivate(prvKeySpec));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(e);
        }
        return pair;
    }

    /**
     * Encrypting takes only a public key and decrypting only a private key.
     */
    public static byte[] encrypt(byte[] bytes, PublicKey key) throws DarknessCryptoException {
        return crypto(bytes, key, Cipher.ENCRYPT_MODE);
    }

    public static byte[] decrypt(byte[] bytes, PrivateKey key) throws DarknessCryptoException {
        return crypto(bytes, key, Cipher.DECRYPT_MODE);
    }

    /**
     * RSA handles one block per call: with a 2048-bit key the output of encryption is always 256
     * bytes, and input that does not fit one OAEP block throws IllegalBlockSizeException, rethrown
     * as DarknessCryptoException.
     */
    public static byte[] crypto(byte[] bytes, Key key, int cipherMode) throws DarknessCryptoException {
        try {
            final String ALG_RSA = "RSA/NONE/OAEPPadding";
            Cipher cipher = Cipher.getInstance(ALG_RSA);
            cipher.init(cipherMode, key);
            return cipher.doFinal(bytes);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(e);
        } catch (NoSuchPaddingException e) {
            LogUtil.e(e);
        } catch (InvalidKeyException e) {
            throw new DarknessCryptoException(e);
        } catch (IllegalBlockSizeException e) {
            throw new DarknessCryptoException(e);
        } catch (BadPaddingException e) {
            throw new DarknessCryptoException(e);
        }
        // Reached only after a NoSuchAlgorithmException or NoSuchPaddingException has been logged.
        return null;
    }

}
