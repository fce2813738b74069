/*
 * Loads the adapter's data through DataCacheManager and exposes it as list rows. load builds the
 * request from createRequestInfo, optionally clears its cache entry, then starts an async call
 * whose listener passes a type-2 message to onLoaded, redraws the list and tells the optional
 * listener; every other message goes to WebTaskListener.sDefault.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.evlanix.android.gui.task.DataCacheManager;
import com.evlanix.android.gui.task.RequestInfo;
import com.evlanix.android.gui.task.TaskListener;
import com.evlanix.android.gui.task.WebTaskListener;

/**
 * Adapter whose whole content comes from one web call, described by createRequestInfo(). The
 * result is handed to onLoaded(Object), and rows come from getLoadedCount/getLoadedItem.
 */
public abstract class HttpBaseAapter extends BaseAdapter {

    public interface OnDataLoadedListener {
        void onDataLoaded();
    }

    protected Context mContext;

    /**
     * Whether the shared progress window is up while a load runs.
     */
    protected boolean showProgressbar = true;

    public HttpBaseAapter(Context context) {
        mContext = context;
    }

    public abstract RequestInfo createRequestInfo();

    /**
     * getCount and getItem delegate here, so these must reflect what onLoaded stored.
     */
    public abstract int getLoadedCount();

    public abstract Object getLoadedItem(int index);

    /**
     * Receives the call result (message type 2); the list is redrawn afterwards.
     */
    public abstract void onLoaded(Object data);

    public void load(boolean refresh) {
        load(refresh, null);
    }

    /**
     * refresh drops the cached result first, so the data comes from the server. Failures go to
     * the default web task handling.
     */
    public void load(boolean refresh, final OnDataLoadedListener listener) {
        RequestInfo ri = createRequestInfo();
        if (refresh) {
            // Cleared with the same loader, function name and params that the call below uses.
            DataCacheManager.sTheOne.clear(ri.mLoader, ri.mLoadFunName, ri.mParams);
        }
        DataCacheManager.sTheOne.ayncCall(ri.mLoader, ri.mLoadFunName, ri.mParams, new TaskListener() {
            @Override
            public Object onProcessTaskMessage(TaskMessage msg) {
                if (msg.getMessageType() == 2) {
                    onLoaded(msg.getMessage());
                    // onLoaded runs first, so getCount already sees the new data on redraw, and
                    // the listener is told after the redraw is requested.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onDataLoaded();
                    }
                    return null;
                }
                return WebTaskListener.sDefault.onProcessTaskMessage(msg);
            }
        }, -1, showProgressbar, true);
    }

    @Override
    public int getCount() {
        return getLoadedCount();
    }

    @Override
    public Object getItem(int position) {
        return getLoadedItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
