/*
 * Renders one note JSON object as a list row. The title field shows the lesson time span and the
 * content field shows the subject or course name. The checkbox shows whether the note is added and
 * is visible only when isMe accepts the seller id. The user name is fetched asynchronously by
 * buyer id. updateContent runs after the child views are bound and on each setNoteJsonObject call,
 * and does nothing until both the data and the views are present.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.model.beans.UserInfo;
import com.evlanix.valtevo.task.RetrieveInfoTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EViewGroup(R.layout.view_note_list_item)
public class NoteListItemView extends LinearLayout{

	@ViewById
	TextView noteTitle;
	@ViewById
	TextView noteContent;
	@ViewById
	CheckBox addedMark;
	@ViewById
	TextView userName;
	
	/**
	 * Source of every displayed value and getter; when it is null, the id getters return -1.
	 */
	JSONObject noteJsonObject;
	public NoteListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoteListItemView(Context context) {
	    this(context, null);
	}

	public NoteListItemView(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	}

	@AfterViews
	protected void updateContent()
	{
		if(noteJsonObject != null && noteTitle != null){
			setNoteTitle();
			setNoteContent();
			setNoteReadMark();
			setupUserName();
		}
	}
	
	private void setNoteReadMark() {
		addedMark.setVisibility(isMe() ? View.VISIBLE : View.GONE);
		final boolean isAdded = hasAdded();
		addedMark.setChecked(isAdded);
		addedMark.setText(isAdded ? R.string.teacher_note_added : R.string.teacher_note_not_add);
	}
	
	private void setupUserName(){
		
		if(userName != null){
			// The nick name arrives asynchronously for the buyer id. A null result leaves the text
			// empty.
			final JSONObject requestedNote = noteJsonObject;
			// Cleared first so a reused row does not keep the previous note's name while the
			// lookup is pending.
			userName.setText("");
			UserInfo.getUserInfoById(getBuyerId(), new RetrieveInfoTask.OnRetrieveFinishedListener<UserInfo>() {
				
				@Override
				public void onRetrieveFinished(UserInfo info) {
					
					// The captured object is compared by identity, so a result that arrives after
					// the row was given another note is discarded.
					if(info != null && requestedNote == noteJsonObject)
					userName.setText(info.getNickName());
				}
			});
		}
		
	}
	
	private void setNoteContent() {
		noteContent.setText(getTitleString());
	}
	
	private void setNoteTitle() {
		noteTitle.setText(getNoteTimeSpanString());
	}
	
	private String getTitleString()
	{
		final String titleString;
		
		if(noteJsonObject == null)
		{
			titleString = "";
		}
		else{
			
			final String subject = Utility.replaceNullString(noteJsonObject.optString("subject", ""));
	        final String courseName = Utility.replaceNullString(noteJsonObject.optString("course_name", ""));
	        
	        // The subject is used only when it is set and the course name is empty. For example,
	        // subject "Math" with course "" gives "Math", but with course "Algebra" it gives
	        // "Algebra".
	        titleString = (!TextUtils.isEmpty(subject) && TextUtils.isEmpty(courseName)) ? subject : courseName;
		}
		
		return titleString;
	}
	
	private String getNoteTimeSpanString(){
		final String lessonStartTime = noteJsonObject.optString("lesson_start_time");
		final String lessonEndTime = noteJsonObject.optString("lesson_end_time");

		return Utility.parseTimeSpanString(lessonStartTime, lessonEndTime);
	}
	
	
	public int getLessonId(){
		// When the object is present but lacks the key, this yields optInt's default 0, not -1.
		return noteJsonObject == null ? -1 : noteJsonObject.optInt("lesson_id");
	}
	
	private boolean isMe(){
		return AccountRequest.isMe(getSellerId()); 
	}
	
	public boolean isTeacherNote()
	{
		// Only the key's presence counts; its value is ignored.
		return noteJsonObject == null ? false : noteJsonObject.has("review_seller_only");
	}
	
	public int getSellerId(){
		
		final int sellerId;
		if(noteJsonObject != null){
			// Added notes report their stored seller id, or -1 if it is missing; all other notes
			// report the current user's id.
			sellerId = hasAdded() ? noteJsonObject.optInt("seller_id", -1) : AccountRequest.getCurrentUserID();
		}
		else{
			sellerId = -1;
		}
		return sellerId;
	}
	
	public int getBuyerId(){
		return noteJsonObject != null ? noteJsonObject.optInt("buyer_id", -1) : -1;
	}
	
	private boolean hasAdded(){
		// A note counts as added when its subject is non-empty after replaceNullString.
		boolean resultBoolean = false;
		
		if(noteJsonObject != null){
			String subject = Utility.replaceNullString(noteJsonObject.optString("subject"));
			resultBoolean = !TextUtils.isEmpty(subject);
		}
		return resultBoolean;
	}
	
	public void setNoteJsonObject(JSONObject noteJsonObject) {
		this.noteJsonObject = noteJsonObject;
		updateContent();
	}
	
	public JSONObject getNoteJsonObject() {
		return this.noteJsonObject;
	}
  }
