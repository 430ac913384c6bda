/*
 * A Handler that defers messages while paused. handleMessage copies each arriving message into a
 * list unless storeMessage refuses it. resume resends the copies in arrival order through
 * sendMessage, so they come back through handleMessage. Messages arriving while not paused go to
 * processMessage, which forwards them to the listener, so setListener must be called first.
 */
package jp.co.evbelio.sdk.handler;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

/**
 * @class MessageHandler
 *
 * @brief メッセージを処理する. 一時停止中のメッセージは保持する.
 *
 */
public class MessageHandler extends Handler {
	final Vector<Message> messageQueue = new Vector<Message>();
	private boolean paused;
	
    private MessageHandlerListener mListener;
    
    
    /**
     * @brief リスナーを設定する
     * @param listener リスナー
     */
    public void setListener(MessageHandlerListener listener) {
        this.mListener = listener;
    }
    
    /**
     * @brief メッセージ処理を一時停止する.
     */
    public final void pause() {
        paused = true;
    }
    
    /**
     * @brief メッセージ処理を再開する.
     *
     * Message Queueにたまったメッセージは再送される.
     */
    public final void resume() {
        paused = false;
        while (messageQueue.size() > 0) {
            final Message msg = messageQueue.elementAt(0);
            messageQueue.removeElementAt(0);
            sendMessage(msg);
        }
    }
    
    
    protected void processMessage(Message m){
    	mListener.processMessage(m);
    }
    
    @Override
    public final void handleMessage(Message m) {
        if (paused) {
            if (storeMessage(m)) {
                final Message msg = new Message();
                // The copy is needed because the Looper recycles m once handleMessage returns.
                msg.copyFrom(m);
                messageQueue.add(msg);
            }
        } else {
            processMessage(m);
        }
    }
    
    /**
     * Subclasses override this to drop chosen messages while paused.
     */
    protected boolean storeMessage(Message m) {
        return true;
    }


}
