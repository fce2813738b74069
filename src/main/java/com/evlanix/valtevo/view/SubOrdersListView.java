/*
 * List of sub-order JSON objects shown through a ListView: one SubOrderInfoView per sub-order,
 * plus one summary row when the sub-orders carry extra fees. The add and remove methods edit
 * subOriderList and notify the adapter. The adapter reads that list and the fee total on every
 * call, so it keeps no copy. The adapter is created in updateContent after binding; changes made
 * before that only update the list, which the adapter shows once it is attached.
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
import com.evlanix.net.JSONResultObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONObject;

@EViewGroup(R.layout.view_suborders_list_view)
public class SubOrdersListView extends FrameLayout {

    @ViewById
    ListView listView;

    @StringRes(R.string.rmb)
    String rmb;

    public SubOrdersListView(Context context) {
        this(context, null);
    }

    public SubOrdersListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubOrdersListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    protected void updateContent(){
        if (listView != null) {
            adapter = new SubOrderListViewAdapter();
            listView.setAdapter(adapter);
        }
    }

    protected void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Backing list that the adapter reads live; the add methods skip objects already contained.
     */
    final List<JSONObject> subOriderList = new ArrayList<>();
    SubOrderListViewAdapter adapter;

    public void addSubOrder(JSONObject subOrder) {
        if (subOrder != null && !subOriderList.contains(subOrder)) {
            subOriderList.add(subOrder);
            notifyDataSetChanged();
        }
    }

    public void addSubOrders(Collection<JSONObject> subOrders) {
        // When every object is already present, nothing is added and no refresh is sent. Otherwise
        // only the new ones are appended, in the collection's iteration order.
        if (subOrders != null && !subOriderList.containsAll(subOrders)) {
            for (JSONObject subOrder : subOrders) {
                if (!subOriderList.contains(subOrder)) {
                    subOriderList.add(subOrder);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void removeSubOrder(JSONObject subOrder) {
        if (subOrder != null && subOriderList.contains(subOrder)) {
            subOriderList.remove(subOrder);
            notifyDataSetChanged();
        }
    }

    public void removeSubOrders(Collection<JSONObject> subOrders) {
        // Removes only when every given object is present; if any is missing, the list is left as
        // it was.
        if (subOrders != null && subOriderList.containsAll(subOrders)) {
            subOriderList.removeAll(subOrders);
            notifyDataSetChanged();
        }
    }

    public void clearAllSubOrders() {
        subOriderList.clear();
        notifyDataSetChanged();
    }

    class SubOrderListViewAdapter extends BaseAdapter {

        // One extra row holds the total extra fee, if any.
        @Override
        public int getCount() {
            int infoCount = subOriderList.size();
            if (hasExtFeeInfo()) ++ infoCount;
            return infoCount;
        }

        @Override
        public Object getItem(int position) {
            // For the summary row the position equals the list size, so the modulo wraps to the
            // first sub-order, and getView then overwrites its texts. The list cannot be empty
            // here, because the summary row exists only when the fee total is positive.
            return subOriderList.get(position % subOriderList.size());
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubOrderInfoView subOrderInfoView = null;
            // A recycled row is reused when it is a SubOrderInfoView; otherwise a new bound one is
            // made with build.
            if (convertView != null && convertView instanceof SubOrderInfoView) {
                subOrderInfoView = (SubOrderInfoView) convertView;
            } else {
                subOrderInfoView = SubOrderInfoView_.build(getContext());
            }
            subOrderInfoView.setSubOrder((JSONObject)getItem(position));
            // On the last row, when fees exist, the time text is replaced with a fixed label and
            // the price with the summed fee. For example, ext_fee values of 10 and 15 on two
            // sub-orders give three rows, and the last one shows rmb plus 25.00.
            if (position == getCount() -1 && hasExtFeeInfo()) {
                subOrderInfoView.setNameString("\u4ea4\u901a\u8d39");
                subOrderInfoView.setPriceString(getExtFeePriceString());
            }
            return subOrderInfoView;
        }
    }

    /**
     * A missing ext_fee counts as 0. The total is recomputed on each call, so getCount and getView
     * see the current list.
     */
    protected double getTotalExtFee(){
        double totalExtFee = 0;
        for(JSONObject subOrder : subOriderList) {
            totalExtFee += JSONResultObject.getDoubleRecursive(subOrder, "ext_fee", 0.0);
        }
        return totalExtFee;
    }

    protected boolean hasExtFeeInfo(){
        return getTotalExtFee() > 0.0;
    }

    protected String getExtFeePriceString() {
        StringBuilder priceBuilder = new StringBuilder(rmb);
        priceBuilder.append(String.format("%.2f", getTotalExtFee()));
        return priceBuilder.toString();
    }
}
