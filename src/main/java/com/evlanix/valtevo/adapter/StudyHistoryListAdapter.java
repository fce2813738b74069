/*
 * Shows one lesson's study history for one buyer. Pages come from a StudyHistoryPageLoader, and
 * each item is bound to a StudyHistoryListItemView as a StudyHistoryInfo.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.listview.RefreshableAdapter;
import com.evlanix.valtevo.adapter.loader.StudyHistoryPageLoader;
import com.evlanix.valtevo.model.beans.StudyHistoryInfo;
import com.evlanix.valtevo.view.StudyHistoryListItemView;
import com.evlanix.valtevo.view.StudyHistoryListItemView_;

public class StudyHistoryListAdapter extends RefreshableAdapter{
	
	private Context mContext;
	
	public StudyHistoryListAdapter(Context context, int lessonId, int buyerId) {
		// The lesson and buyer ids go only to the loader; the adapter keeps neither.
		super(new StudyHistoryPageLoader(lessonId, buyerId));
		mContext = context;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StudyHistoryListItemView itemView = null;
		if(convertView != null && convertView instanceof StudyHistoryListItemView){
			itemView = (StudyHistoryListItemView) convertView;
		}else{
			itemView = StudyHistoryListItemView_.build(mContext);
		}
		StudyHistoryInfo historyInfo = (StudyHistoryInfo)getItem(position);
		itemView.setStudyHistoryInfo(historyInfo);
		return itemView;
	}

	@Override
	public Object getItem(int position) {
		// The cast relies on the constructor having installed a StudyHistoryPageLoader.
		return ((StudyHistoryPageLoader)mPageLoader).getLoadedItem(position);
	}
}
