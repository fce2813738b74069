/*
 * List row that shows one contact's name, number and group text, and reports clicks on its
 * checkable layout to a listener along with that contact. The bound views and the contact data
 * arrive separately and in either order. updateContent runs after view binding and again from
 * setContactInfo, and fills the views only once both the layout and a contact are present.
 * Selection and the visibility of the group mark are set from outside through setSelected and
 * setShowCategoryMark.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlanix.android.gui.CheckableLinearLayout;
import com.evlanix.android.phone.ContactInfoManager.ContactInfo;
import com.evlanix.valtevo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_contact_list_view_item)
public class ContactViewItem extends FrameLayout implements OnClickListener {

	public interface OnContactViewItemClickedListener {
		void onContactViewItemClicked(ContactInfo contactInfo);
	}

	@ViewById
	TextView contactName;
	@ViewById
	TextView contactNumber;
	@ViewById(R.id.pinyin_list_item_catalog)
	TextView categoryTextView;
	/**
	 * Null until setContactInfo is called; onClick passes whatever value is stored, including
	 * null.
	 */
	ContactInfo contactInfo;
	OnContactViewItemClickedListener onContactViewItemClickedListener;
	@ViewById
	CheckableLinearLayout checkableLayout;

	public ContactViewItem(Context context) {
		this(context, null);
	}

	public ContactViewItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ContactViewItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@AfterViews
	protected void updateContent() {
		// Both checks are needed: this runs after view binding, possibly before any contact is
		// set, and from setContactInfo, possibly before the views are bound.
		if (checkableLayout != null && contactInfo != null) {
			setupCheckableLayoutClickListener();
			setupContactInfoView();
			setupCategoryTextView();
		}
	}

	private void setupCategoryTextView() {
		if (categoryTextView != null && contactInfo != null) {
			categoryTextView.setText(contactInfo.getTextGroup().getText());
		}
	}

	private void setupContactInfoView() {
		if (contactName != null && contactInfo != null) {
			contactName.setText(contactInfo.getName());
			// Only contactName is null-checked; contactNumber is bound in the same step, so the
			// two are present together.
			contactNumber.setText(contactInfo.getPhoneNumber());
		}
	}

	private void setupCheckableLayoutClickListener() {
		if (checkableLayout != null) {
			// The listener is attached to checkableLayout rather than to this frame, so only
			// clicks on that child are reported.
			checkableLayout.setOnClickListener(this);
		}
	}

	public void setContactInfo(ContactInfo contactInfo,
			OnContactViewItemClickedListener onContactViewItemClickedListener) {
		this.contactInfo = contactInfo;
		this.onContactViewItemClickedListener = onContactViewItemClickedListener;
		updateContent();
	}

	@Override
	public void onClick(View v) {
		if (onContactViewItemClickedListener != null) {
			onContactViewItemClickedListener.onContactViewItemClicked(contactInfo);
		}
	}

	public void setShowCategoryMark(boolean showCategoryMark) {
		if (categoryTextView != null) {
			categoryTextView.setVisibility(showCategoryMark ? View.VISIBLE
					: View.INVISIBLE);
		}
	}

	public void setSelected(boolean isSelected) {
		// Has no effect until the views are bound.
		if(checkableLayout != null)
			checkableLayout.setChecked(isSelected);
	}

}
