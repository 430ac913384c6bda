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
import javax.crypto.spec.SecretKeySpec;

import jp.co.evbelio.util.DeviceUtil;
import jp.co.evbelio.util.LogUtil;
import jp.co.evbelio.util.TextUtil;

/**
 * Cryptography provider (AES/CBC/PKCS5Padding).<br>
 * <p>AES is so strong encryption that biggest problem is <i>key management</i>.<br>
 * Key generator uses AndroidId:MAC address (sha1) as passphrase. The secret key is derived
 * from the passphrase with 1,024 iterations.</p>
 * <p> Key derivation function (using passphrase, salt, iteration count): PBKDF2WithHmacSHA1, 256 bits,
 * fixed salt<br>
 * The IV is fixed too, so the same data and key always give the same bytes (PurchaseTransaction finds
 * a record by encrypting its signature again).<br>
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

        final String ALG_SCK_FAC = "PBKDF2WithHmacSHA1";
        int iterationCount = 1024;

        /* passphrase AndroidId + ":" + MAC address (sha1) */
        String passphrase = DeviceUtil.getAndroidId(context) + ":" + DeviceUtil.getMacAddress(context);
        SecretKey hashedPassword = null;

        try {
            String sha1Phrase = TextUtil.sha1(passphrase);
            char[] password = sha1Phrase.toCharArray();

            byte[] salt = new byte[] {0x44, 0x61, 0x72, 0x6b, 0x6e, 0x65, 0x73, 0x73, 0x2d, 0x50, 0x54, 0x2d, 0x73, 0x61, 0x6c, 0x74};

            PBEKeySpec ks = new PBEKeySpec(password, salt, iterationCount, 256);

            SecretKeyFactory skf = SecretKeyFactory.getInstance(ALG_SCK_FAC);
            hashedPassword = new SecretKeySpec(skf.generateSecret(ks).getEncoded(), "AES");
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
            cipher.init(encryptMode, key, new IvParameterSpec(new byte[] {0x50, 0x54, 0x2d, 0x69, 0x76, 0x2d, 0x44, 0x61, 0x72, 0x6b, 0x6e, 0x65, 0x73, 0x73, 0x30, 0x31}));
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
