/*
 * Plain holder for one chat message (id, sender and receiver ids, text, time string, block value
 * and direction), filled from a JSON object by the static factory or through setters.
 */
package com.evlanix.valtevo.model;

import org.json.JSONObject;

public class ChatMessage
{
    public enum ChatMessageType
    {
        SentMessage,
        ReceivedMessage,
    }
    
    private int mID;
    private String mToUserID;
    private String mFromUserID;
    private String mTextContent;
    /**
     * Kept as the raw "chat_time" string; no parsing happens here.
     */
    private String mChatTimeString;
    /**
     * Read from the JSON "block" key as an integer, 0 when absent.
     */
    private int mBlock;
    /**
     * Direction of the message; the JSON factory never sets it, so it stays null until setType is
     * called.
     */
    private ChatMessageType mType;
    
    /**
     * Keys missing from the JSON give 0 for the numeric fields through optInt and empty strings
     * for the text fields through optString.
     */
    public static ChatMessage jSonObjectToChatMessage(final JSONObject jsonObject)
    {
        ChatMessage newChatMessage = new ChatMessage();
        newChatMessage.setID(jsonObject.optInt("id"));
        newChatMessage.setToUserID(jsonObject.optString("to_user_id"));
        newChatMessage.setFromUserID(jsonObject.optString("from_user_id"));
        newChatMessage.setBlock(jsonObject.optInt("block"));
        newChatMessage.setTextContent(jsonObject.optString("text_content"));
        newChatMessage.setChatTimeString(jsonObject.optString("chat_time"));
        
        return newChatMessage;
    }

    public int getID()
    {
        return mID;
    }

    public void setID(int messageId)
    {
        this.mID = messageId;
    }

    public String getToUserID()
    {
        return mToUserID;
    }

    public void setToUserID(String toUserID)
    {
        this.mToUserID = toUserID;
    }

    public String getFromUserID()
    {
        return mFromUserID;
    }

    public void setFromUserID(String fromUserID)
    {
        this.mFromUserID = fromUserID;
    }

    public String getTextContent()
    {
        return mTextContent;
    }

    public void setTextContent(String textContent)
    {
        this.mTextContent = textContent;
    }

    public String getChatTimeString()
    {
        return mChatTimeString;
    }

    public void setChatTimeString(String chatTimeString)
    {
        this.mChatTimeString = chatTimeString;
    }

    public int getBlock()
    {
        return mBlock;
    }

    public void setBlock(int block)
    {
        this.mBlock = block;
    }

    public ChatMessageType getType()
    {
        return mType;
    }

    public void setType(ChatMessageType type)
    {
        this.mType = type;
    }
}
