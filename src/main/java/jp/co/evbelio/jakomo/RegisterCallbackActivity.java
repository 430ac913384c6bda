/*
 * An abstract activity that, on creation, calls the inherited updateStatus with Status.active,
 * starts the intent its subclass supplies, and then finishes itself.
 */
package jp.co.evbelio.jakomo;

import android.content.Intent;
import android.os.Bundle;

import jp.co.evbelio.jakomo.jakomo4j.People.Status;

public abstract class RegisterCallbackActivity extends BaseActivity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateStatus(Status.active);

		final Intent intent = getRegisterCompleteIntent();

		startActivity(intent);

		finish();
	}
	
	protected abstract Intent getRegisterCompleteIntent();
}
