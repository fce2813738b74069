/*
 * Builds a custom action bar view for a page from a layout resource and fills in an optional right
 * text button, an optional right image button, a title and a back button, skipping any of these
 * the layout lacks. Subclasses configure it by setting the protected fields before
 * onSetuptActionBar runs. Both right buttons route to onAciontBarRightButtonClicked, and the left
 * button routes to onActionBarLeftButtonClicked, which by default returns to the previous page.
 * The found views are kept so that subclasses can reach them through the getters once setup has
 * run.
 */
package com.evlanix.android.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlanix.android.R;

/*默认带ActionBar的Page*/
public abstract class ActionBarPage extends PageFragment {
	/**
	 * Subclasses may swap in their own layout, which need only contain the ids they use.
	 */
	protected int mActionBarLayoutId = R.layout.action_bar_common;
	/**
	 * Leaving this null hides the text button.
	 */
	protected String mRightButtonText = null;
	/**
	 * A value of 0 hides the image button.
	 */
	protected int mRightImageButtonResourceId = 0;
	private ImageButton mLeftImageButton;
	private TextView mTitleView;
	private ImageButton rightImageButton;

	@SuppressLint("InflateParams")
	@Override
	public void onSetuptActionBar(ActionBar actionBar) {

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		// The root is null because the action bar applies its own LayoutParams in setCustomView.
		View view = LayoutInflater.from(getActivity()).inflate(mActionBarLayoutId, null);

		// Both right buttons share this listener, so an override can tell them apart only by the
		// View it receives.
		View.OnClickListener rightButtonClickListern = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onAciontBarRightButtonClicked(arg0);
			}
		};

		Button btn = (Button) view.findViewById(R.id.action_bar_right_button);

		if (null != btn) {
			if (null != mRightButtonText) {
				btn.setText(mRightButtonText);
				btn.setOnClickListener(rightButtonClickListern);
			} else {
				btn.setVisibility(View.GONE);
			}
		}

		rightImageButton = (ImageButton) view.findViewById(R.id.action_bar_right_image_button);

		if (null != rightImageButton) {
			if (0 != mRightImageButtonResourceId) {
				rightImageButton.setImageResource(mRightImageButtonResourceId);
				rightImageButton.setOnClickListener(rightButtonClickListern);
			} else {
				rightImageButton.setVisibility(View.GONE);
			}
		}

		mTitleView = (TextView) view.findViewById(R.id.action_bar_title);

		if (null != mTitleView)
			mTitleView.setText(getActivity().getTitle());

		mLeftImageButton = (ImageButton) view.findViewById(R.id.action_bar_left_image_button);

		if (null != mLeftImageButton) {
			// With fewer than two pages on the stack, for example a count of 1, there is no
			// earlier page to go back to, so the back button is hidden.
			if (getPageActivity().getCountOfPageStack() < 2) {
				mLeftImageButton.setVisibility(View.GONE);
			} else {
				mLeftImageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onActionBarLeftButtonClicked(v);
					}
				});
			}
		}

		// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the built-in title
		// and home views are not shown beside the custom view.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(view, params);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.show();
	}

	/**
	 * These getters return null until onSetuptActionBar has run, or when the layout has no such
	 * view.
	 */
	protected ImageButton getRightImageButton() {
		return rightImageButton;
	}

	protected ImageButton getLeftImageButton() {
		return mLeftImageButton;
	}

	protected TextView getTitleTextView() {
		return mTitleView;
	}

	protected void onAciontBarRightButtonClicked(View v) {
	}

	//默认点击回到上一页
	protected void onActionBarLeftButtonClicked(View v) {
		PageActivity.goPreviousPage();
	}

	@Override
	public void onResumePage() {
	}

}
