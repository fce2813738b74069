/*
 * Holds the items and their group descriptors side by side and answers the SectionIndexer queries
 * from the groups. Each group knows its first position and which positions it contains.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.evlanix.model.grouplist.TextGroupModel;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over items grouped by pinyin initial (see PinyinGroupFactory). The groups are the
 * sections of the SectionIndexer; subclasses build the rows.
 */
public abstract class PinyinListAdapter<T> extends BaseAdapter implements SectionIndexer {
    protected Context mContext;
    protected List<T> mList = new ArrayList<T>();
    protected List<TextGroupModel> mGroups = new ArrayList<TextGroupModel>();

    public PinyinListAdapter(Context context) {
        mContext = context;
    }

    /**
     * groups must describe list in its current order; null values give an empty list.
     */
    public void setList(List<T> list, List<TextGroupModel> groups) {
        // Neither list is copied and no change is notified here, so the caller calls
        // notifyDataSetChanged afterwards.
        mList = list == null ? new ArrayList<T>() : list;
        mGroups = groups == null ? new ArrayList<TextGroupModel>() : groups;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public Object[] getSections() {
        return mGroups.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (mGroups.isEmpty()) {
            return 0;
        }
        // Out-of-range indexes are clamped; e.g. section 30 with 26 groups returns the first
        // position of group 25.
        sectionIndex = Math.max(0, Math.min(sectionIndex, mGroups.size() - 1));
        return mGroups.get(sectionIndex).getFirstPosition();
    }

    @Override
    public int getSectionForPosition(int position) {
        // Linear search over the groups; a position in no group maps to section 0.
        for (int i = 0; i < mGroups.size(); i++) {
            if (mGroups.get(i).contains(position)) {
                return i;
            }
        }
        return 0;
    }
}
