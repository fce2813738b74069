/*
 * Shows a paged list of reviews for one course, loaded by a CommentPageLoader configured with a
 * level option. It answers the pull-to-refresh and load-more calls of RefreshableListView. It
 * keeps a loading flag that is raised when a request starts and lowered by onLoaded or onFailed.
 * Each row reads the raw JSON page that contains its position and looks up the review and its
 * buyer there. Rows are then styled by their place in the list.
 */
package com.evlanix.valtevo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evlanix.android.gui.listview.RefreshableListView;
import com.evlanix.android.gui.task.PageLoaderListener;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.loader.CommentPageLoader;
import com.evlanix.valtevo.view.CommentViewItem;
import com.evlanix.valtevo.view.CommentViewItem_;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListViewAdapter extends BaseAdapter implements RefreshableListView.RefreshableListViewListener, PageLoaderListener {
	
	private Context mContext;
	/**
	 * True from the start of a load until onLoaded or onFailed. onQueryFinished reports its
	 * inverse to the list view.
	 */
	private boolean mIsLoading = false;
	private CommentPageLoader mCommentPageLoader;
	private OnCommentListViewLoaderListener mOnCommentListViewLoaderListener;
	
	public CommentListViewAdapter(Context context, int course_id, int level) {
		super();
		mContext = context;
		mCommentPageLoader = new CommentPageLoader(course_id);
		mCommentPageLoader.setOption(level);
	}
	
	public void startLoad() {
		// Makes the same loadPage(this, -1) call as a refresh, so the first load and a refresh
		// behave alike.
		mCommentPageLoader.loadPage(this, -1);
		mIsLoading = true;
	}
	
	@Override
	public int getCount() {
		int ret = mCommentPageLoader.getLoadedCount();
		
		return ret;
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewItem itemView = null;
		if ((convertView != null) && (convertView instanceof CommentViewItem)) {
			itemView = (CommentViewItem) convertView;
		} else {
			itemView = CommentViewItem_.build(mContext);
		}
		// Finds the loaded page JSON that holds this overall position, and then the offset inside
		// that page.
		Object ret = mCommentPageLoader.getIndexHitLoadedPage(position);
		
		if (ret != null) {
			try {
				int pos = mCommentPageLoader.getIndexInPage(position);
				// Each page carries a "reviews" array and a "buyers" array. The buyer is the entry
				// whose "id" string equals the review's "buyer_id" string.
				JSONObject itemJsonObject = ((JSONObject) ret).optJSONArray("reviews").optJSONObject(pos);
				JSONArray userInfoJsonArray = ((JSONObject) ret).optJSONArray("buyers");
				JSONObject userInfoJSONObject = searchJSONObjectFromJSONArrayByKey(userInfoJsonArray, "id", itemJsonObject.optString("buyer_id"));
				itemView.setCommentInfoJsonObject(itemJsonObject, userInfoJSONObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The first row of several is rounded top-left and shows a separator. A single row is
		// fully rounded without one. The last row is rounded bottom-right without a separator, and
		// middle rows are plain white. With 3 rows, row 1 is a middle row.
		if (position == 0) {
			if (getCount() > 1) {
				itemView.setBackgroundResource(R.drawable.white_top_left_round_rect);
				itemView.showSeperator();
			} else {
				itemView.setBackgroundResource(R.drawable.white_round_rect);
				itemView.hideSeperator();
			}
		} else if (position == getCount() - 1) {
			itemView.setBackgroundResource(R.drawable.white_bottom_right_round_rect);
			itemView.hideSeperator();
		} else {
			itemView.setBackgroundColor(Color.WHITE);
			itemView.showSeperator();
		}
		return itemView;
	}
	
	private JSONObject searchJSONObjectFromJSONArrayByKey(JSONArray target, String optName, String key) {
		JSONObject ret = null;
		// Returns the first match, or null when none matches. Values are compared as strings via
		// optString, so numeric and string ids compare equal.
		for (int i = 0; i < target.length(); i++) {
			JSONObject jsonObject = target.optJSONObject(i);
			if (jsonObject.optString(optName).equals(key)) {
				ret = jsonObject;
				break;
			}
		}
		return ret;
	}

	@Override
	public void onLoaded(int newLoadedCount) {
		mIsLoading = false;
		// The list is refreshed before the outside listener is told, so it sees the new count.
		notifyDataSetChanged();
		if (mOnCommentListViewLoaderListener != null) {
			mOnCommentListViewLoaderListener.onCommentListViewLoaded(this);
		}
	}

	@Override
	public void onFailed() {
		mIsLoading = false;
	}

	@Override
	public boolean onRefreshOrMore(RefreshableListView lisView, boolean isRefresh) {
		if (isRefresh) {
			mCommentPageLoader.loadPage(this, -1);
		} else {
			mCommentPageLoader.loadNextPage(this);
		}
		mIsLoading = true;
		// Both branches return false; completion is reported through onQueryFinished instead.
		return false;
	}

	@Override
	public boolean onQueryFinished(boolean isRefresh) {
		return !mIsLoading;
	}
	
	public void setOnCommentListViewLoaderListener(OnCommentListViewLoaderListener value) {
		this.mOnCommentListViewLoaderListener = value;
	}
	
	/**
	 * Lets a screen react each time a page of reviews has loaded, for example to resize around the
	 * list.
	 */
	public interface OnCommentListViewLoaderListener {
		void onCommentListViewLoaded(CommentListViewAdapter adapter);
	}

}
