/*
 * Lists the history notes for one lesson and buyer in a refreshable list and opens a note details
 * page on tap. The caller supplies the ids through setLessonId and the title through setPageTitle.
 * The list adapter is built only once a lesson id of 0 or more is set and the list view is bound,
 * whichever comes last.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.evlanix.android.gui.listview.RefreshableListView;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.HistoryNoteListAdapter;
import com.evlanix.valtevo.model.beans.note.TeacherNoteInfo;
import com.evlanix.valtevo.view.HistoryNoteListItemView;
import com.evlanix.valtevo.view.NoteListItemView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class HistoryNotePage extends ActionBarPage implements
		AdapterView.OnItemClickListener {

	@ViewById
	RefreshableListView historyNoteListView;
	@ViewById
	LinearLayout noHistoryNoteLayout;
	
	/**
	 * Used as the action bar title; null unless setPageTitle was called before the action bar is
	 * set up.
	 */
	private String pageTitle;

	/**
	 * -1 marks that no lesson has been chosen yet, which keeps updateContent from loading.
	 */
	private int lessonId = -1;
	private int buyerId = -1;
	
	HistoryNoteListAdapter historyNoteListAdapter;

	@Override
	@SuppressLint("InflateParams")
	public View onCreatePageView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_history_note, null);
	}

	@Override
	@SuppressLint("InflateParams")
	public void onSetuptActionBar(ActionBar actionBar) {
		getActivity().setTitle(this.getPageTitle());
		super.onSetuptActionBar(actionBar);
	}

	@AfterViews
	protected void updateContent() {
		if (this.lessonId >= 0 && this.historyNoteListView != null) {
			this.updateAdapter();
		}
	}

	/**
	 * Creates the adapter once, with the ids current at that moment, and reuses it afterwards; it
	 * then requests a refresh and shows the empty layout when the list has no rows.
	 */
	private void updateAdapter() {
		if (this.historyNoteListAdapter == null) {
			this.historyNoteListAdapter = new HistoryNoteListAdapter(
					this.getActivity(), lessonId, buyerId);
		}
		this.historyNoteListView.setAdapter(historyNoteListAdapter);
		this.historyNoteListAdapter.onRefreshOrMore(this.historyNoteListView,
				true);
		this.historyNoteListView.setOnItemClickListener(this);
		this.historyNoteListView.setEmptyView(this.noHistoryNoteLayout);
	}

	public void setLessonId(int id, int buyerId) {
		this.lessonId = id;
		this.buyerId = buyerId;
		this.updateContent();
	}

	@Override
	public void onItemClick(AdapterView<?> pPause, View pView, int position,
			long id) {
		// Teacher or student note rows open the matching details page, while history rows always
		// open the teacher details page; each passes a TeacherNoteInfo parsed from the row's JSON
		// text.
		if(pView instanceof NoteListItemView) {
			NoteListItemView noteListItemView = (NoteListItemView) pView;
			TeacherNoteInfo info = TeacherNoteInfo.parse(noteListItemView.getNoteJsonObject().toString());
			if(noteListItemView.isTeacherNote()) {
				TeacherNoteDetailsPage2 page = new TeacherNoteDetailsPage2_();
				page.setNoteInfo(info);
				PageActivity.setPage(page, true);
			} else {
				StudentNoteDetailsPage2 page = new StudentNoteDetailsPage2_();
				page.setNoteInfo(info);
				PageActivity.setPage(page, true);
			}
		} else if(pView instanceof HistoryNoteListItemView) {
			HistoryNoteListItemView historyNoteListItemView = (HistoryNoteListItemView) pView;
			TeacherNoteDetailsPage2 page = new TeacherNoteDetailsPage2_();
			TeacherNoteInfo info = TeacherNoteInfo.parse(historyNoteListItemView.getHistoryNoteInfoJsonObject().toString());
			page.setNoteInfo(info);
			PageActivity.setPage(page, true);
		}
	}

	public void setPageTitle(String title) {
		this.pageTitle = title;
	}
	
	public String getPageTitle() {
		return this.pageTitle;
	}

}
