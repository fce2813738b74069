/*
 * Shows chat messages held by the shared ChatLoaderWrapper instance and forwards send, start and
 * stop calls to it. The adapter registers itself for chat status events. On sent or received
 * messages it refreshes the list before passing the event on to one optional outside listener.
 * Other status events are passed on without a refresh.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evlanix.valtevo.adapter.loader.ChatLoader;
import com.evlanix.valtevo.adapter.loader.ChatLoaderWrapper;
import com.evlanix.valtevo.interfaces.ChatHandler;
import com.evlanix.valtevo.model.beans.ChatMessage;
import com.evlanix.valtevo.view.ChatItemView;

public class ChatListViewAdapter extends BaseAdapter implements ChatLoader.OnChatStatusChangedListener {
    private Context mContext = null;
    private ChatHandler mChatHandler;
    private ChatLoader.OnChatStatusChangedListener mOnChatStatusChangedListener;

    public ChatListViewAdapter(Context context) {
        super();
        mChatHandler = ChatLoaderWrapper.getInstance();
        ((ChatLoader)mChatHandler).setOnChatStatusChangedListener(this);
        mContext = context;
    }

    public void startChat()  {
        mChatHandler.startChat();
    }

    public void stopChat()  {
        mChatHandler.stopChat();
    }

    // 发送消息
    public void sendMessage(String message) {
        mChatHandler.sendMessage(message);
    }

    @Override
    public int getCount() {
        int size = mChatHandler.getCount();
        return size;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Messages are read straight from the handler by position, so getCount and getView always
        // reflect its current contents.
        ChatMessage current = mChatHandler.getMessage(position);
        ChatMessage previous = null;
        // The previous message is passed along so the item view can compare it with the current
        // one. The first row gets null.
        if (position > 0) {
            previous = mChatHandler.getMessage(position - 1);
        }
        // A new ChatItemView is built on every call; convertView is not used.
        ChatItemView chatItemView = new ChatItemView(mContext);
        chatItemView.setChatMessage(current, previous);

        return chatItemView;
    }

    @Override
    public void onSentMessageOk() {
        // notifyDataSetChanged runs first so the outer listener sees a list that already includes
        // the new message.
        notifyDataSetChanged();
        if (mOnChatStatusChangedListener != null) {
            mOnChatStatusChangedListener.onSentMessageOk();
        }
    }

    @Override
	public void onReceivedMessage() {
        notifyDataSetChanged();
        if (mOnChatStatusChangedListener != null) {
            mOnChatStatusChangedListener.onReceivedMessage();
        }
	}
	
    @Override
    public void onChatDisconnected() {
        // Connection-state events change no messages, so they are only forwarded.
        if (mOnChatStatusChangedListener != null) {
            mOnChatStatusChangedListener.onChatDisconnected();
        }
    }
    
    @Override
	public void onChatApplied() {
    	if (mOnChatStatusChangedListener != null) {
            mOnChatStatusChangedListener.onChatApplied();
        }
	}

	@Override
	public void onChatWaitApplyTimeout() {
		if (mOnChatStatusChangedListener != null) {
            mOnChatStatusChangedListener.onChatWaitApplyTimeout();
        }
	}

	@Override
	public void onStartWaitForApply() {
		if (mOnChatStatusChangedListener != null) {
            mOnChatStatusChangedListener.onStartWaitForApply();
        }
	}

	/**
	 * Only one outside listener is kept; passing null stops forwarding.
	 */
	public void setOnChatStatusChangedListener(ChatLoader.OnChatStatusChangedListener onChatStatusChangedListener) {
        mOnChatStatusChangedListener = onChatStatusChangedListener;
    }

}
