/*
 * Lists the lessons available to join, using JoinLessonListAdapter with an empty-state view. When
 * the list is still empty on resume, rows load after a 400 ms delay behind a progress window, with
 * the current location as the selected site. Otherwise the scroll position saved in onPause is put
 * back, and the recorder field carries that position from pause to resume.
 */
package com.evlanix.valtevo.gui.page.joinlesson;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.evlanix.android.gui.listview.ListViewPositionRecoder;
import com.evlanix.android.gui.map.Utility;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.utils.ProgressWindowHelper;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.adapter.joinlesson.JoinLessonListAdapter;
import com.evlanix.valtevo.gui.page.CourseSearchPage;
import com.evlanix.valtevo.view.sites.SitesUtils;

public class JoinLessonListPage extends ActionBarPage {

    private ListView listView;
    private JoinLessonListAdapter adapter;
    private ListViewPositionRecoder recorder;

    @SuppressLint("InflateParams")
    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.join_lesson_list);
        View view = inflater.inflate(R.layout.fragment_join_lesson_list, null);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setEmptyView(view.findViewById(R.id.view_empty));
        adapter = new JoinLessonListAdapter(getActivity());
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause takes a new snapshot that replaces the previous one.
        saveListViewPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            if (adapter.getCount() == 0) {
                // The delay is 400 ms before the progress window appears and the refresh starts.
                ThreadUtility.postOnUiThreadDelayed(() -> {
                    ProgressWindowHelper.showProgressWindow(1000);
                    refreshList();
                }, 400L);
            } else {
                restoreListViewPosition();
            }
        }
        // This runs after the branch above as well, so a saved position is applied on every
        // resume, even before a delayed refresh has loaded any rows.
        restoreListViewPosition();
    }

    protected void refreshList() {
        if (adapter != null) {
            // Any failure in getting or converting the location is caught and printed. The refresh
            // below still runs, keeping whatever site the adapter already had.
            try {
                BDLocation curBdLocation = Utility.getLocatoin(0L);
                CourseSearchPage.CurGPSLocationPoiInfo sCurGPSLocationPoiInfo = new CourseSearchPage.CurGPSLocationPoiInfo(
                        SitesUtils.bdLocation2PoiInfo(curBdLocation));
                adapter.setSelectedSiteInformation(sCurGPSLocationPoiInfo
                        .getSiteInformation());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            adapter.onRefreshOrMore(null, true);
        }
    }

    private void saveListViewPosition() {
        recorder = ListViewPositionRecoder.parseListView(listView);
    }

    private void restoreListViewPosition() {
        // Nothing is restored before the first pause, because recorder is only set in
        // saveListViewPosition.
        if (recorder != null && listView != null) {
            recorder.setupListView(listView);
        }
    }
}
