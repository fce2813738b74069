/*
 * Keeps an ordered list of discount items without duplicates and shows each item in a ListView row
 * built from DiscountView. Every mutator changes the list and then notifies the adapter. The
 * adapter exists only after the views are bound, but it reads the same list, so earlier changes
 * still appear once it is attached. Duplicates are judged by DiscountItem.equals. The view also
 * finds the first coupon and sums discount prices for items created by 0 or 1.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.DiscountItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_discount_items_list_view)
public class DiscountItemsListView extends FrameLayout {
    
    @ViewById
    ListView listView;

    /**
     * Backing list shared with the adapter. contains, remove and containsAll all rely on
     * DiscountItem.equals.
     */
    final List<DiscountItem> discountItemList = new ArrayList<DiscountItem>();

    DiscountListViewAdapter adapter;

    /**
     * Runs once listView is bound and creates the adapter; until then notifyDataSetChanged does
     * nothing.
     */
    @AfterViews
    protected void updateContent() {

        if (listView != null) {

            adapter = new DiscountListViewAdapter();
            listView.setAdapter(adapter);
        }
    }

    public DiscountItemsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DiscountItemsListView(Context context) {
        this(context, null);
    }

    public DiscountItemsListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public boolean hasAdded(DiscountItem discountItem) {
        return discountItemList.contains(discountItem);
    }

    public boolean hasAdded(Collection<DiscountItem> discountItems) {
        return discountItemList.containsAll(discountItems);
    }

    /**
     * Null and already present items are ignored, and the adapter is notified only when something
     * was actually added.
     */
    public void addDiscountItem(DiscountItem discountItem) {
        if (discountItem != null) {
            if (!discountItemList.contains(discountItem)) {
                discountItemList.add(discountItem);
                notifyDataSetChanged();
            }
        }
    }

    public void addDiscountItems(Collection<DiscountItem> discountItems) {
        if (discountItems != null) {
            // Only the items that are missing are added.
            if (!discountItemList.containsAll(discountItems)) {
                for (DiscountItem item : discountItems) {
                    if (!discountItemList.contains(item)) {
                        discountItemList.add(item);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    public void removeDiscountItem(DiscountItem discountItem) {
        if (discountItem != null) {
            if (discountItemList.contains(discountItem)) {
                discountItemList.remove(discountItem);
                notifyDataSetChanged();
            }
        }
    }

    public void removeDiscountItems(Collection<DiscountItem> discountItems) {
        if (discountItems != null) {
        	// All or nothing: with list [A, B], removing [B, C] leaves the list unchanged because
        	// C is missing.
        	if (discountItemList.containsAll(discountItems)) {
        		discountItemList.removeAll(discountItems);
                notifyDataSetChanged();
        	}	
        }
    }

    /**
     * Notifies even when the list was already empty.
     */
    public void clearAllDiscountItems() {
    	discountItemList.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the first coupon in list order, or null when there is none.
     */
    public DiscountItem getACouponDiscountItem() {
    	DiscountItem couponItem = null;
    	for (DiscountItem item : discountItemList) {
    		if (item.isCoupon()) {
    			couponItem = item;
    			break;
    		}
    	}
    	return couponItem;
    }
    
    /**
     * Only items whose getCreateBy is 0 or 1 are counted. Items (0, 5.0), (1, 3.0) and (2, 4.0)
     * give 8.0, and an empty list gives 0.0.
     */
    public Double getTotalDiscountPrice() {
    	Double totalPrice = 0.0D;
    	for (DiscountItem item : discountItemList) {
    		if (item.getCreateBy() == 1 || item.getCreateBy() == 0) {
    			totalPrice += item.getDiscountPrice();
    		}	
    	}
    	return totalPrice;
    }
    
    protected void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    private final class DiscountListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return discountItemList == null ? 0 : discountItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return discountItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DiscountView discountView = null;
            // A recycled row is reused only if it is a DiscountView; otherwise a new row is built
            // and inflated.
            if (convertView != null && convertView instanceof DiscountView) {
            	discountView = (DiscountView) convertView;
            } else {
            	discountView = DiscountView_.build(getContext());
            }
            discountView.setDiscountItem((DiscountItem) getItem(position));
            return discountView;
        }
    }
}
