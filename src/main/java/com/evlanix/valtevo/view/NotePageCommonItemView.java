/*
 * Note page item with editable title and content fields and a star rating, kept in two-way sync
 * with a JSON object. setNoteDataJsonObject stores the object and a key mapping, then copies the
 * mapped values into the views. After that, each text change and rating change writes back into
 * the same object under the mapped keys. When the item is editable, a long press opens a
 * delete-or-cancel dialog and passes the object to the deletion listener. Setters that touch child
 * views do nothing until those views are bound.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.valtevo.R;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EViewGroup(R.layout.view_note_page_common_item)
public class NotePageCommonItemView extends LinearLayout implements View.OnLongClickListener{

	@ViewById
	TextView 		titleCaptionTextView;
	@ViewById
	TextView 		contentCaptionTextView;

	@ViewById
	MaxByteRestrictedEditText  titleTextView;
	@ViewById
	MaxByteRestrictedEditText 	contentTextView;
	@ViewById
	StarRatingBar 	ratingBar;
	@ViewById
	View 			rightPaddingView;
	
	/**
	 * Names the JSON keys for title, content and rating; the get methods read and the update
	 * methods write under these same keys.
	 */
	public static class NotePageItemDataMapping
	{
		public String titleKey;
		public String contentKey;
		public String ratingKey;
		
		public NotePageItemDataMapping(String titleKey, String contentKey,
				String ratingKey) {
			this.titleKey = titleKey;
			this.contentKey = contentKey;
			this.ratingKey = ratingKey;
		}
	}
	
	public static interface OnNotePageItemDeletedListener
	{
		void onNotePageItemDeleted(JSONObject noteData);
	}
	
	public NotePageCommonItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnLongClickListener(this);
	}

	public NotePageCommonItemView(Context context) {
	    this(context, null);
	}

	public NotePageCommonItemView(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	}
	
	JSONObject   noteDataJsonObject;
	NotePageItemDataMapping noteDataMapping;
	OnNotePageItemDeletedListener onNotePageItemDeletedListener;
	/**
	 * False by default, so long presses do nothing until setEditable(true) takes effect.
	 */
	boolean  editable = false;
	
	@AfterViews
	protected void updateContent()
	{
		// A bound caption view stands in for bound children; if the views are not bound yet, the
		// @AfterViews call repeats this step later.
		if(noteDataJsonObject != null && noteDataMapping != null && titleCaptionTextView != null){
			// Setting the text fires afterTitleChanged, which writes it back under the same key,
			// so a non-string value read via optString is stored back as a string.
			setTitle(getTitle());
			setContent(getContent());
			setRatingBarValue(getRatingValue());
		}
	}
	
	public void setTitleCaption(String titleCaption)
	{
		if(titleCaptionTextView != null)
		titleCaptionTextView.setText(titleCaption);
	}
	
	public void setContentCaption(String contentCaption)
	{
		if(contentCaptionTextView != null)
		contentCaptionTextView.setText(contentCaption);
	}
	
	
	private void setTitle(String title) {
		if(titleTextView != null)
		titleTextView.setText(title);
	}
	
	private void setContent(String content) {
		if(contentTextView != null)
		contentTextView.setText(content);
	}

	private void setRatingBarValue(int value)
	{
		// The rating and its listener are applied only while the bar is visible, so
		// setRatingBarVisibility must come before setNoteDataJsonObject for the rating to show.
		if(ratingBar != null && ratingBar.getVisibility() == View.VISIBLE){
			ratingBar.setRateValue(value);
			// Replaced on each call; every rating change is copied into the JSON object.
			ratingBar.setOnRatingValueChangedListener(new RatingBar.OnRatingValueChangedListener() {
				
				@Override
				public void onRatingValueChanged() {
					updateRatingDataSet();
				}
			});
		}
	}

	public void setTitleHint(String titleHint) {
		if(titleTextView != null)
		titleTextView.setHint(titleHint);
	}
	
	public void setContentHint(String contentHint) {
		if(contentTextView != null)
		contentTextView.setHint(contentHint);
	}
	
	public void setTitleMaxBytes(int maxByte) {
		if(titleTextView != null)
		titleTextView.setMaxByteLimitted(maxByte);
	}
	
	public void setContentMaxBytes(int maxByte) {
		if(contentTextView != null)
		contentTextView.setMaxByteLimitted(maxByte);
	}
	
	public void setRatingBarVisibility(int visibility) {
		
		if(ratingBar != null){
			ratingBar.setVisibility(visibility);
			
			// The padding view takes the hidden bar's place; INVISIBLE also counts as not GONE, so
			// it hides the padding.
			if(visibility == View.GONE){
				rightPaddingView.setVisibility(View.VISIBLE);
			}else{
				rightPaddingView.setVisibility(View.GONE);
			}
		}
	}
	
	public void setEditable(boolean editable) {
		
		// The flag and all three enabled states change only when the rating bar is bound;
		// otherwise the call is ignored.
		if(ratingBar != null){
			this.editable  = editable;
			ratingBar.setEnabled(editable);
			contentTextView.setEnabled(editable);
			titleTextView.setEnabled(editable);
		}
	}
	
	@AfterTextChange({R.id.titleTextView, R.id.contentTextView})
    protected void afterTitleChanged(TextView tv, Editable text)
	{
		 // One handler serves both fields; the edited view is matched by identity.
		 if(tv == titleTextView){
			 updateTitleDataSet(text.toString());
		 }
		 else if(tv == contentTextView){
			 updateContentDataSet(text.toString());
		 }
    }
	
	private String getTitle()
	{
		return (noteDataJsonObject == null || noteDataMapping == null) ? "" : noteDataJsonObject.optString(noteDataMapping.titleKey);
	}
	
	private String getContent()
	{
		return (noteDataJsonObject == null || noteDataMapping == null) ? "" : noteDataJsonObject.optString(noteDataMapping.contentKey);
	}
	
	private int getRatingValue()
	{
		// Rating defaults to 1 when no data is bound, but a bound object that lacks the key gives
		// optInt's 0.
		return (noteDataJsonObject == null || noteDataMapping == null) ? 1 : noteDataJsonObject.optInt(noteDataMapping.ratingKey);
	}
	
	private void updateTitleDataSet(String newTitle)
	{
		try {
			noteDataJsonObject.put(noteDataMapping.titleKey, newTitle);
		} catch (Exception e) {
			// Any failure, including no object or mapping being set yet, is printed and dropped so
			// that typing continues.
			e.printStackTrace();
		}
	}
	
	private void updateContentDataSet(String newTitle)
	{
		try {
			noteDataJsonObject.put(noteDataMapping.contentKey, newTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateRatingDataSet()
	{
		try {
			noteDataJsonObject.put(noteDataMapping.ratingKey, ratingBar.getRateValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A long press on any of these children leads to the same delete prompt as a long press on the
	 * item.
	 */
	@LongClick({R.id.titleTextView,R.id.contentTextView,R.id.rightPaddingView})
	protected void OnItemLongClicked(View view)
	{
		this.onLongClick(view);
	}
	
	@Override
	public boolean onLongClick(View v) {
		
		if(editable){
			final BlockSelectorDialog dialog = new BlockSelectorDialog(R.layout.dialog_delete_or_cancel);
			final int optionSelected = dialog.doModal();
			
			// Only the delete button id notifies the listener; any other result leaves the item as
			// it is.
			if(optionSelected == R.id.delete){
				notifyOnDeleteItem();
			}
		}
		
		// Returning true consumes the long press even when the item is not editable.
		return true;
	}
	
	private void notifyOnDeleteItem()
	{
		if(onNotePageItemDeletedListener != null)
			onNotePageItemDeletedListener.onNotePageItemDeleted(noteDataJsonObject);
	}
	
	/**
	 * The object and mapping are set together because updateContent needs both.
	 */
	public void setNoteDataJsonObject(JSONObject noteDataJsonObject, NotePageItemDataMapping mapping) {
		this.noteDataJsonObject = noteDataJsonObject;
		this.noteDataMapping = mapping;
		updateContent();
	}

	public void setOnNotePageItemDeletedListener(
			OnNotePageItemDeletedListener onNotePageItemDeletedListener) {
		this.onNotePageItemDeletedListener = onNotePageItemDeletedListener;
	}
}
