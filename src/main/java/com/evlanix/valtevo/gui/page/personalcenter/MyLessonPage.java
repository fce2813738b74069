/*
 * Shows the user's lesson lists, chosen by account role. After view injection, updateContent gives
 * teachers and pending teachers three lazily created adapters (applied, applicating and suggestion
 * lessons), shows the create-lesson button and restores the saved scroll position. Other users get
 * only a freshly loaded suggestion list, and the two teacher lists and the button are hidden. The
 * adapters live in fields so they survive view recreation. They are set to null when an
 * OnMyLessonStatusChangedEvent arrives or when the screen turns landscape, so the next
 * updateContent builds and loads new ones. EventBus registration follows onAddedToStack and
 * onRemoveFromStack, which must come in pairs.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.evlanix.android.gui.ResizeableListView;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.MyLessonApplicatingListAdapter;
import com.evlanix.valtevo.adapter.MyLessonAppliedListAdapter;
import com.evlanix.valtevo.adapter.MyLessonSuggestionListAdapter;
import com.evlanix.valtevo.events.Events;
import com.evlanix.valtevo.gui.page.personalcenter.mylessons.CreateNewLessonListPage_;
import com.evlanix.valtevo.model.AccountRequest;
import com.evlanix.valtevo.view.CollapsibleContainer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@EFragment
public class MyLessonPage extends ActionBarPage {
    @ViewById
    ScrollView scrollView;
    @ViewById
    protected ResizeableListView myAppliedLessonListView;
    @ViewById
    Button createLessonButton;
    @ViewById
    protected ResizeableListView myApplicatingLlessonListView;
    @ViewById
    protected ResizeableListView myLessonSuggestionListView;

    private MyLessonAppliedListAdapter mMyLessonAppliedListAdapter;
    private MyLessonApplicatingListAdapter mMyLessonApplicatingListAdapter;
    private MyLessonSuggestionListAdapter mMyLessonSuggestionListAdapter;
    /**
     * Scroll Y captured in onPause; 0 means there is nothing to restore.
     */
    int lastTopPosition = 0;

    @Override
    @SuppressLint("InflateParams")
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_personal_my_lesson, null);
        return rootView;
    }

    @Override
    public void onAddedToStack() {
        // Paired with the unregister in onRemoveFromStack. A second registration without a removal
        // in between is rejected by EventBus.
        EventBus.getDefault().register(this);
        super.onAddedToStack();
    }

    @Override
    public void onRemoveFromStack() {
        EventBus.getDefault().unregister(this);
        super.onRemoveFromStack();
    }

    @Override
    public void onPause() {
        super.onPause();
        // If views were never created, the position is reset to 0, so no restore is attempted.
        lastTopPosition = scrollView == null ? 0 : scrollView.getScrollY();
    }

    @Override
    public void onSetuptActionBar(ActionBar actionBar) {
        getActivity().setTitle(R.string.my_lesson_page_title);
        super.onSetuptActionBar(actionBar);
    }

    @Subscribe
    public void onEventMainThread(Events.OnMyLessonStatusChangedEvent event) {
        // Type 0 drops the applied-lesson adapter and type 1 drops the applicating one; other
        // values are ignored. Only the field is cleared, and reloading waits for the next
        // updateContent.
        int changedType = event.getChangedType();
        if (changedType == 0) {
            mMyLessonAppliedListAdapter = null;
        } else if (changedType == 1) {
            mMyLessonApplicatingListAdapter = null;
        }
    }

    @AfterViews
    protected void updateContent() {
        // A null button means views are not injected yet, so nothing is set up.
        if (createLessonButton != null) {
            // Pending teachers get the same teacher layout as confirmed teachers.
            if (AccountRequest.isTeacher() || AccountRequest.isPendingTeacher()) {
                setupTeacherLessonsAdapters();
                showCreateLessonButton();
                // Only the teacher branch restores scroll, because lastTopPosition is used only
                // for this layout.
                restoreLastTopPostionIfNeed();
            } else {
                setupStudentSuggestionsAdapter();
                hideCreateLessonButton();
            }
        }
    }

    protected void restoreLastTopPostionIfNeed() {
        if (scrollView != null && lastTopPosition > 0) {
            // The 50 ms delay lets the lists lay out before scrolling; scrolling straight away
            // could be limited by content that is not yet measured.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, lastTopPosition);
                }
            }, 50);
        }
    }

    private void setupStudentSuggestionsAdapter() {
        if (myLessonSuggestionListView != null) {
            // Unlike the teacher path, a new adapter is created and loaded on every updateContent.
            mMyLessonSuggestionListAdapter = new MyLessonSuggestionListAdapter(getActivity());
            myLessonSuggestionListView.setAdapter(mMyLessonSuggestionListAdapter);
            mMyLessonSuggestionListAdapter.load(true);
        }
        if (myAppliedLessonListView != null) {
            myAppliedLessonListView.setVisibility(View.GONE);
        }
        if (myApplicatingLlessonListView != null) {
            myApplicatingLlessonListView.setVisibility(View.GONE);
        }
    }

    private void setupTeacherLessonsAdapters() {
        // Each adapter is created and loaded only when its field is null, so returning to the page
        // reuses data that is already loaded unless an event, a rotation or resetAllAdapters
        // cleared it.
        if (mMyLessonAppliedListAdapter == null) {
            mMyLessonAppliedListAdapter = new MyLessonAppliedListAdapter(getActivity());
            mMyLessonAppliedListAdapter.setInitOpened(0);
            mMyLessonAppliedListAdapter.load(true);
        }
        if (mMyLessonApplicatingListAdapter == null) {
            mMyLessonApplicatingListAdapter = new MyLessonApplicatingListAdapter(getActivity());
            mMyLessonApplicatingListAdapter.load(true);
        }
        if (mMyLessonSuggestionListAdapter == null) {
            mMyLessonSuggestionListAdapter = new MyLessonSuggestionListAdapter(getActivity());
            mMyLessonSuggestionListAdapter.load(true);
        }
        // Adapters are attached again even when reused, because a recreated view starts without
        // one.
        if (myAppliedLessonListView != null) {
            myAppliedLessonListView.setAdapter(mMyLessonAppliedListAdapter);
        }
        if (myApplicatingLlessonListView != null) {
            myApplicatingLlessonListView.setAdapter(mMyLessonApplicatingListAdapter);
        }
        if (myLessonSuggestionListView != null) {
            myLessonSuggestionListView.setAdapter(mMyLessonSuggestionListAdapter);
        }
    }

    private void showCreateLessonButton() {
        createLessonButton.setVisibility(View.VISIBLE);
    }

    private void hideCreateLessonButton() {
        createLessonButton.setVisibility(View.GONE);
    }

    @Override
    public boolean onGoPreviousPage() {
        CollapsibleContainer.clearAllKeys();
        return super.onGoPreviousPage();
    }

    @Override
    public void onResumePage() {
        super.onResumePage();
    }

    protected void resetAllAdapters() {
        // Clearing all three forces setupTeacherLessonsAdapters to create and load each one again
        // on its next run.
        mMyLessonAppliedListAdapter = null;
        mMyLessonApplicatingListAdapter = null;
        mMyLessonSuggestionListAdapter = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a switch to landscape clears the adapters; a switch back to portrait keeps whatever
        // was built.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resetAllAdapters();
        }
    }

    @Click(R.id.createLessonButton)
    protected void onCreateLessonButtonClicked() {
        doCreateNewLesson();
    }

    protected void doCreateNewLesson() {
        PageActivity.setPage(new CreateNewLessonListPage_(), true);
    }
}
