/*
 * Tells the base BillingReceiver to use DarknessBillingService as its billing service class.
 */
package com.pririzo.purchase;

import com.android.vending.billing.BillingReceiver;
import com.android.vending.billing.BillingService;

public class DarknessBillingReceiver extends BillingReceiver {
	
	@Override
	protected Class<? extends BillingService> getBillingServiceClass() {
		return DarknessBillingService.class;
	}
	
}
