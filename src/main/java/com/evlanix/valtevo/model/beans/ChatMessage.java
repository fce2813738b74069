/*
 * Holds one chat message between two users, built from a JSON object by jSonObjectToChatMessage,
 * which copies id, both user ids, block, text and the time string. The sent/received direction is
 * not in the JSON; the parser leaves it null, and setType is the only way to give it a value.
 */
package com.evlanix.valtevo.model.beans;

import org.json.JSONObject;

public class ChatMessage {
	private int mID;
	private String mToUserID;
	private String mFromUserID;
	private int mBlock;
	private String mTextContent;
	private String mChatTimeString;
	private ChatMessageType mType;
	
	/**
	 * Uses the org.json opt accessors, so a missing "id" or "block" becomes 0 and a missing string
	 * field becomes "" rather than an exception; mType is left null here.
	 */
	public static ChatMessage jSonObjectToChatMessage(JSONObject jsonObject){
		ChatMessage chatMessage = new ChatMessage();

		chatMessage.setID(jsonObject.optInt("id"));
		chatMessage.setToUserID(jsonObject.optString("to_user_id"));
		chatMessage.setFromUserID(jsonObject.optString("from_user_id"));
		chatMessage.setBlock(jsonObject.optInt("block"));
		chatMessage.setTextContent(jsonObject.optString("text_content"));
		chatMessage.setChatTimeString(jsonObject.optString("chat_time"));
		
		return chatMessage;
	}

	// Getter and Setter
	public int getID() {
		return mID;
	}

	public void setID(int mID) {
		this.mID = mID;
	}

	public String getToUserID() {
		return mToUserID;
	}

	public void setToUserID(String mToUserID) {
		this.mToUserID = mToUserID;
	}

	public String getFromUserID() {
		return mFromUserID;
	}

	public void setFromUserID(String mFromUserID) {
		this.mFromUserID = mFromUserID;
	}

	public String getTextContent() {
		return mTextContent;
	}

	public void setTextContent(String mTextContent) {
		this.mTextContent = mTextContent;
	}

	public String getChatTimeString() {
		return mChatTimeString;
	}

	public void setChatTimeString(String mTime) {
		this.mChatTimeString = mTime;
	}
	
	public int getBlock(){
		return mBlock;
	}
	
	public void setBlock(int block){
		mBlock = block;
	}
	public ChatMessageType getType(){
		return mType;
	}
	public void setType(ChatMessageType type){
		mType = type;
	}
	
	// Inner Class
	public static enum ChatMessageType{SentMessage,ReceivedMessage}
}
