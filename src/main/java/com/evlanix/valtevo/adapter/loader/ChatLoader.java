/*
 * Runs a chat session against ChatRequest by timed polling. startChat requests a session; a reply
 * with a status other than -1 stores the session and user IDs and starts a timer polling
 * receiveMessages every 5 seconds until the status becomes 2, when polling switches to fetching
 * messages every 3 seconds, or until -1 or the retry limit ends it. Fetched and locally sent
 * messages share one TreeMap keyed by message ID, synchronized on itself because timer and task
 * callbacks add to it while readers index it. Status changes are kept in mSessionStatus and passed
 * to the listener through a Handler.
 */
package com.evlanix.valtevo.adapter.loader;

import android.os.Handler;

import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.valtevo.interfaces.ChatHandler;
import com.evlanix.valtevo.model.ChatRequest;
import com.evlanix.valtevo.model.beans.ChatMessage;
import com.evlanix.net.JSONResultObject;
import com.evlanix.net.Utility;

import java.net.ConnectException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatLoader implements ChatHandler
{
	/**
	 * Set by initSessionInfor; -1 until a session starts, and sent with every send and receive
	 * request.
	 */
	private int mSessionID = -1;
	private String mToUserIDString = "";
	private String mFromUserIDString = "";
	/**
	 * Number of wait-apply polls run so far, compared with MAX_TIME_TO_WAIT_FOR_APPLY.
	 */
	private int mWaitApplyTime = 0;
	private int mLastMessageID = 0;
	/**
	 * 0 after stop or timeout, 1 while waiting, 2 once applied, -1 after disconnect; startChat
	 * branches on it.
	 */
	private int mSessionStatus = 0;
	private OnChatStatusChangedListener mOnChatStatusChangedListener;
	
    private final static String TAG = "ChatLoader";
    private final static String DO_CHAT_PROCESS_TASK_NAME = "DoChatProcessTimer";
    private final static int DEFAULT_REFRESH_WAIT_APPLY_INTERVAL = 5000;
    private final static int DEFAULT_REFRESH_MESSAGE_INTERVAL = 3000;
    
    // 最多轮询等待应答的次数
    private final static  int MAX_TIME_TO_WAIT_FOR_APPLY = 30;
	private boolean isDebug = true;
	
	/**
	 * Daemon timer, so a pending poll does not keep the process alive; a java.util.Timer cannot
	 * schedule after cancel, which is why the scheduling methods replace it.
	 */
	private Timer mDoChatProcessTimer = new Timer(DO_CHAT_PROCESS_TASK_NAME, true);

	/**
	 * Keyed by message ID, so values come out in ID order and a message with an ID already present
	 * replaces the earlier entry.
	 */
	private TreeMap<Integer, ChatMessage> mMessages = new TreeMap<Integer, ChatMessage>();
	/**
	 * Created without a Looper argument, so it posts to the thread that constructs the loader, and
	 * listener callbacks run there rather than on the timer thread.
	 */
	private Handler mSendStatusHandler = new Handler();

    private void logDebugMessage(String msg)
    {
        if (isDebug)
        {
            Logger.getLogger(TAG).log(Level.INFO, msg);
        }
    }

	@Override
	public void startChat()
	{
        // Statuses 1 and 2 only repeat the matching callback without a new request; 0 and -1 both
        // start a fresh session.
        if (mSessionStatus == 2)
        {
            logDebugMessage("startChat but already applied");
            invokeOnChatApplied();
        }
        else if (mSessionStatus == 1)
        {
            logDebugMessage("startChat but already waiting for rely");
            invokeOnStartWaitForApply();
        }
        else
        {
            logDebugMessage("startChat");
            startChatRequest();
        }
	}

	@Override
	public void stopChat()
	{
        logDebugMessage("stopChat");
		mSessionStatus = 0;

		// The cancelled timer cannot be reused; the next schedule call throws and the catch blocks
		// create a new one.
		mDoChatProcessTimer.cancel();
	}

	@Override
	public int getCount()
	{
		synchronized (this.mMessages)
		{
			return this.mMessages.size();
		}
	}

	@Override
	public ChatMessage getMessage(int index)
	{
		synchronized (this.mMessages)
		{
			// Out-of-range indexes return null instead of throwing.
			if (index >= 0 && index < this.mMessages.size())
			{
				Collection<ChatMessage> values = this.mMessages.values();
				// Copies all values to an array on each call, so index i is the message with the
				// i-th smallest ID, at a cost linear in the message count.
				return (ChatMessage) values.toArray()[index];
			}
			return null;
		}
	}

	private void addMessage(ChatMessage message)
	{
		synchronized (this.mMessages)
		{
			this.mMessages.put(Integer.valueOf(message.getID()), message);
		}
	}

	private void addMessageByJsonArray(JSONArray array)
	{
		for (int i = 0; i < array.length(); i++)
		{
			ChatMessage message = ChatMessage.jSonObjectToChatMessage(array.optJSONObject(i));
			// Messages whose sender matches this session's from_user_id are marked sent, all
			// others received.
			message.setType(message.getFromUserID().equals(this.mFromUserIDString) ? ChatMessage.ChatMessageType.SentMessage : ChatMessage.ChatMessageType.ReceivedMessage);
			
			addMessage(message);
			// Holds the ID of the last message fetched from the server, not of one sent here, so a
			// message posted before a sent one is still fetched. It is sent as a parameter of every
			// receiveMessages request.
			this.mLastMessageID = message.getID();
			logDebugMessage("addMessageByJsonArray:" + message.getTextContent());
		}
	}

	private void handleMessagesFromServer(JSONObject messageOfServer)
	{
		JSONArray messageDatas = (JSONArray) JSONResultObject.getRecursive(messageOfServer, "messages");
		// A missing or empty list adds nothing and fires no callback.
		if (messageDatas == null || messageDatas.length() == 0)
			return;
		addMessageByJsonArray(messageDatas);

		invokeOnChatReceivedMessage();
	}

    private void startWaitForConnectTask()
    {
        logDebugMessage("startWaitForConnectTask");
        
        try
        {
            // The first poll runs at once, then every 5000 ms; on a timer already cancelled,
            // schedule throws IllegalStateException and the catch installs a new timer.
            mDoChatProcessTimer.schedule(new WaitApplyChatTimerTask(), 0, DEFAULT_REFRESH_WAIT_APPLY_INTERVAL);
        }
        catch (java.lang.IllegalStateException e)
        {
            mDoChatProcessTimer.cancel();
            mDoChatProcessTimer = new Timer(DO_CHAT_PROCESS_TASK_NAME, true);
            mDoChatProcessTimer.schedule(new WaitApplyChatTimerTask(), 0, DEFAULT_REFRESH_WAIT_APPLY_INTERVAL);
        }
        mWaitApplyTime = 0;
    }
	
	private void startReceiveMessageTask()
	{
	    logDebugMessage("startReceiveMessageTask");
	    
	    try
	    {
	        // Cancelling first stops the wait-apply polling; scheduling on the now-cancelled timer
	        // then throws, so the catch branch is the one that builds the new timer running
	        // ReceiveMessageTimerTask every 3000 ms.
	        mDoChatProcessTimer.cancel();
	        mDoChatProcessTimer.schedule(new ReceiveMessageTimerTask(), 0, DEFAULT_REFRESH_MESSAGE_INTERVAL);
        }
        catch (java.lang.IllegalStateException e)
        {
            mDoChatProcessTimer.cancel();
            mDoChatProcessTimer = new Timer(DO_CHAT_PROCESS_TASK_NAME, true);
            mDoChatProcessTimer.schedule(new ReceiveMessageTimerTask(), 0, DEFAULT_REFRESH_MESSAGE_INTERVAL);
        }
	}

	private void invokeOnStartWaitForApply()
	{
		logDebugMessage("invokeOnStartWaitForApply");
		// Each invoke method sets the status on the calling thread before posting, so startChat
		// sees the new state even before the posted callback has run.
		this.mSessionStatus = 1;
		this.mSendStatusHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				if (mOnChatStatusChangedListener != null)
					mOnChatStatusChangedListener.onStartWaitForApply();
			}
		});
	}

	private void invokeOnChatDisconnected()
	{
		logDebugMessage("invokeOnChatDisconnected");
		// Also stops polling; -1 lets a later startChat begin a new session.
		this.mSessionStatus = -1;
		mDoChatProcessTimer.cancel();
		this.mSendStatusHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				if (mOnChatStatusChangedListener != null)
					mOnChatStatusChangedListener.onChatDisconnected();
			}
		});
	}

	private void invokeOnChatApplied()
	{
		logDebugMessage("invokeOnChatApplied");
		this.mSessionStatus = 2;

		this.mSendStatusHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				if (mOnChatStatusChangedListener != null)
					mOnChatStatusChangedListener.onChatApplied();
			}
		});
	}

	private void invokeOnChatSentMessageOk()
	{
		logDebugMessage("invokeOnChatSentMessageOk");
		this.mSendStatusHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				if (mOnChatStatusChangedListener != null)
					mOnChatStatusChangedListener.onSentMessageOk();
			}
		});
	}

	private void invokeOnChatReceivedMessage()
	{
		logDebugMessage("invokeOnChatReceivedMessage");
		this.mSendStatusHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				if (mOnChatStatusChangedListener != null)
					mOnChatStatusChangedListener.onReceivedMessage();
			}
		});
	}

	private void invokeOnChatWaitApplyTimeOut()
	{
		logDebugMessage("invokeOnChatWaitApplyTimeOut");
		// Returns to 0 rather than -1; either lets startChat try again.
		this.mSessionStatus = 0;
		mDoChatProcessTimer.cancel();
		this.mSendStatusHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mOnChatStatusChangedListener != null)
					mOnChatStatusChangedListener.onChatWaitApplyTimeout();
			}
		});
	}

	public void startChatRequest()
	{
		logDebugMessage("startChatRequest:");
		
		TaskManager.sTheOne.startTask(ChatRequest.class, "startChat", null, new TaskListener()
		{
			@Override
			public Object onProcessTaskMessage(TaskMessage msg)
			{
				// Type 3 goes to handleReceiveedExceptionMessage, type 2 carries the JSON reply,
				// and type 5 ends the session.
				if (msg.getMessageType() == 3)
				{
					return handleReceiveedExceptionMessage(msg);
				}
				else if (msg.getMessageType() == 2)
				{
					logDebugMessage("onFistTimeReceivedMessage");
					logDebugMessage(((JSONObject) msg.getMessage()).toString());
					return processOnStartRequestMessageReceived(msg);
				}
				else if (msg.getMessageType() == 5)
				{
					invokeOnChatDisconnected();
				}

				return null;
			}
		}, false, false);
	}

    private Object processOnStartRequestMessageReceived(TaskListener.TaskMessage msg)
    {
        logDebugMessage("processOnStartRequestMessageReceived:" + ((JSONObject) msg.getMessage()).toString());
        
        int statusCode = -1;
        if ((msg.getMessage() != null) && (msg.getMessage() instanceof JSONObject))
        {
            statusCode = JSONResultObject.getIntRecursive((JSONObject) msg.getMessage(), "status", -1);
        }

        // A reply without status, or not a JSONObject, gives -1 and ends the session; any other
        // value opens it.
        if (statusCode == -1)
        {
            invokeOnChatDisconnected();
        }
        else
        {
            // The session ID must be set before the timer starts, since its first poll runs at
            // once and sends mSessionID.
            initSessionInfor(msg);
            startWaitForConnectTask();
            // Messages already present in the start reply are added before waiting begins.
            handleMessagesFromServer((JSONObject) msg.getMessage());

            invokeOnStartWaitForApply();
        }
        return false;
    }

	private void initSessionInfor(TaskListener.TaskMessage msg)
	{
		this.mSessionID = JSONResultObject.getIntRecursive((JSONObject) msg.getMessage(), "id", -1);
		this.mToUserIDString = JSONResultObject.getStringRecursive((JSONObject) msg.getMessage(), "to_user_id", "");
		this.mFromUserIDString = JSONResultObject.getStringRecursive((JSONObject) msg.getMessage(), "from_user_id", "");
		
		logDebugMessage("mToUserIDString:" + mToUserIDString + ", mFromUserIDString:" + mFromUserIDString);

	}

	@Override
	public void sendMessage(final String message)
	{
		logDebugMessage("sendMessage:" + message);
		// Kept so the local copy can be built once the server returns the new message ID.
		final String textContent = message;

		TaskManager.sTheOne.startTask(ChatRequest.class, "sendMessages", new Object[] { this.mSessionID, message }, new TaskListener()
		{
			@Override
			public Object onProcessTaskMessage(TaskMessage msg)
			{
				if (msg.getMessageType() == 2)
				{
					handleSentMessage(msg, textContent);
				}
				if (msg.getMessageType() == 3)
				{
					return handleReceiveedExceptionMessage(msg);
				}
				// Unlike the other requests, type 5 here does not end the session.
				if (msg.getMessageType() == 5)
				{
					return true;
				}
				return null;
			}
		}, false, false);
	}

    private Object handleSentMessage(final TaskListener.TaskMessage msg, String textContent)
    {
        if ((msg != null) && (msg.getMessage() instanceof JSONObject))
        {
            // A missing code defaults to 4001, so such a reply ends the session; any other code
            // goes on to read the new message ID.
            int sentMessageCode = JSONResultObject.getIntRecursive((JSONObject) msg.getMessage(), "code", 4001);
            if (sentMessageCode == 4001)
            {
                invokeOnChatDisconnected();
            }
            else
            {
                int chatMessageID = JSONResultObject.getIntRecursive((JSONObject) msg.getMessage(), "result", -1);

                // A non-positive ID adds nothing and fires no callback.
                if (chatMessageID > 0)
                {
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setID(chatMessageID);
                    chatMessage.setFromUserID(this.mFromUserIDString);
                    chatMessage.setToUserID(this.mToUserIDString);
                    // Stamped with the local clock in server format; a later fetch of the same ID
                    // replaces this entry with the server's copy.
                    chatMessage.setChatTimeString(Utility.formatTimeAsServerFormat(Calendar.getInstance()));
                    chatMessage.setTextContent(textContent);
                    chatMessage.setType(ChatMessage.ChatMessageType.SentMessage);
                    addMessage(chatMessage);

                    invokeOnChatSentMessageOk();
                }
            }
        }

        return false;
    }

	public void pollingConnectionStatus()
	{
		// Same request as receiveMessage; only the handling of the reply differs.
		TaskManager.sTheOne.startTask(ChatRequest.class, "receiveMessages", new Object[] { this.mSessionID, Integer.valueOf(this.mLastMessageID), Integer.valueOf(0) }, new TaskListener()
		{

			@Override
			public Object onProcessTaskMessage(TaskMessage msg)
			{
				if (msg.getMessageType() == 2)
				{
                    logDebugMessage(((JSONObject) msg.getMessage()).toString());
					handlePollingConnectionStatusMessage(msg);
				}
				else if (msg.getMessageType() == 3)
				{
					// A ConnectException returns true instead of reaching the default exception
					// handling, so the session stays open and the next timer tick polls again.
					if(msg.getMessage() instanceof ConnectException)
					{
					    return true;
					}
					else
					{
					    return handleReceiveedExceptionMessage(msg);
					}
				}
				else if (msg.getMessageType() == 5)
				{
					invokeOnChatDisconnected();
				}
				return false;
			}
		}, false, false);
	}

	private void handlePollingConnectionStatusMessage(TaskListener.TaskMessage msg)
	{
		logDebugMessage("processOnPollingMessageReceived:"
		        + ((JSONObject) msg.getMessage()).toString());
		
		int currentConnectionStatusCode = parseConnectionStatusCodeFromServer(msg);

		// Status 1 leaves the timer polling; messages in a polling reply are not added.
		if (currentConnectionStatusCode == 2)
		{
            logDebugMessage("连接已经被接受");
			startReceiveMessageTask();
			invokeOnChatApplied();
		}
		else if (currentConnectionStatusCode == -1)
		{
            logDebugMessage("连接已经被拒绝");
			invokeOnChatDisconnected();
		}
	}

	public void receiveMessage()
	{
		TaskManager.sTheOne.startTask(ChatRequest.class, "receiveMessages", new Object[] { this.mSessionID, Integer.valueOf(this.mLastMessageID), Integer.valueOf(0) }, new TaskListener()
		{
			@Override
			public Object onProcessTaskMessage(TaskMessage msg)
			{
				if (msg.getMessageType() == 3)
				{
					if(msg.getMessage() instanceof ConnectException)
					{
					    return true;
					}
					else
					{
					    return handleReceiveedExceptionMessage(msg);
					}
				}
				else if (msg.getMessageType() == 2)
				{
					processOnNormalMessageReceived(msg);
				}
				else if (msg.getMessageType() == 5)
				{
					invokeOnChatDisconnected();
				}

				return null;
			}
		}, false, false);
	}

	private void processOnNormalMessageReceived(TaskListener.TaskMessage msg)
	{
		int currentConnectionStatusCode = parseConnectionStatusCodeFromServer(msg);

		// Replies with status 1 or 2 have their messages added.
		if (currentConnectionStatusCode == -1)
		{
			invokeOnChatDisconnected();
		}
		else
		{
			handleMessagesFromServer((JSONObject) msg.getMessage());
		}
	}

	private int parseConnectionStatusCodeFromServer(TaskListener.TaskMessage msg)
	{
		int connectionStatusCodeOfServer = -1;
		JSONObject messageJsonObject = null;

		if ((msg != null) && (msg.getMessage() != null) && (msg.getMessage() instanceof JSONObject))
		{
			messageJsonObject = (JSONObject) msg.getMessage();

			// Since a missing code defaults to 4001, only an explicit 0 passes; then a status
			// outside 1..2 also maps to -1, so code 0 with status 3 gives -1 and code 0 with
			// status 1 gives 1.
			if (JSONResultObject.getIntRecursive(messageJsonObject, "code", 4001) != 0)
			{
				connectionStatusCodeOfServer = -1;
			}
			else
			{
				connectionStatusCodeOfServer = JSONResultObject.getIntRecursive((JSONObject) messageJsonObject, "status", -1);

				if ((connectionStatusCodeOfServer < 1) || (connectionStatusCodeOfServer > 2))
				{
					connectionStatusCodeOfServer = -1;
				}
			}
		}
		return connectionStatusCodeOfServer;
	}

	public Object handleReceiveedExceptionMessage(TaskListener.TaskMessage msg)
	{
		if (msg.getMessageType() == 3)
		{
			// The default web listener handles the exception first; a null from it ends the
			// session and returns false, and any other result is returned as is.
			Object result = WebTaskListener.sDefault.onProcessTaskMessage(msg);
			if(result == null)
			{
				invokeOnChatDisconnected();
				return false;
			}
			return result;
		}
		// Other message types are ignored and give false.
		return false;
	}
	
	public void setOnChatStatusChangedListener(OnChatStatusChangedListener onChatStatusChangedListener)
	{
		this.mOnChatStatusChangedListener = onChatStatusChangedListener;
	}

	public static abstract interface OnChatStatusChangedListener
	{
		public abstract void onStartWaitForApply();

		public abstract void onChatApplied();

		public abstract void onSentMessageOk();

		public abstract void onReceivedMessage();

		public abstract void onChatDisconnected();

		public abstract void onChatWaitApplyTimeout();
	}

	private class ReceiveMessageTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			logDebugMessage("定时收取消息中...");
			// Runs on the timer thread; the request itself is handed to TaskManager.
			receiveMessage();
		}
	}
	
	private class WaitApplyChatTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
	        logDebugMessage("等待连接中...");
			pollingConnectionStatus();

			// Post-increment compares the old value, so the timeout fires on the 31st run, 150
			// seconds after the first poll at 5000 ms spacing, and that run still sends its poll
			// first.
			if (mWaitApplyTime++ >= MAX_TIME_TO_WAIT_FOR_APPLY)
			{
				logDebugMessage("连接等待超时");
				invokeOnChatWaitApplyTimeOut();
			}
		}
	}
}
