/*
 * Shows the user's lesson schedule in one refreshable list. The list is loaded when the view is
 * created and replaced by an empty view when it has no rows. While the page is on the page stack,
 * it receives attendance events from the default EventBus and writes the outcome into the row
 * whose index is held in the static currentSignInPosition. Pausing saves the list's scroll
 * position and cancels a pending clear of order notifications; resuming restores the position and
 * schedules that clear again three seconds later. Leaving through the back action clears
 * LessonScheduleModel's state.
 */
package com.evlanix.valtevo.gui.page.personalcenter;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.listview.ListViewPositionRecoder;
import com.evlanix.android.gui.listview.RefreshableListView;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.LessonScheduleListAdapter;
import com.evlanix.valtevo.adapter.loader.NotificationLoader;
import com.evlanix.valtevo.events.Events;
import com.evlanix.valtevo.model.LessonScheduleModel;
import com.evlanix.valtevo.model.beans.Notification;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LessonSchedulePage extends ActionBarPage {
    private LessonScheduleListAdapter adapter;

    private Handler mHandler;

    private RefreshableListView listView;
    private View viewEmpty;

    /**
     * onSignStateChanged reads this as the adapter index to update, so it must hold the right row
     * index before an attendance event is posted.
     */
    public static int currentSignInPosition;

    private ListViewPositionRecoder positionRecorder;

    /**
     * Kept in a field so onPause can cancel this exact instance with removeCallbacks.
     */
    private Runnable mClearEventRunnable = new Runnable() {

        @Override
        public void run() {
            NotificationLoader.sTheOne.clearEventByType(Notification.T_ORDER_PAID);
            NotificationLoader.sTheOne.clearEventByType(Notification.T_ORDER_SOLD);
            NotificationLoader.sTheOne.clearEventByType(Notification.T_LESSON_CANCELED_BY_BUYER);
        }
    };

    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lesson_schedule, container, false);
        listView = (RefreshableListView) view.findViewById(R.id.listView);
        viewEmpty = view.findViewById(R.id.viewEmpty);
        adapter = new LessonScheduleListAdapter(getActivity());
        listView.setEmptyView(viewEmpty);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs once per view creation, after onCreatePageView has set the adapter on the list.
        adapter.refresh(true);
    }

    @Override
    public void onAddedToStack() {
        super.onAddedToStack();

        // Registration follows stack membership, so events arrive even while the page is hidden
        // under another page. EventBus rejects a second register of the same subscriber, so add
        // and remove must alternate.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onRemoveFromStack() {
        super.onRemoveFromStack();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onGoPreviousPage() {
        LessonScheduleModel.clearState();
        return super.onGoPreviousPage();
    }

    /**
     * 设置ActionBar
     */
    @Override
    public void onSetuptActionBar(ActionBar actionBar) {
        getActivity().setTitle(R.string.my_lesson_schedule);

        super.onSetuptActionBar(actionBar);
    }

    @Override
    public void onPause() {
        // mHandler is null until the first resume has scheduled a clear.
        if (mHandler != null) {
            mHandler.removeCallbacks(mClearEventRunnable);
        }

        super.onPause();

        saveListViewPosition();
    }

    @Override
    public void onResumePage() {
        super.onResumePage();

        postClearEvent();
        restoreListViewPosition();
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where the adapter may be changed and
     * notified.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignStateChanged(Events.OnAttendanceFinishedEvent event) {
        adapter.setSignStatus(currentSignInPosition, event.isSucceed());
        adapter.notifyDataSetChanged();
    }

    private void saveListViewPosition() {
        // Replaced on every pause, so only the latest scroll state is restored.
        positionRecorder = ListViewPositionRecoder.parseListView(listView);
    }

    private void restoreListViewPosition() {
        if (positionRecorder != null) {
            positionRecorder.setupListView(listView);
        }
    }

    private void postClearEvent() {
        // A new Handler is made on each resume, bound to the calling thread's looper. Only the
        // latest one is kept, and that is the one onPause cancels through.
        mHandler = new Handler();
        mHandler.postDelayed(mClearEventRunnable, 3000);
    }
}
