/*
 * Growth center page built by hand: onCreatePageView inflates the list, adds the course header as
 * a non-selectable header and attaches the note adapter. The header reports the chosen course
 * through onCourseChange, which stores it in currentCourse, points the adapter at its
 * course_template_id and reloads the notes. onItemClick then uses that same currentCourse and the
 * adapter's loaded items to open StudentNotePagerPage at the tapped note.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evlanix.android.gui.listview.RefreshableListView;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.NoteListAdapter;
import com.evlanix.valtevo.model.beans.note.TeacherNoteInfo;
import com.evlanix.valtevo.view.StudentGrowthCenterHeaderView;
import com.evlanix.valtevo.view.StudentGrowthCenterHeaderView_;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Student growth center: a header to pick a course and see its stages, and below it the teacher
 * notes of that course. Tapping a note opens the swipeable note pager at that note.
 * The views are looked up by hand, because the page is opened as a plain new StudentGrowthCenter().
 */
public class StudentGrowthCenter extends ActionBarPage implements AdapterView.OnItemClickListener,
        StudentGrowthCenterHeaderView.OnCourseUpdateListener {

    private RefreshableListView listView;
    private StudentGrowthCenterHeaderView headerView;
    private NoteListAdapter adapter;
    /**
     * The course JSON last reported by the header; it is null until then, and taps are ignored
     * while it is null.
     */
    private JSONObject currentCourse;

    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against container without attaching, so the root keeps its layout params.
        View view = inflater.inflate(R.layout.fragment_student_growth_center, container, false);
        listView = (RefreshableListView) view.findViewById(R.id.listView);

        headerView = StudentGrowthCenterHeaderView_.build(getActivity());
        headerView.setOnCourseChangeListener(this);
        // isSelectable false keeps the header from acting as a clickable list item, and it is
        // added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView, null, false);

        adapter = new NoteListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onSetuptActionBar(ActionBar actionBar) {
        getActivity().setTitle(R.string.personal_center_growthe_center_title);
        super.onSetuptActionBar(actionBar);
    }

    @Override
    public void onPause() {
        // The header reloads its courses when shown again; it then reopens the course shown now.
        if (headerView != null) {
            headerView.setCurrentItem(headerView.getCurrentItem());
        }
        super.onPause();
    }

    @Override
    public void onCourseChange(JSONObject courseObject) {
        currentCourse = courseObject;
        // A null course (no course at all) leaves the list as it is.
        if (courseObject != null) {
            adapter.setCourseID(courseObject.optInt("course_template_id"));
            // Switching course reloads the list for the new course id.
            adapter.onRefreshOrMore(listView, true);
        }
    }

    @Override
    public void onCourseLoad(JSONArray courseArray) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's own headers (pull-to-refresh and the course header) come before the notes.
        int index = position - listView.getHeaderViewsCount();
        // For example, with two headers a tap at position 3 gives index 1, the second note; taps
        // past the notes, such as on a footer, fall outside 0..getCount()-1 and are dropped.
        if (currentCourse == null || index < 0 || index >= adapter.getCount()) {
            return;
        }

        // The notes loaded so far are handed over; the pager loads further ones itself.
        List<TeacherNoteInfo> notes = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object note = adapter.getItem(i);
            if (note != null) {
                try {
                    // Each item is turned back into a note from its toString text.
                    notes.add(TeacherNoteInfo.parse(note.toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        StudentNotePagerPage page = new StudentNotePagerPage();
        // The title and course id come from the same currentCourse JSON whose id the adapter is
        // using.
        page.setTitle(currentCourse.optString("name"));
        page.setCourseTemplateID(currentCourse.optInt("course_template_id"));
        page.setPreLoadedNoteList(notes);
        page.setStartNoteIndex(index);
        PageActivity.setPage(page, true);
    }
}
