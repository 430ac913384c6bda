package com.telranix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device values that fill a payload's empty fields. */
@RunWith(RobolectricTestRunner.class)
public class TelraNixUtilTest {

	/** In a page's payload of empty fields, the operator "44010" gives MCC 440 and MNC 10; the VoIP feature reads as true or false. */
	@Test
	public void carrierAndFeatureFieldsAreFilled() {
		final Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("44010");
		final String[] fields = TelraNixUtil.injectNativeParameters(context, String.join(";", Collections.nCopies(92, "")), false).split(";", -1);
		assertEquals("440", fields[86]);
		assertEquals("10", fields[87]);
		assertTrue(fields[83], fields[83].matches("true|false"));
	}
}
