/*
 * Holds one shared Handler that forwards each message it receives to whichever MessageListener is
 * currently set; callers register a listener and get back that Handler to send messages through.
 * The singleton lasts until clearInstance, after which getInstance builds a fresh dispatcher with
 * a new Handler.
 */
package com.belrevex.us.api.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class MessageDispatcher {

    public static MessageDispatcher instance;

    public static MessageDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    public static void clearInstance() {
        MessageDispatcher.instance = null;
    }

    /**
     * A null listener keeps the previous listener rather than clearing it.
     */
    public Handler attachListener(final MessageListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
        return handler;
    }

    public com.belrevex.us.api.account.MessageDispatcher.MessageListener listener;

    /**
     * Built with no Looper argument, so it binds to the thread that first creates the dispatcher.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msgFromServer) {
            if ( listener != null ) {
                listener.onMessage(msgFromServer);
            }
        }

    };

    public com.belrevex.us.api.account.MessageDispatcher.MessageListener getListener() {
        return listener;
    }

    public void setListener(com.belrevex.us.api.account.MessageDispatcher.MessageListener listener) {
        this.listener = listener;
    }

    public interface MessageListener {
        public void onMessage(Message mesg);
    }

}
