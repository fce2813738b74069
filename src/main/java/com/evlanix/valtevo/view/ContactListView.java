/*
 * Keeps one static adapter for the most recent Context and binds it to every ContactListView built
 * with that Context, so those lists share the same contact data and selection. The static accessor
 * is synchronized, so two callers at once never create two adapters for one context.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.evlanix.valtevo.adapter.ContactListViewAdapter;

/**
 * The phone contact list, grouped by pinyin. All contact lists of one activity share one adapter,
 * so contacts are read from the phone once and the selection is seen by every list.
 */
public class ContactListView extends ListView {

    private static ContactListViewAdapter sAdapter;
    private static Context                sAdapterContext;

    /**
     * The shared adapter for the context; a new, empty one when the context changed.
     */
    public static synchronized ContactListViewAdapter getContactListViewAdapter(Context context) {
        // This is an identity check, so any other Context object replaces the slot. Lists that
        // were already bound keep the adapter they got.
        if (sAdapter == null || sAdapterContext != context) {
            sAdapter = new ContactListViewAdapter(context);
            sAdapterContext = context;
        }
        return sAdapter;
    }

    public ContactListView(Context context) {
        this(context, null);
    }

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(getContactListViewAdapter(context));
    }
}
