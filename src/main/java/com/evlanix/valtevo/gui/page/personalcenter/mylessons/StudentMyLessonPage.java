/*
 * Shows the student's lessons in a grid, loaded by the nested adapter through MyLessonRequest's
 * "loadSuggestionLessons" with no parameters. Each time the page resumes, the adapter is
 * reattached and reloaded. Tapping a cell reads the lesson id from that cell's JSON and opens
 * LessonSuggestionPage for it.
 */
package com.evlanix.valtevo.gui.page.personalcenter.mylessons;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.HttpBaseAapter;
import com.evlanix.valtevo.model.MyLessonRequest;
import com.evlanix.valtevo.view.ViewMyLessonCategoryItem;
import com.evlanix.valtevo.view.ViewMyLessonCategoryItem_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the student's lessons; tapping one opens the suggestion page for it.
 */

@EFragment
public class StudentMyLessonPage extends ActionBarPage {

    @ViewById
    GridView gridView;
    /**
     * Created on the first resume and reused afterwards.
     */
    private StudentLessonSuggestionGridViewAdapter adapter;

    @SuppressLint("InflateParams")
    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_student_personal_my_lesson, null);
    }

    @Override
    public void onSetuptActionBar(ActionBar actionBar) {
        getActivity().setTitle(R.string.my_lesson_suggestion_page_title);
        super.onSetuptActionBar(actionBar);
    }

    @Override
    public void onResumePage() {
        super.onResumePage();
        // Reloads on every resume, not only the first.
        updateContent();
    }

    protected void updateContent() {
        if (gridView != null) {
            setupStudentSuggestionsAdapter();
        }
    }

    private void setupStudentSuggestionsAdapter() {
        if (adapter == null) {
            adapter = new StudentLessonSuggestionGridViewAdapter(getActivity());
        }
        if (gridView != null) {
            // The adapter is attached before its load is started.
            gridView.setAdapter(adapter);
            adapter.load(true);
        }
    }

    private static class StudentLessonSuggestionGridViewAdapter extends HttpBaseAapter {

        /**
         * Holds only the latest load: onLoaded clears it first, so data that is not a JSON array
         * leaves the grid empty.
         */
        private List<JSONObject> suggestionLessons = new ArrayList<JSONObject>();


        public StudentLessonSuggestionGridViewAdapter(Context context) {
            super(context);
        }

        @Override
        public RequestInfo createRequestInfo() {
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.mLoader = MyLessonRequest.class;
            requestInfo.mLoadFunName = "loadSuggestionLessons";
            requestInfo.mParams = (Object[]) null;
            return requestInfo;
        }

        @Override
        public int getLoadedCount() {
            return suggestionLessons.size();
        }

        @Override
        public Object getLoadedItem(int index) {
            return suggestionLessons.get(index);
        }

        @Override
        public void onLoaded(Object data) {
            suggestionLessons.clear();
            if (data != null && data instanceof JSONArray) {
                final JSONArray result = (JSONArray) data;
                for (int i = 0; i < result.length(); i += 1) {
                    // optJSONObject gives null for entries that are not objects, so the list can
                    // hold nulls; the click handler checks for them.
                    suggestionLessons.add(result.optJSONObject(i));
                }
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewMyLessonCategoryItem view;
            // Reuses the recycled view only when it is already a lesson item view.
            if (convertView == null || !(convertView instanceof ViewMyLessonCategoryItem)) {
                view = ViewMyLessonCategoryItem_.build(mContext);
            } else {
                view = (ViewMyLessonCategoryItem) convertView;
            }
            view.setLessonJsonObject((JSONObject) getLoadedItem(position));
            // The handler reads the JSON back from the tapped view rather than from the position,
            // so a recycled cell opens the course it currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject courseJsonObject = ((ViewMyLessonCategoryItem) v).getLessonJsonObject();
                    if (courseJsonObject != null) {
                        // A missing id becomes -1, which LessonSuggestionPage refuses when the
                        // suggestion is submitted.
                        final int courseId = courseJsonObject.optInt("id", -1);
                        openSuggestionWindow(courseId);
                    }
                }
            });
            return view;
        }

        private void openSuggestionWindow(int courseId) {
            // Uses the generated subclass and passes the course id before showing the page.
            LessonSuggestionPage page = new LessonSuggestionPage_();
            page.setCoutseId(courseId);
            PageActivity.setPage(page, true);
        }
    }
}
