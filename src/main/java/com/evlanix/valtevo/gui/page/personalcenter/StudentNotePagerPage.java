/*
 * Pages sideways through a course's teacher notes in a ViewPager, starting from a list the caller
 * preloads and a start index. Selecting the last page requests the next batch, using the adapter's
 * current count as the offset, until an empty reply marks the end. Replies arrive in
 * onLoadNextCompleted, which appends the parsed notes to the adapter. On each resume a one-time
 * swipe guide popup is shown, tracked by a stored preference flag. The setters must run before the
 * view is created, since onCreatePageView reads the preloaded list and the start index.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.TaskManager;
import com.evlanix.android.gui.task.WebTaskListener;
import com.evlanix.android.preference.PreferenceUtil;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.NotePagerAdapter;
import com.evlanix.valtevo.model.GrowthRequest;
import com.evlanix.valtevo.model.beans.note.TeacherNoteInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class StudentNotePagerPage extends ActionBarPage implements ViewPager.OnPageChangeListener {
    private static final String KEY_SHOULD_SHOU_GUIDE = "StudentNotePagerPage_KEY_SHOULD_SHOU_GUIDE";
    /**
     * Page size for each request; e.g. with 20 notes shown, reaching page 19 asks for notes from
     * offset 20, count 20.
     */
    private static final int EACH_LOAD_COUNT = 20;

    private ViewPager viewPager;
    private NotePagerAdapter adapter;
    private String title;
    private int courseTemplateID;
    private int startNoteIndex;

    /**
     * Set once a load returns nothing, after which reaching the last page no longer starts
     * requests.
     */
    private boolean noMoreNext;

    private List<TeacherNoteInfo> preLoadedNoteList;

    @Override
    @SuppressLint("InflateParams")
    public void onSetuptActionBar(ActionBar actionBar) {
        getActivity().setTitle(title);
        super.onSetuptActionBar(actionBar);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_note_pager, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        adapter = new NotePagerAdapter(getActivity());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        adapter.addToLast(preLoadedNoteList);

        // An index outside 0 to count-1 is ignored, and the pager stays on its first page.
        if (startNoteIndex >= 0 && startNoteIndex < adapter.getCount()) {
            viewPager.setCurrentItem(startNoteIndex);
        }

        return view;
    }

    @Override
    public void onResumePage() {
        super.onResumePage();

        showGuide();
    }

    @Override
    public void onDestroyView() {
        // Detaches this page so the pager stops calling it after the view is gone.
        viewPager.removeOnPageChangeListener(this);

        super.onDestroyView();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Fires only when the last loaded page is selected, so each batch is fetched as the user
        // reaches the end of the previous one.
        if (!noMoreNext && position == adapter.getCount() - 1) {
            loadNext();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCourseTemplateID(int courseTemplateID) {
        this.courseTemplateID = courseTemplateID;
    }

    public void setStartNoteIndex(int startNoteIndex) {
        this.startNoteIndex = startNoteIndex;
    }

    public void setPreLoadedNoteList(List<TeacherNoteInfo> preLoadedNoteList) {
        this.preLoadedNoteList = preLoadedNoteList;
    }

    private void loadNext() {
        TaskManager.sTheOne.startUiSafeTask(
                GrowthRequest.class,
                "getNoteByCourseID",
                new Object[]{courseTemplateID, adapter.getCount(), EACH_LOAD_COUNT},
                this,
                "onLoadNextCompleted",
                true);
    }

    /**
     * Named by a string in loadNext, so its name and public signature must match that string.
     */
    public Object onLoadNextCompleted(TaskListener.TaskMessage taskMessage) {
        if (taskMessage.getMessageType() == 2) {
            JSONArray jsonArray = (JSONArray) taskMessage.getMessage();
            if (jsonArray != null && jsonArray.length() > 0) {
                List<TeacherNoteInfo> noteList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // A note that fails to parse is skipped, and the rest of the batch is
                        // still appended.
                        noteList.add(TeacherNoteInfo.parse(jsonArray.getJSONObject(i).toString()));
                    }
                    catch(Exception e) {}
                }
                adapter.addToLast(noteList);
            }
            else {
                // A null or empty array ends paging; a batch made only of unparsable items does
                // not, since it is non-empty.
                noMoreNext = true;
            }
        }
        // Every message, of any type, is also passed to the default web listener, whose result is
        // returned.
        return WebTaskListener.sDefault.onProcessTaskMessage(taskMessage);
    }

    private void showGuide() {
        // A stored value of 0, the default when the key is unset, means the guide has not been
        // shown yet.
        boolean shouldShowGuide = PreferenceUtil.getLongByKey(KEY_SHOULD_SHOU_GUIDE, 0) == 0;

        if (shouldShowGuide) {
            View viewContent = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_student_note_swipe_guide, null);
            final PopupWindow window = new PopupWindow(viewContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            window.setTouchable(true);
            window.setOutsideTouchable(true);
            // Tapping anywhere on the full-screen overlay closes it.
            viewContent.setOnClickListener((view) -> window.dismiss());
            window.showAtLocation(getView(), Gravity.TOP, 0, 0);

            // Stored right after showing, so later resumes skip the guide.
            PreferenceUtil.putLong(KEY_SHOULD_SHOU_GUIDE, 1);
        }
    }
}
