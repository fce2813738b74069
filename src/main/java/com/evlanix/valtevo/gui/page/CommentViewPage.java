/*
 * Comment browser for one course, with three rating buttons each bound to its own
 * CommentListViewAdapter and one shared list. Course JSON arrives through setCourseInfo, and
 * updateContent runs from there or after view injection. It builds the three adapters, stores each
 * button's views and adapter as a holder in the button layout's tag, fills in the counts and
 * selects the first button. A click deselects the previous holder and selects the clicked one,
 * which swaps the list's adapter. Every resume asks all three adapters to load.
 */
package com.evlanix.valtevo.gui.page;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.gui.listview.RefreshableListView;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.CommentListViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.DrawableRes;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONObject;

/**
 * 查看评论页面
 * 
 * 
 */
@EFragment
public class CommentViewPage extends ActionBarPage {

	@ViewById
	LinearLayout commentGoodLayout; // 好评按钮
	@ViewById
	CheckBox commentGoodCheckBox; // 好评按钮多选框
	@ViewById
	TextView commentGoodCaption; // 好评按钮标题
	@ViewById
	TextView commentGoodText; // 好评按钮好评总数文本

	@ViewById
	LinearLayout commentMiddleLayout; // 中评按钮
	@ViewById
	CheckBox commentMiddleCheckBox; // 中评按钮多选框
	@ViewById
	TextView commentMiddleCaption; // 中评按钮标题
	@ViewById
	TextView commentMiddleText; // 中评按钮中评总数文本

	@ViewById
	LinearLayout commentBadLayout; // 差评按钮
	@ViewById
	CheckBox commentBadCheckBox; // 差评按钮多选框
	@ViewById
	TextView commentBadCaption; // 差评按钮标题
	@ViewById
	TextView commentBadText; // 差评按钮差评总数文本

	@DrawableRes(R.drawable.blue_round_bg)
	Drawable blueRoungBgDrawable;
	@DrawableRes(R.drawable.white_round_bg)
	Drawable whiteRoungBgDrawable;
	
	@ColorRes(R.color.white)
	int whiteTextColor;
	@ColorRes(R.color.text_color)
	int normalTextColor;
	@StringRes(R.string.comment_number)
	String commentNumberFormatString;

	/**
	 * One list is shared by all three ratings; only its adapter changes.
	 */
	@ViewById
	RefreshableListView commentListView; // 好评，中评，差评ListView
	@ViewById
	LinearLayout noCommentLayout; // 没有评论显示窗口

	// 当前选择的评论的按钮的ViewHolder（好评，中评，差评）
	CommentButtonViewHolder currentSelectedButtonViewHolder;

	// 该课程的信息
	JSONObject mCourseInfo;

	/**
	 * The adapters are built with rating values 1, 2 and 3 for good, middle and bad comments.
	 */
	private CommentListViewAdapter mGoodCommentListViewAdapter;
	private CommentListViewAdapter mMiddleCommentListViewAdapter;
	private CommentListViewAdapter mBadCommentListViewAdapter;

	/**
	 * 评论按钮ViewHolder，用于存放好评，中评，差评Layout，CheckBox等
	 * 
	 * 
	 */
	private class CommentButtonViewHolder {

		ViewGroup layout;
		CheckBox checkBox;
		TextView scoreText;
		TextView numberText;
		CommentListViewAdapter adapter;

		public CommentButtonViewHolder(ViewGroup layout, CheckBox checkBox,
				TextView scoreText, TextView numberText,
				CommentListViewAdapter adapter) {
			this.layout = layout;
			this.checkBox = checkBox;
			this.scoreText = scoreText;
			this.numberText = numberText;
			this.adapter = adapter;
		}
	}

	List<CommentButtonViewHolder> commentButtons = new ArrayList<CommentButtonViewHolder>();

