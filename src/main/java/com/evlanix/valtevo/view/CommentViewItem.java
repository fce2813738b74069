/*
 * Fills a comment row from two JSON objects: the comment (remark, teacher reply, rate, and lesson
 * start and end times) and its author (nickname and avatar). setCommentInfoJsonObject stores both
 * and calls updateContent, which also runs once the views are bound. It does nothing until both
 * the data and the views exist, so the data may be set before or after inflation. Missing or blank
 * fields fall back to a hint-coloured default remark, "0%", an empty time, the anonymous name or a
 * hidden reply line.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONObject;

@EViewGroup(R.layout.view_comment_item)
public class CommentViewItem extends LinearLayout {

	@ColorRes(R.color.text_color)
	int normalTextColor;

	@ColorRes(R.color.text_hint_color)
	int emptyTextColor;

	@StringRes(R.string.no_comment_def_string)
	String defaultEmptyRemark;

	@StringRes(R.string.anonymous)
	String anonymousString;

	@ViewById
	TextView commentMessage;

	@ViewById
	TextView commentLessonTime;

	@ViewById
	TextView commentScore;

	@ViewById
	TextView commentName;

	@ViewById
	TextView commentTeacherReply;

	@ViewById
	FigureImageView commentFigure;

	@ViewById
	View seperator;

	public CommentViewItem(Context context) {
		super(context);
	}

	public CommentViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommentViewItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Kept so updateContent can redraw after binding; either may be null, and the getters below
	 * substitute empty objects.
	 */
	JSONObject commentInfoJsonObject;
	JSONObject userInfoJsonObject;

	@AfterViews
	protected void updateContent(){

		// commentName stands in for all bound views here; the individual setup methods still check
		// their own view.
		if (commentInfoJsonObject == null || commentName == null){
			return;
		}

		setupRemark();

		setupDateTime();

		setupRate();

		setupTeacherExplain();

		setupUserName();

		setupUserFigure();
	}

	public void showSeperator(){
		if(seperator != null){
			seperator.setVisibility(View.VISIBLE);
		}
	}

	public void hideSeperator(){
		if(seperator != null){
			seperator.setVisibility(View.GONE);
		}
	}

	private void setupUserFigure() {
		if(commentFigure != null && getUserInfoJsonObject() != null){
			commentFigure.setDefaultFigureId(R.drawable.icon_default_avatar);
				commentFigure.loadFigure(getUserInfoJsonObject());
		}
	}

	private void setupUserName() {
		if (commentName != null) {
			commentName.setText(getUserName());
		}
	}

	private void setupTeacherExplain(){
		if (commentTeacherReply != null) {
			String explainString = getTeacherExplain();

			// The reply is trimmed before this check, so whitespace-only text also hides the line.
			if (TextUtils.isEmpty(explainString)) {
				commentTeacherReply.setVisibility(View.GONE);
			} else {
				commentTeacherReply.setVisibility(View.VISIBLE);
				commentTeacherReply.setText(formatTeacherReplyString(explainString));
			}
		}
	}

	private void setupRate(){
		if(commentScore != null){
			commentScore.setText(getRate());
		}
	}

	private void setupDateTime(){
		if(commentLessonTime != null){
			commentLessonTime.setText(getDateTimeString());
		}
	}

	private void setupRemark(){
		if (commentMessage != null) {
			// Both branches set the colour, so a later call with a non-empty remark restores the
			// normal colour after the hint colour.
			if (TextUtils.isEmpty(getRemark())) {
				commentMessage.setTextColor(emptyTextColor);
				commentMessage.setText(defaultEmptyRemark);
			} else {
				commentMessage.setTextColor(normalTextColor);
				commentMessage.setText(getRemark());
			}
		}
	}

	private String getRemark(){
		return getCommentInfoJsonObject().optString("remark", "");
	}

	private String getTeacherExplain(){
		return getCommentInfoJsonObject().optString("teacher_explain", "").trim();
	}

	private String getRate(){
		// optString without a fallback yields "" when the key is absent, which becomes "0%"; a
		// number such as 85 becomes "85%".
		String scoreString = getCommentInfoJsonObject().optString("rate");

		if (TextUtils.isEmpty(scoreString)) {
			scoreString = "0%";
		} else {
			scoreString += "%";
		}
		return scoreString;
	}

	private String getDateTimeString(){
		String startTime = getCommentInfoJsonObject().optString("lesson_start_time", "").trim();
		String endTime = getCommentInfoJsonObject().optString("lesson_end_time", "").trim();

		String dateTime = "";
		// A time span is built only when both ends are present; otherwise the field shows empty
		// text.
		if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)){
			dateTime = Utility.parseTimeSpanString(startTime, endTime);
		}

		return dateTime;
	}

	private String getUserName(){
		String userName = getUserInfoJsonObject().optString("nickname");

		// The literal text "null", in any letter case, is treated as a missing nickname.
		if (TextUtils.isEmpty(userName) || userName.toLowerCase().equals("null")){
			userName = anonymousString;
		}
		return userName;
	}

	private SpannableStringBuilder formatTeacherReplyString(final String teacherReply){
		String explanationString = getContext().getString(R.string.string_explaination);
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(explanationString + teacherReply);
		// Only the explanation prefix is red. With a three-character prefix and the reply "ok",
		// the span covers 0 to 3 and "ok" keeps the view's colour. Exclusive ends stop the span
		// from growing over text inserted at its edges.
		ForegroundColorSpan redFroColorSpan = new ForegroundColorSpan(0xFFFF0000);
		strBuilder.setSpan(redFroColorSpan, 0, explanationString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return strBuilder;
	}

	/**
	 * An empty object in place of null lets every opt call return its fallback instead of failing.
	 */
	private JSONObject getUserInfoJsonObject(){
		return userInfoJsonObject == null?new JSONObject(): userInfoJsonObject;
	}

	private JSONObject getCommentInfoJsonObject(){
		return commentInfoJsonObject == null? new JSONObject() : commentInfoJsonObject;
	}

	public void setCommentInfoJsonObject(JSONObject commentInfo, JSONObject userInfo){
		this.commentInfoJsonObject = commentInfo;
		this.userInfoJsonObject = userInfo;
		updateContent();
	}
}
