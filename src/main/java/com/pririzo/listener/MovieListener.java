/*
 * Receives three callback events: prepared, an error with two integer codes, and completion.
 */
package com.pririzo.listener;

public interface MovieListener {

	void onPrepared();

	void onError(int what, int extra);

	void onCompletion();

}
