package jp.co.evbelio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextUtilTest {

	/** FIPS 180 vector; its digest holds byte 0x06, which must print as "06". */
	@Test
	public void sha1GivesLowercaseHexWithPaddedBytes() throws Exception {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", TextUtil.sha1("abc"));
	}
}
