/*
 * Checks that RC4.encrypt matches a fixed vector and that decrypt with the same key restores the
 * plaintext.
 */
package com.pririzo.util.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class RC4Test {

	/** The published RC4 vector: key "Key", plaintext "Plaintext"; decrypt undoes encrypt. */
	@Test
	public void encryptsTheKnownVectorAndDecryptsItBack() throws Exception {
		final byte[] key = "Key".getBytes(StandardCharsets.US_ASCII);
		final byte[] plain = "Plaintext".getBytes(StandardCharsets.US_ASCII);
		final byte[] cipher = RC4.encrypt(plain, key);
		// BigInteger with signum 1 reads the bytes as unsigned. %018X pads to 18 hex digits, two
		// per byte of the 9-byte cipher, so a leading zero byte is kept.
		assertEquals("BBF316E8D940AF0AD3", String.format("%018X", new BigInteger(1, cipher)));
		assertArrayEquals(plain, RC4.decrypt(cipher, key));
	}
}
