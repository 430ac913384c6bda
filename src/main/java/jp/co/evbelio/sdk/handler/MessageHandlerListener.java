package jp.co.evbelio.sdk.handler;

import android.os.Message;

/**
 * @interface MessageHandlerListener
 *
 */
public interface MessageHandlerListener {
    /**
     * Handler.handleMessageの代わり
     */
    public void processMessage(Message m);
}
