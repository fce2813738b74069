/*
 * Wraps ChatLoader as a single shared instance that puts a ChatWaitingReplyHandler between the
 * loader and the caller's status listener. The private constructor builds the handler once, around
 * an inner listener. That listener passes each of the six status callbacks on to the delegate
 * currently set, or drops the callback when there is none. Setting a listener stores it as the
 * delegate and registers the handler, not the caller's listener, with the superclass. The
 * waiting-for-reply state is read from that handler.
 */
package com.evlanix.valtevo.adapter.loader;

import com.evlanix.valtevo.model.ChatWaitingReplyHandler;

public class ChatLoaderWrapper extends ChatLoader {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and returns this same
     * object on every call.
     */
    private static ChatLoaderWrapper ourInstance = new ChatLoaderWrapper();
    private ChatWaitingReplyHandler chatWaitingReplyHandler;
    public static ChatLoaderWrapper getInstance() {
        return ourInstance;
    }

    /**
     * Replaced on each setOnChatStatusChangedListener call and read by every forwarding callback,
     * so a newly set delegate gets later events.
     */
    private OnChatStatusChangedListener delegateOnChatStatusChangedListener ;
    private ChatLoaderWrapper() {
        chatWaitingReplyHandler =  new ChatWaitingReplyHandler( new OnChatStatusChangedListener() {
            @Override
            public void onSentMessageOk() {
                if ( delegateOnChatStatusChangedListener != null ) {
                    delegateOnChatStatusChangedListener.onSentMessageOk();
                }
            }

            @Override
            public void onReceivedMessage() {
                if ( delegateOnChatStatusChangedListener != null ) {
                    delegateOnChatStatusChangedListener.onReceivedMessage();
                }
            }

            @Override
            public void onChatDisconnected() {
                if ( delegateOnChatStatusChangedListener != null ) {
                    delegateOnChatStatusChangedListener.onChatDisconnected();
                }
            }

            @Override
            public void onStartWaitForApply() {
                if ( delegateOnChatStatusChangedListener != null ) {
                    delegateOnChatStatusChangedListener.onStartWaitForApply();
                }
            }

            @Override
            public void onChatApplied() {
                if ( delegateOnChatStatusChangedListener != null ) {
                    delegateOnChatStatusChangedListener.onChatApplied();
                }
            }

            @Override
            public void onChatWaitApplyTimeout() {
                if ( delegateOnChatStatusChangedListener != null ) {
                    delegateOnChatStatusChangedListener.onChatWaitApplyTimeout();
                }
            }
        });
    }
    @Override
    public void setOnChatStatusChangedListener( OnChatStatusChangedListener l) {
        delegateOnChatStatusChangedListener = l;
        // The same handler is registered on every call; passing null for l only clears the
        // delegate, and the handler stays registered.
        super.setOnChatStatusChangedListener( chatWaitingReplyHandler );
    }

    public boolean isWaitingForReply () {
        return chatWaitingReplyHandler.isWaitingForReply();
    }
}
