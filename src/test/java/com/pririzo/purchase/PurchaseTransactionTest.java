/*
 * Checks the pending-record store through its own preferences file. Two records go in through the
 * store and one entry is written straight into the file. A removal followed by a full read then
 * shows that only the matching record is deleted and that the file ends up holding the remaining
 * record alone.
 */
package com.pririzo.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The pending-record store: encrypted entries, found again by their signature, broken ones dropped. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTransactionTest {

	@Test
	public void recordsAreEncryptedFoundBySignatureAndBrokenOnesDropped() {
		final Context context = RuntimeEnvironment.getApplication();
		// The test opens the preferences file name the store is expected to use, so it can count
		// and dump raw entries next to the store's own view.
		final SharedPreferences prefs = context.getSharedPreferences("PurchaseTransaction", Context.MODE_PRIVATE);
		PurchaseTransaction.Store.add(context, "{\"orderId\":\"a\"}", "sig-a");
		PurchaseTransaction.Store.add(context, "{\"orderId\":\"b\"}", "sig-b");
		// This entry was not written by the store, so it cannot be read back as a record. commit
		// rather than apply puts it in place before the counts below.
		prefs.edit().putString("bm90IGVuY3J5cHRlZA==", "bm90IGVuY3J5cHRlZA==").commit();
		// Three entries: two from add plus the injected one. The signature text missing from the
		// dump shows no key or value holds it in plain form.
		assertEquals(3, prefs.getAll().size());
		assertFalse(prefs.getAll().toString().contains("sig-a"));

		PurchaseTransaction.Store.remove(context, "{\"orderId\":\"a\"}", "sig-a");
		final ArrayList<PurchaseTransaction> left = PurchaseTransaction.Store.getAll(context);
		assertEquals(1, left.size());
		assertEquals("sig-b", left.get(0).signature);
		assertEquals("{\"orderId\":\"b\"}", left.get(0).signedData);
		// After remove and getAll, the file holds only b's entry, so the injected entry was
		// deleted from the file and not just skipped.
		assertEquals(1, prefs.getAll().size());
		// hasSavedPurchase reads true while b's record is still stored.
		assertTrue(DarknessBilling.hasSavedPurchase(context));
	}
}
