/*
 * Small replacement for android-spinnerwheel (antistatic.spinnerwheel), a wheel picker library
 * that no registry here serves.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose items are inflated from a layout (or are plain TextViews) and show the text of
 * getItemText in the item's text view.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    /** Item resource meaning "a plain TextView made in code". */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
    protected static final int NO_RESOURCE = 0;
    public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
    public static final int DEFAULT_TEXT_SIZE = 24;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    private Typeface textTypeface;
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context) {
        this(context, TEXT_VIEW_ITEM_RESOURCE);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this(context, itemResource, NO_RESOURCE);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        itemResourceId = itemResource;
        itemTextResourceId = itemTextResource;
        inflater = LayoutInflater.from(context);
    }

    /** The text shown by item index. */
    protected abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public void setTextTypeface(Typeface typeface) {
        this.textTypeface = typeface;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = getView(itemResourceId, parent);
        }
        if (convertView == null) {
            return null;
        }
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            configureTextView(textView);
        }
        return convertView;
    }

    /** Styles an item's text view; plain TextView items also get the default colour and size. */
    protected void configureTextView(TextView view) {
        if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
            view.setTextColor(DEFAULT_TEXT_COLOR);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(DEFAULT_TEXT_SIZE);
            view.setLines(1);
        }
        if (textTypeface != null) {
            view.setTypeface(textTypeface);
        } else {
            view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        }
    }

    private TextView getTextView(View view, int textResource) {
        View text = null;
        if (textResource == NO_RESOURCE && view instanceof TextView) {
            text = view;
        } else if (textResource != NO_RESOURCE) {
            text = view.findViewById(textResource);
        }
        if (text != null && !(text instanceof TextView)) {
            throw new IllegalStateException("AbstractWheelTextAdapter requires the resource ID to be a TextView");
        }
        return (TextView) text;
    }

    private View getView(int resource, ViewGroup parent) {
        switch (resource) {
            case NO_RESOURCE:
                return null;
            case TEXT_VIEW_ITEM_RESOURCE:
                return new TextView(context);
            default:
                return inflater.inflate(resource, parent, false);
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    /** Tells the wheels showing this adapter that its data changed, so they rebuild their items. */
    public void notifyDataChangedEvent() {
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
            observer.onChanged();
        }
    }

    /** Tells the wheels that the data is no longer valid, so they drop their cached items. */
    public void notifyDataInvalidatedEvent() {
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
            observer.onInvalidated();
        }
    }
}
