package com.pririzo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import java.lang.reflect.Field;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** A fresh instance, as after a process restart (the singleton holds the pair in memory). */
	private static PreferenceManager restart() throws Exception {
		final Field field = PreferenceManager.class.getDeclaredField("mManager");
		field.setAccessible(true);
		field.set(null, null);
		return PreferenceManager.getInstance();
	}

	/**
	 * The key exchange as the server does it: the client's Base64 public key (with line breaks) is
	 * read as X.509, a 16-byte key wrapped under it with RSA-OAEP SHA-1/MGF1-SHA-1 by the JDK, sent
	 * back as Base64 with line breaks; setSharedKey must recover the same bytes.
	 */
	@Test
	public void setSharedKeyRecoversAKeyWrappedUnderThePublicKey() throws Exception {
		final PreferenceManager manager = restart();
		final String pk = manager.getEncodedRsaPublicKey(context);
		final PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(pk)));
		assertEquals(2048, ((RSAPublicKey)publicKey).getModulus().bitLength());
		final byte[] key = "0123456789abcdef".getBytes("US-ASCII");
		final Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding", "SunJCE");
		rsa.init(Cipher.ENCRYPT_MODE, publicKey, new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
		manager.setSharedKey(Base64.getMimeEncoder().encodeToString(rsa.doFinal(key)), context);
		assertArrayEquals(key, manager.getSharedKey());
	}

	/** The pair is stored and read back after a restart; a stored pair that does not parse is replaced by a new one. */
	@Test
	public void keyPairSurvivesARestartAndACorruptOneIsReplaced() throws Exception {
		final String pk = restart().getEncodedRsaPublicKey(context);
		assertEquals(pk, restart().getEncodedRsaPublicKey(context));

		PreferenceManager.getInstance().getPreference(context).edit().putString("rsa_private_key", "AAAA").commit();
		final String replaced = restart().getEncodedRsaPublicKey(context);
		assertNotEquals(pk, replaced);
		assertEquals(replaced, restart().getEncodedRsaPublicKey(context));
	}
}
