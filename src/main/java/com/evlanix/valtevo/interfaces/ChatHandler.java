/*
 * Contract for a chat session: start and stop it, send text, and read messages by index through
 * getCount and getMessage. The int constants give the connection and apply states.
 */
package com.evlanix.valtevo.interfaces;

import com.evlanix.valtevo.model.beans.ChatMessage;

public interface ChatHandler {
    public static final int CHAT_DISCONNECTED = -1;
    public static final int CHAT_IDLE = 0;
    public static final int CHAT_WAIT_FOR_APPLY = 1;
    public static final int CHAT_ALREAY_APPLIED = 2;
    public static final int CHAT_NO_REPLY_ENDED = -2;

    void sendMessage(String messageContent);

    void startChat();

    void stopChat();

    int getCount();

    ChatMessage getMessage(int startIndex);
}
