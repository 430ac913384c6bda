package com.pririzo.util.crypto;

import android.content.Context;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;

import jp.co.evbelio.util.DeviceUtil;
import jp.co.evbelio.util.LogUtil;
import jp.co.evbelio.util.TextUtil;

/**
 * Cryptography provider (AES/CBC/PKCS5Padding).<br>
 * <p>AES is so strong encryption that biggest problem is <i>key management</i>.<br>
 * Key generator uses AndroidId:MAC address (sha1) as passphrase. The secret key is derived
 * from the passphrase with 1,024 iterations.</p>
 * <p> Key derivation function (using passphrase, salt, iteration count) <br>
 * Cipher: AES<br>
 * Mode:CBC<br>
 * Padding: PKCS5<br>
 * </p>
 */
public class Aes {

    /**
     * Generate secret key. using AndroidId and MAC address (SHA1).
     * 
     * @param context
     * @return hashed key
     */
    public static SecretKey generateSecretKey(Context context) {

        final String ALG_SCK_FAC = "";
        int iterationCount = 1024;

        /* passphrase AndroidId + ":" + MAC address (sha1) */
        String passphrase = DeviceUtil.getAndroidId(context) + ":" + DeviceUtil.getMacAddress(context);
        SecretKey hashedPassword = null;

        try {
            String sha1Phrase = TextUtil.sha1(passphrase);
            char[] password = sha1Phrase.toCharArray();

            byte[] salt = new byte[] {};

            PBEKeySpec ks = new PBEKeySpec(password, salt, iterationCount, 256);

            SecretKeyFactory skf = SecretKeyFactory.getInstance(ALG_SCK_FAC);
            hashedPassword = skf.generateSecret(ks);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(e);
        } catch (InvalidKeySpecException e) {
            LogUtil.e(e);
        }
        return hashedPassword;
    }

    /**
     * Cryptography provider (AES/CBC/PKCS5Padding).
     * 
     * @param bytes
     *            cryptograph target
     * @param key
     *            secret key
     * @return encrypted byte[]
     */
    public static byte[] encrypt(byte[] bytes, Key key) throws DarknessCryptoException {
        return crypto(bytes, key, Cipher.ENCRYPT_MODE);
    }

    /**
     * Cryptography provider (AES/CBC/PKCS5Padding).
     * 
     * @param bytes
     *            cryptograph target
     * @param key
     *            secret key
     * @return decrypted byte[]
     */
    public static byte[] decrypt(byte[] bytes, Key key) throws DarknessCryptoException {
        return crypto(bytes, key, Cipher.DECRYPT_MODE);
    }

    /**
     * Crypt or decrypt AES data.
     * 
     * @param bytes
     * @param key
     * @param encryptMode cipher mode
     * @return crypted data
     */
    public static byte[] crypto(byte[] bytes, Key key, int encryptMode) throws DarknessCryptoException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(encryptMode, key, new IvParameterSpec(new byte[] {}));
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
        } catch (InvalidAlgorithmParameterException e) {
            throw new DarknessCryptoException(e);
        }
        return null;
    }

}