	@Override
	@SuppressLint("InflateParams")
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
			Bundle b) {
		return inflater.inflate(R.layout.fragment_comment_view_page, null);
	}

	@AfterViews
	protected void updateContent() {
		// Both course info and injected views are required, so whichever of setCourseInfo or view
		// injection happens last does the setup.
		if (mCourseInfo != null && commentGoodLayout != null) {
			//根据评分数，设置好中差评的评论列表
			setupListViews();
			//设置好中差评按钮对应的展示列表
			setupCommentButtonViewGroup();
			//显示好中差评的评论总数
			setupCommentNumber();
			
			// Order matters: only the true call records currentSelectedButtonViewHolder and sets
			// the list adapter, while the false calls only restyle.
			setSelectedCommentButton(0, true); // 默认将好评按钮按钮设为选中状态
			setSelectedCommentButton(1, false); // 中评按钮设为未选中状态
			setSelectedCommentButton(2, false); // 差评按钮设为未选中状态
		}
	}

	/**
	 * 设置好中差评按钮对应的展示列表
	 */
	private void setupCommentButtonViewGroup() {

		// The holders are read back from the tags by the selection, click and load code.
		if (commentGoodLayout != null && commentMiddleLayout != null
				&& commentBadLayout != null) {
			// 将Layout对应值存放到ViewHolder中，并将ViewHolder作为Tag存放到Layout中
			commentGoodLayout.setTag(new CommentButtonViewHolder(
					commentGoodLayout, commentGoodCheckBox, commentGoodCaption,
					commentGoodText, mGoodCommentListViewAdapter));
			commentMiddleLayout.setTag(new CommentButtonViewHolder(
					commentMiddleLayout, commentMiddleCheckBox,
					commentMiddleCaption, commentMiddleText,
					mMiddleCommentListViewAdapter));
			commentBadLayout.setTag(new CommentButtonViewHolder(
					commentBadLayout, commentBadCheckBox, commentBadCaption,
					commentBadText, mBadCommentListViewAdapter));
		}
	}

	/**
	 * 根据索引（0，1，2） 设置相应Layout选中或者不选中状态
	 * 
	 * @param index
	 * @param isOn
	 */
	private void setSelectedCommentButton(int index, boolean isOn) {
		// Indexes are folded into 0 to 2: negatives become 0 and larger values wrap, so 4 maps to
		// 1.
		if (index < 0) {
			index = 0;
		} else {
			index %= 3;
		}

		CommentButtonViewHolder holder = null;

		switch (index) {
		case 0:
			holder = (CommentButtonViewHolder) commentGoodLayout.getTag();
			break;
		case 1:
			holder = (CommentButtonViewHolder) commentMiddleLayout.getTag();
			break;
		case 2:
			holder = (CommentButtonViewHolder) commentBadLayout.getTag();
			break;

		default:
			break;
		}

		if (holder != null) {
			setLayoutOnOrOff(holder, isOn);
		}

	}

	/**
	 * 设置Layout选中或未选中状态
	 * 
	 * @param holder
	 *            Layout对应的ViewHolder
	 * @param isOff
	 *            true为选中状态，false为未选中状态
	 */
	private void setLayoutOnOrOff(CommentButtonViewHolder holder, boolean isOff) {
		if (holder != null) {

			// When the flag is true the holder gets the selected style and becomes current; when
			// false it is only restyled and the list is left alone.
			if (isOff) {
				holder.layout.setBackgroundResource(R.drawable.blue_round_bg);
				holder.numberText.setTextColor(whiteTextColor);
				holder.scoreText.setTextColor(whiteTextColor);
				holder.checkBox.setChecked(isOff);

				// 记住当前选择的ViewHolder
				currentSelectedButtonViewHolder = holder;
				// 设置评论列表显示
				updateSelectedListView(holder);
			} else {
				holder.layout.setBackgroundResource(R.drawable.white_round_bg);
				holder.numberText.setTextColor(normalTextColor);
				holder.scoreText.setTextColor(normalTextColor);
				holder.checkBox.setChecked(isOff);
			}
		}
	}

	/**
	 * 设置好中差评listview
	 */
	private void setupListViews() {

		if (mCourseInfo != null && commentListView != null) {
			// 获取课程id
			int couseID = mCourseInfo.optInt("id");
			mGoodCommentListViewAdapter = new CommentListViewAdapter(
					getActivity(), couseID, 1);
			mMiddleCommentListViewAdapter = new CommentListViewAdapter(
					getActivity(), couseID, 2);
			mBadCommentListViewAdapter = new CommentListViewAdapter(
					getActivity(), couseID, 3);
			// 设置没有评论显示窗口
			commentListView.setEmptyView(noCommentLayout);
		}
	}

	/**
	 * 设置评论列表显示
	 * 
	 * @param holder
	 *            Layout对应的ViewHolder
	 */
	private void updateSelectedListView(CommentButtonViewHolder holder) {
		if (commentListView != null && holder != null) {
			// Switching adapters is what changes which rating's comments are shown.
			commentListView.setAdapter(holder.adapter);
		}
	}

	/**
	 * 显示好中差评的评论总数
	 */
	private void setupCommentNumber() {
		if (mCourseInfo != null && commentGoodLayout != null) {
			// The displayed counts come from rate0_count, rate1_count and rate2_count, while the
			// adapters use ratings 1 to 3.
			commentGoodText.setText(String.format(commentNumberFormatString,
					mCourseInfo.optInt("rate0_count")));
			commentMiddleText.setText(String.format(commentNumberFormatString,
					mCourseInfo.optInt("rate1_count")));
			commentBadText.setText(String.format(commentNumberFormatString,
					mCourseInfo.optInt("rate2_count")));
		}
	}

	@Click({ R.id.commentGoodLayout, R.id.commentMiddleLayout,
			R.id.commentBadLayout })
	protected void onCommentButtonClicked(View v) {
		// 原先选择的Layout设为不选中状态
		if (currentSelectedButtonViewHolder != null
				&& currentSelectedButtonViewHolder != v.getTag()) {
			setLayoutOnOrOff(currentSelectedButtonViewHolder, false);
		}

		// 设置所选状态的Layout为选中状态
		setLayoutOnOrOff((CommentButtonViewHolder) v.getTag(), true);

	}

	@Override
	public void onResumePage() {
		super.onResumePage();
		startLoadData();
		
	}

	/**
	 * 开始加载数据，并显示
	 */
	private void startLoadData() {
		// Before setup has run the tags are null and the first call throws. The exception is
		// logged, and none of the lists load.
		try {
			((CommentButtonViewHolder) commentGoodLayout.getTag()).adapter.startLoad();
			((CommentButtonViewHolder) commentMiddleLayout.getTag()).adapter.startLoad();
			((CommentButtonViewHolder) commentBadLayout.getTag()).adapter.startLoad();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	@SuppressLint("InflateParams")
	public void onSetuptActionBar(ActionBar actionBar) {
		// The title is set before super runs, in the same way as on the chat page.
		getActivity().setTitle(R.string.check_comment_page_title);
		super.onSetuptActionBar(actionBar);
	}

	public void setCourseInfo(JSONObject courseInfo) {
		this.mCourseInfo = courseInfo;
		// Calling this again rebuilds all three adapters and resets the selection to the good
		// button.
		updateContent();
	}
}
