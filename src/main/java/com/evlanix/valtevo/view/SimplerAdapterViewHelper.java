/*
 * Owns a list of items and an anonymous BaseAdapter over it, leaving subclasses to bind listView
 * and build the item views in getView. A subclass must call updateAdapter after listView is set.
 * Only then does the list show mDatas and pass clicks to the registered listener, with the clicked
 * item looked up by position.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout holding one list view (listView, bound by the subclass) and a plain list of data shown
 * in it; subclasses only make the item views.
 */
public abstract class SimplerAdapterViewHelper<T> extends LinearLayout {

    public interface OnSimpleAdaterViewItemClickedListener<T> {
        void onSimpleAdaterViewItemClicked(AbsListView parent, View view, T data, int position);
    }

    protected AbsListView listView;

    /**
     * The adapter reads this list directly, so any change made outside addDatas must be followed
     * by notifyDataSetChanged on mAdapter.
     */
    protected final List<T> mDatas = new ArrayList<T>();

    protected OnSimpleAdaterViewItemClickedListener<T> mOnItemClickedListener;

    protected final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public T getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids shift when items are inserted before it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Delegates to the subclass's getView, which receives convertView for reuse.
            return SimplerAdapterViewHelper.this.getView(position, convertView, parent);
        }
    };

    public SimplerAdapterViewHelper(Context context) {
        super(context);
    }

    public SimplerAdapterViewHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimplerAdapterViewHelper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract View getView(int position, View convertView, ViewGroup parent);

    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for positions outside 0 to size minus 1.
        return mDatas.get(position);
    }

    /** Appends the data, if any, and refreshes the list. */
    public void addDatas(List<T> datas) {
        if (datas != null) {
            mDatas.addAll(datas);
        }
        // Notifies even for null or empty data, which only redraws the list.
        mAdapter.notifyDataSetChanged();
    }

    public void setOnSimpleAdaterViewItemClickedListener(OnSimpleAdaterViewItemClickedListener<T> listener) {
        mOnItemClickedListener = listener;
    }

    /** Attaches the adapter and click handling once listView is bound. */
    protected void updateAdapter() {
        // Does nothing before listView is bound, so a call made too early leaves the adapter
        // unattached until updateAdapter is called again.
        if (listView == null)
            return;
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is read at click time, so it may be set either before or after
                // updateAdapter.
                if (mOnItemClickedListener != null) {
                    mOnItemClickedListener.onSimpleAdaterViewItemClicked(listView, view, getItem(position), position);
                }
            }
        });
    }
}
