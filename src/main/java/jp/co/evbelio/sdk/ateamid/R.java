package jp.co.evbelio.sdk.ateamid;

/**
 * R
 *
 */
final public class R {

    private R() {
    }

}
