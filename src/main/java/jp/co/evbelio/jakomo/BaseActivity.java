/*
 * Gives subclass activities shortcuts to the object from Preference.getInstance(), always passing
 * the application context rather than the activity when reading shared preferences.
 */
package jp.co.evbelio.jakomo;

import android.app.Activity;
import android.content.SharedPreferences;

import jp.co.evbelio.jakomo.jakomo4j.People;

abstract class BaseActivity extends Activity {

    /**
     * @return SharedPreferenceオブジェクト
     */
    protected SharedPreferences getJakomoSharedPreferences() {
        return getPreference().getPreferences(getApplicationContext());
    }
    
    /**
     * Delegates to Preference.updateStatus with the application context, so any storing of the
     * status happens there.
     */
    protected void updateStatus(People.Status status) {
        getPreference().updateStatus(getApplicationContext(), status);
    }
    
    /**
     * @return Preference
     */
    protected static Preference getPreference() {
        return Preference.getInstance();
    }
}
