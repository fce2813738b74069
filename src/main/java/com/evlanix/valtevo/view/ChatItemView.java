/*
 * Renders one chat message as a bubble, aligned left for received messages and right for all
 * others, with an optional time stamp and a no-history notice. setChatMessage stores the message
 * and the one before it, then updateViewUI sets the position and background, the notice, the time
 * stamp and the text, in that order. The left and right layout params are static and created by
 * the first instance, so every instance shares the same two objects.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.ChatMessage;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ChatItemView extends LinearLayout {

	
	private static final int ANONYMOUS_USER_ID = 0;
	/**
	 * Five minutes in milliseconds (5 * 60 * 1000 = 300000). A same-day message arriving within
	 * this gap after the previous one gets no time stamp.
	 */
	private static final int MESSAGE_GROUP_TIME = ( 5 * 60 * 1000 );
	/**
	 * Margin in pixels kept on the side opposite the bubble's alignment, so a bubble never spans
	 * the full width.
	 */
	private static final int MESSAGE_MARGGIN_TO_BOUND = 100;

	
	private static LayoutParams mDefaultleftLayoutParams;
	private static LayoutParams mDefaultRightLayoutParams;	
	
	private static int mLeftMessageBGResID = R.drawable.chat_receive_message_bg;
	private static int mRightMessageBGResID = R.drawable.chat_send_message_bg;
	
	private View mRootView;
	private TextView mNoHistoryTextView;
	private TextView mLastChatTimeTextView;
	private TextView mChatMessageTextView;
	private Context mContext;
	
	private ChatMessage mChatMessage;
	
	private ChatMessage mLastChatMessage;
	
	/**
	 * Each shorter constructor chains to the three-argument one, which inflates the layout and
	 * does the real setup. The extra mContext assignments repeat what that constructor already
	 * set.
	 */
	public ChatItemView(Context context) {
		this(context, null);
		mContext = context;
	}	

	public ChatItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext = context;
	}
	
	public ChatItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		
		mRootView = LayoutInflater.from(context).inflate(R.layout.view_chat_message_item, this, true);
		mNoHistoryTextView = (TextView) mRootView.findViewById(R.id.noHistoryMessage);
		mLastChatTimeTextView = (TextView) mRootView.findViewById(R.id.lastChatTime);
		mChatMessageTextView = (TextView) mRootView.findViewById(R.id.chatMessage);
		
		
		// Built only once, by the first instance. Later instances reuse the same objects, so
		// changing one changes every bubble.
		if( mDefaultleftLayoutParams == null )
		{
	        mDefaultleftLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        mDefaultleftLayoutParams.gravity = Gravity.LEFT;
	        mDefaultleftLayoutParams.rightMargin = MESSAGE_MARGGIN_TO_BOUND;
			
	        mDefaultRightLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        mDefaultRightLayoutParams.leftMargin = MESSAGE_MARGGIN_TO_BOUND;
	        mDefaultRightLayoutParams.gravity = Gravity.RIGHT;		
		}
	}	

	/**
	 * lastChatMessage may be null for the first message of a conversation. That shows the
	 * no-history notice and forces a time stamp.
	 */
	public void setChatMessage( ChatMessage chatMessage, ChatMessage lastChatMessage ) {
		mChatMessage = chatMessage;
		mLastChatMessage = lastChatMessage;
		updateViewUI();
	}	

	private void updateViewUI() {
		updateMessagePosition();
		updateHistoryInfor();
		updateDateTimeStamp();
		updateMessageContent(  );
	}

	private void updateMessageContent() {
		mChatMessageTextView.setText( mChatMessage.getTextContent() );
	}

	private void updateDateTimeStamp() {
		String messageDateTimeString = mChatMessage.getChatTimeString();
		Calendar currentTimeCalendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
		Calendar messageTimeCalendar = com.evlanix.net.Utility.parseTimeFromServerFormat(messageDateTimeString);
		
		// A message from today shows only hour and minute, and only when isNeedToShowTimeStamp
		// allows it. A message from another day always shows the full server time string.
		if( com.evlanix.net.Utility.isSameDay( currentTimeCalendar, messageTimeCalendar ) )
		{
			if( isNeedToShowTimeStamp() ) {
				String shortTimeStr =  com.evlanix.net.Utility.getHourMinueString( messageTimeCalendar);
				mLastChatTimeTextView.setVisibility( View.VISIBLE );
				mLastChatTimeTextView.setText( shortTimeStr );				
			}
		} else {
			mLastChatTimeTextView.setVisibility( View.VISIBLE );
			mLastChatTimeTextView.setText( mChatMessage.getChatTimeString() );
		}
	}

	private void updateMessagePosition() {
		if( mChatMessage.getType() == ChatMessage.ChatMessageType.ReceivedMessage ) {
			mChatMessageTextView.setLayoutParams(mDefaultleftLayoutParams);
			mChatMessageTextView.setBackgroundResource( mLeftMessageBGResID );
		} else {
			mChatMessageTextView.setLayoutParams(mDefaultRightLayoutParams);
			mChatMessageTextView.setBackgroundResource( mRightMessageBGResID );			
		}
	}

	private void updateHistoryInfor() {
		// The notice is only ever made visible here, with a null previous message as the cue.
		if( mLastChatMessage == null ) {
			mNoHistoryTextView.setVisibility( View.VISIBLE );
		}
	}
	
	//if the message is newly coming or the time is long before the last message have been sent
	private boolean isNeedToShowTimeStamp() {
		boolean needShow = false;
		if( mLastChatMessage == null ) {			
			needShow = true;
		} else {
			Calendar thisMessageCalendar = com.evlanix.net.Utility.parseTimeFromServerFormat( mChatMessage.getChatTimeString() );
			Calendar lastMessageCalendar = com.evlanix.net.Utility.parseTimeFromServerFormat( mLastChatMessage.getChatTimeString() );			
			// Example: messages at 10:00:00 and 10:04:59 differ by 299000 ms, which is not above
			// 300000, so no stamp is shown. A message at 10:05:01 differs by 301000 ms and gets
			// one. A gap of exactly five minutes shows none.
			if(  thisMessageCalendar.getTimeInMillis() - lastMessageCalendar.getTimeInMillis() > MESSAGE_GROUP_TIME ) {
				needShow = true;
			} else {
				needShow = false;
			}
		}
		return needShow;
	}
}
