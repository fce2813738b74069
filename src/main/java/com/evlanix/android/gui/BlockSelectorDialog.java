/*
 * onCreateView inflates mLayoutId and applies each SetInfo to the view found by its resource id
 * name. It then walks the whole view tree and gives every clickable view that has an id a listener
 * ending the modal with that id. SetInfo entries must be added before the dialog is created, since
 * they are read only there.
 */
package com.evlanix.android.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup built from the layout mLayoutId. Clicking any clickable view with an id (a button, for
 * instance) ends the modal, and doModal() returns that view's id. SetInfo entries fill views
 * found by their id name before the dialog shows.
 */
public class BlockSelectorDialog extends BlockPopupDialog {

    /**
     * Puts value (text, or a resource id) into the view whose id is named idName.
     */
    public static class SetInfo {
        public String mIdName;
        public Object mValue;
        public Class<?> mViewClass;

        public SetInfo(String idName, Object value, Class<?> viewClass) {
            mIdName = idName;
            mValue = value;
            mViewClass = viewClass;
        }
    }

    protected int mLayoutId = 0;
    protected View mRootView = null;
    protected final List<SetInfo> mSetInfos = new ArrayList<SetInfo>();

    public BlockSelectorDialog() {
        super();
    }

    public BlockSelectorDialog(int layoutId) {
        super();
        mLayoutId = layoutId;
    }

    public void addSetInfors(SetInfo info) {
        mSetInfos.add(info);
    }

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        mRootView = LayoutInflater.from(mParent).inflate(mLayoutId, null);
        for (SetInfo info : mSetInfos) {
            // getIdentifier returns 0 for an unknown name; an entry whose view is missing or is
            // not of mViewClass is skipped quietly.
            int id = mParent.getResources().getIdentifier(info.mIdName, "id", mParent.getPackageName());
            View v = id == 0 ? null : mRootView.findViewById(id);
            if (v == null || !info.mViewClass.isInstance(v)) {
                continue;
            }
            if (v instanceof TextView) {
                // For a TextView, an Integer is taken as a string resource id; any other value is
                // shown through toString, and null as empty text.
                if (info.mValue instanceof Integer) {
                    ((TextView) v).setText((Integer) info.mValue);
                } else {
                    ((TextView) v).setText(info.mValue == null ? "" : info.mValue.toString());
                }
            } else if (v instanceof ImageView && info.mValue instanceof Integer) {
                ((ImageView) v).setImageResource((Integer) info.mValue);
            }
        }
        setSelectorListeners(mRootView);
        return mRootView;
    }

    private void setSelectorListeners(View view) {
        // Clickability is checked before the listener is set, because setOnClickListener would
        // make any view clickable. Checkable views keep their own toggling, and AdapterView
        // rejects setOnClickListener with an exception, so both are left alone.
        if (view.getId() != View.NO_ID && view.isClickable() && !(view instanceof Checkable)
                && !(view instanceof AdapterView)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endModal(v.getId());
                }
            });
        }
        // The walk does not enter an AdapterView, whose rows are made by its adapter.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setSelectorListeners(group.getChildAt(i));
            }
        }
    }
}
