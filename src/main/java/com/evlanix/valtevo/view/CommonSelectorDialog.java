/*
 * Confirmation dialog on BlockSelectorDialog that shows a title, an optional description, and
 * positive and negative buttons. Each text is given either as a string or as a string resource id.
 * onCreate sets the layout, position, background, width and animation before delegating to the
 * base class; onCreateView then looks up the four views and fills them. Texts are resolved through
 * mParent at that point: a non-empty literal string wins over a resource id, and a negative id
 * means no text.
 */
package com.evlanix.valtevo.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.valtevo.R;

public class CommonSelectorDialog extends BlockSelectorDialog {

	protected TextView mTitleTextView;
	protected TextView mDescTextView;
	protected Button positiveButton;
	protected Button negativeButton;

	/**
	 * -1 marks an unset resource id; the resolvers treat any negative value as no text, and for
	 * the description 0 as well.
	 */
	protected int mTitleResId = -1;
	protected int mDescResId = -1;
	protected int mPositiveButtonResId = -1;
	protected int mNegativeButtonResId = -1;

	/**
	 * Kept so that a gravity set before the view exists is still applied when updateUIs runs.
	 */
	protected int titleGravity = Gravity.CENTER;

	protected String mTitleString;
	protected String mDescString;
	protected String mPositiveButtonString;
	protected String mNegativeButtonString;

	public CommonSelectorDialog(int titleResID) {
		this.mTitleResId = titleResID;
	}

	public CommonSelectorDialog(int titleResID, int descResID,
			int positiveButtonResID, int negativeButtonResID) {
		this.mTitleResId = titleResID;
		this.mDescResId = descResID;
		this.mPositiveButtonResId = positiveButtonResID;
		this.mNegativeButtonResId = negativeButtonResID;
	}

	public CommonSelectorDialog(String title) {
		this.mTitleString = title;
	}

	public CommonSelectorDialog(String title, String desc,
			String positiveButtonString, String negativeButtonString) {
		this.mTitleString = title;
		this.mDescString = desc;
		this.mPositiveButtonString = positiveButtonString;
		this.mNegativeButtonString = negativeButtonString;
	}

	public CommonSelectorDialog(int titleResID, int positiveButtonResID,
			int negativeButtonResID) {
		// Passes -1 as the description id, so the description view ends up hidden.
		this(titleResID, -1, positiveButtonResID, negativeButtonResID);
	}

	public CommonSelectorDialog(String title, String positiveButtonString,
			String negativeButtonString) {
		// The empty description falls through to mDescResId, still -1 here, so the description
		// view is hidden.
		this(title, "", positiveButtonString, negativeButtonString);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned ahead of super.onCreate; moving these after it would let the base class
		// creation step run before they are set.
		mLayoutId = R.layout.dialog_common_selector;

		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);
		setLayoutWidth(LayoutParams.WRAP_CONTENT);
		setWindowAnimations(android.R.anim.fade_in);
		super.onCreate(savedInstanceState);
	}

	protected View onCreateView(Bundle savedInstanceState) {
		View view = super.onCreateView(savedInstanceState);
		mTitleTextView = (TextView) view.findViewById(R.id.titleTextView);
		mDescTextView = (TextView) view.findViewById(R.id.descTextView);
		positiveButton = (Button) view.findViewById(R.id.positiveButton);
		negativeButton = (Button) view.findViewById(R.id.negativeButton);
		// All four views must be looked up first, because updateUIs dereferences them without null
		// checks.
		updateUIs();
		return view;
	}

	private void updateUIs() {
		setupTitle(getTitleString());
		setupDesc(getDescString());
		setupButtons();
		setTitleGravity(titleGravity);
	}

	private void setupButtons() {
		// A button keeps the label from the layout when both its string and its resource id are
		// unset.
		if (!TextUtils.isEmpty(getPositionButtonString())) {
			positiveButton.setText(getPositionButtonString());
		}
		if (!TextUtils.isEmpty(getNegativeButtonString())) {
			negativeButton.setText(getNegativeButtonString());
		}
	}

	private CharSequence getPositionButtonString() {
		// Example: string null and id -1 gives "", so setupButtons leaves the label alone; string
		// null and id 5 gives mParent.getString(5); a non-empty string wins over any id.
		return TextUtils.isEmpty(mPositiveButtonString) ? mPositiveButtonResId < 0 ? ""
				: mParent.getString(mPositiveButtonResId)
				: mPositiveButtonString;
	}

	private CharSequence getNegativeButtonString() {
		return TextUtils.isEmpty(mNegativeButtonString) ? mNegativeButtonResId < 0 ? ""
				: mParent.getString(mNegativeButtonResId)
				: mNegativeButtonString;
	}

	private void setupTitle(String titleString) {
		mTitleTextView.setText(titleString);
	}

	private void setupDesc(String descString) {
		mDescTextView.setText(descString);
		// GONE rather than INVISIBLE, so an empty description takes no space.
		mDescTextView.setVisibility(TextUtils.isEmpty(descString) ? View.GONE
				: View.VISIBLE);
	}

	private void setTitleTextViewGravity(int gravity) {
		// setTitleGravity can be called before onCreateView assigns the view; the stored
		// titleGravity is then applied later by updateUIs.
		if (mTitleTextView != null) {
			mTitleTextView.setGravity(gravity);
		}
	}

	private String getTitleString() {
		if (TextUtils.isEmpty(mTitleString)) {
			if (mTitleResId < 0) {
				return "";
			} else {
				// Caches the resolved text in mTitleString so later calls skip the resource
				// lookup.
				mTitleString = mParent.getString(mTitleResId);
			}
		}
		return mTitleString;
	}

	private String getDescString() {
		if (TextUtils.isEmpty(mDescString)) {
			// 0 is no resource: callers pass it for "no description" (McAppUpdateTask).
			if (mDescResId <= 0) {
				return "";
			} else {
				mDescString = mParent.getString(mDescResId);
			}
		}
		return mDescString;
	}

	public void setTitleGravity(int gravity) {
		this.titleGravity = gravity;
		setTitleTextViewGravity(gravity);
	}
}
