/*
 * Chat screen that lists messages through a ChatListViewAdapter, sends typed text through it and
 * reacts to its connection callbacks. The page registers itself as the adapter's status listener
 * in findUIs. It starts the chat 1.5 s after each resume and stops it on back navigation unless a
 * reply is pending. Status callbacks update the title and the isDisconnected flag, which the send
 * action checks before passing text on. Keyboard handling shares one lazily fetched
 * InputMethodManager, and the list is scrolled to the end after focus changes, resumes, sends and
 * receipts.
 */
package com.evlanix.valtevo.gui.page;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evlanix.android.gui.BlockIconDialog;
import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.utils.T;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.ChatListViewAdapter;
import com.evlanix.valtevo.adapter.loader.ChatLoader;
import com.evlanix.valtevo.adapter.loader.ChatLoaderWrapper;

/**
 * 聊天界面
 * 
 * 
 */
public class ChatPage extends ActionBarPage implements
		ChatLoader.OnChatStatusChangedListener {

	private ListView mChatListView;
	private EditText mChatMessageEditText;
	private TextView mTitleBarTextView;
	private ChatListViewAdapter mChatListViewAdapter;
	private View mRootView;
	/**
	 * Starts true, so sending is refused until onStartWaitForApply or onChatApplied reports a live
	 * chat.
	 */
	private boolean isDisconnected = true;
	private InputMethodManager mInputMethodManager;

	@Override
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
			Bundle b) {
		mActionBarLayoutId = R.layout.action_bar_with_right_button; // 自定义ActionBar布局文件
		mRightImageButtonResourceId = R.drawable.icon_make_call;// 自定义右上角按钮图片
		mRootView = inflater.inflate(R.layout.fragment_chat_page, null);
		findUIs(mRootView);
		// Resizing the window keeps the input box and the last messages visible above the
		// keyboard.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 弹出键盘时调整布局大小
		return mRootView;
	}

	@Override
	//重写方法改变页面切换动画
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		return enter ? getDefPopsEnterAnimator() : getDefPopsExitAnimator();
	}

	/**
	 * 初始化UI
	 * 
	 * @param view
	 */
	private void findUIs(View view) {
		mChatListView = ((ListView) view.findViewById(R.id.chatListView));
		mChatMessageEditText = ((EditText) view.findViewById(R.id.chatMessageBox));
		mChatListViewAdapter = new ChatListViewAdapter(getActivity());
		// Routes the adapter's send, receive and connection events back to this page's callbacks
		// below.
		mChatListViewAdapter.setOnChatStatusChangedListener(this);
		mChatListView.setAdapter(mChatListViewAdapter);
		//输入框点击
		mChatMessageEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mChatMessageEditText.requestFocus();
				//弹出键盘
				showInputMethodExplicitly(v);
			}
		});
		
		//输入框焦点变化时，聊天消息置末
		mChatMessageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				scrollListViewToTheEnd();
			}
		});
		
		//发送键点击事件处理
		mChatMessageEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// Returning true consumes the action only when disconnected. In every
						// other case it returns false, so the editor's default handling still
						// runs.
						if (actionId == EditorInfo.IME_ACTION_SEND) {
							if (isDisconnected) {
								T.showLong(R.string.chat_status_disconnceted_tips);
								return true;
							}
							// Empty input is ignored, so no blank message reaches the adapter.
							if (mChatMessageEditText.getText().length() != 0) {
								//发送聊天消息
								sendMessage();
								//清空输入框，并获取焦点
								mChatMessageEditText.getText().clear();
								mChatMessageEditText.requestFocus();
							}
						}

						return false;
					}
				});

		//点击聊天消息时收起键盘
		mChatListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN hides the keyboard, and returning false lets the list still
				// scroll and handle its own touches.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideInputMethodExplicitly(mChatMessageEditText);
				}
				return false;
			}
		});
	}
	
	/**
	 * 发送消息
	 */
	private void sendMessage(){
		mChatListViewAdapter.sendMessage(mChatMessageEditText.getText()
				.toString());
	}

	@SuppressLint("InflateParams")
	@Override
	public void onSetuptActionBar(ActionBar actionBar) {
		// The title is set before super runs, so the action bar starts out showing the connecting
		// status.
		getActivity().setTitle(R.string.chat_status_connceting);
		super.onSetuptActionBar(actionBar);
		if (getLeftImageButton() != null) {
			getLeftImageButton().setImageResource(R.drawable.button_close);
		}
	}

	@Override
	public void onResumePage() {
		super.onResumePage();
		scrollListViewToTheEnd();
		// The chat start is deferred 1500 ms on the UI thread, after the 500 ms scroll has been
		// posted.
		ThreadUtility.postOnUiThreadDelayed(new Runnable() {
			@Override
			public void run() {
				mChatListViewAdapter.startChat();
			}
		}, 1500);
	}

	/**
	 * 保持默认聊天界面置底
	 */
	private void scrollListViewToTheEnd() {
		// Posting with a delay lets the list finish laying out its rows before the scroll runs.
		mChatListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				smoothScollChatListToEnd();
			}
		}, 500);

	}

	/**
	 * 显示键盘
	 * 
	 * @param view
	 */
	private void showInputMethodExplicitly(View view) {
		// The manager is fetched on first use only. Until the input box has been clicked once it
		// stays null, and hideInputMethodExplicitly then does nothing.
		if (mInputMethodManager == null) {
			mInputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		mInputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param view
	 */
	private void hideInputMethodExplicitly(View view) {
		if (mInputMethodManager != null && mInputMethodManager.isActive()) {
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
					0);
			// Clearing focus also fires the focus listener, which schedules another scroll to the
			// end.
			view.clearFocus(); // 不获取焦点
		}
	}

	@Override
	public boolean onGoPreviousPage() {
		// While a reply is pending the chat is left running after the page closes; otherwise it is
		// stopped here.
		if (!ChatLoaderWrapper.getInstance().isWaitingForReply()) {
			mChatListViewAdapter.stopChat();
		}
		hideInputMethodExplicitly(mChatMessageEditText);
		return super.onGoPreviousPage();
	}

	@Override
	public void onSentMessageOk() {
		smoothScollChatListToEnd();
	}

	@Override
	public void onReceivedMessage() {
		smoothScollChatListToEnd();
	}

	@Override
	public void onStartWaitForApply() {
		setTitleBarText(R.string.chat_status_wait_for_answer);
		isDisconnected = false;
	}

	@Override
	public void onChatDisconnected() {
		setTitleBarText(R.string.chat_status_disconnceted);
		isDisconnected = true;
		// The modal failure dialog appears only while this page is the current one; the title and
		// flag are updated either way.
		if (PageActivity.getCurrentPage() == this) {
			BlockIconDialog blockPopupDialog = new BlockIconDialog(
					R.drawable.failed, R.string.chat_status_disconnceted);
			blockPopupDialog.doModal();
		}
	}

	@Override
	public void onChatApplied() {
		setTitleBarText(R.string.chat_status_connected);
		isDisconnected = false;
	}

	@Override
	public void onChatWaitApplyTimeout() {
		setTitleBarText(R.string.chat_status_connceting_timeout);
		isDisconnected = true;
		// Same rule as onChatDisconnected: the state always changes, but the dialog is shown only
		// on the current page.
		if (PageActivity.getCurrentPage() == this) {
			BlockIconDialog blockPopupDialog = new BlockIconDialog(
					R.drawable.failed, R.string.chat_status_connceting_timeout);
			blockPopupDialog.doModal();
		}
	}

	/**
	 * 点击右上角按钮后弹出拨打客服电话窗口
	 */
	@Override
	protected void onAciontBarRightButtonClicked(View actionBarRightButton) {
		// 弹出拨打客服电话窗口
		BlockSelectorDialog blockSelectorDialog = new BlockSelectorDialog(
				R.layout.dialog_dial_or_cancel);
		int selectedId = blockSelectorDialog.doModal();

		// Splitting on every non-digit and rejoining the pieces keeps only digits, for example
		// "400-123 4567" becomes "4001234567".
		if (selectedId == R.id.dial) {
			// 去除电话号码字符串中的非数字字符
			String[] array = getResources()
					.getString(R.string.chat_diag_seveice_number).split(
							"[^\\d]");
			StringBuilder sbBuilder = new StringBuilder();
			for (String string : array) {
				sbBuilder.append(string);
			}
			// 判断电话号是否存在
			if (sbBuilder.length() != 0) {
				// 创建拨打电话Intent
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + sbBuilder.toString()));
				// ACTION_CALL dials straight away and needs the CALL_PHONE permission on the
				// platform.
				startActivity(intent);
			}

		}
	}

	/**
	 * 将聊天列表至于底端
	 * 
	 */
	private void smoothScollChatListToEnd() {
		try{
			// getCount() is one past the last index (count - 1); any exception from the scroll is
			// caught and dropped.
			mChatListView.smoothScrollToPosition(mChatListViewAdapter.getCount());
		}catch(Exception e){
			
		}
	}

	/**
	 * 设置标题
	 * @param titleResId
	 */
	private void setTitleBarText(int titleResId) {
		// The title view may be absent, so both overloads do nothing when it is null.
		if (getTitleTextView() != null) {
			getTitleTextView().setText(titleResId);
		}
	}

	/**
	 * 设置标题
	 * @param text
	 */
	private void setTitleBarText(String text) {
		if (getTitleTextView() != null) {
			getTitleTextView().setText(text);
		}
	}
}
