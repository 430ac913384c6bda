/*
 * Subclasses the library's registration callback screen so that finished registration opens this
 * app's MainActivity.
 */
package com.pririzo.activity;

import android.content.Intent;

public class RegisterCallbackActivity extends jp.co.evbelio.jakomo.RegisterCallbackActivity {

    @Override
    protected Intent getRegisterCompleteIntent() {
        return new Intent(getApplicationContext(), MainActivity.class);
    }
}
