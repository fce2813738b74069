/*
 * Row that shows one sub-order JSON object as a lesson time range and a price prefixed by the rmb
 * string. setSubOrder stores the object and refreshes, and updateContent also runs after binding,
 * needing both the object and lessonTimeView. setNameString and setPriceString overwrite the two
 * texts directly, which lets a caller reuse the row as a summary line after setSubOrder.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.LessonTimeUtility;
import com.evlanix.net.JSONResultObject;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONObject;

@EViewGroup(R.layout.view_sub_order_item)
public class SubOrderInfoView extends FrameLayout {

    public SubOrderInfoView(Context context) {
        super(context);
    }

    public SubOrderInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubOrderInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @ViewById(R.id.lesson_time_text_view)
    TextView lessonTimeView;

    @ViewById(R.id.price_text_view)
    TextView priceTextView;

    @StringRes(R.string.rmb)
    String rmb;
    /**
     * Null until setSubOrder is called; while it is null, updateContent leaves both texts
     * unchanged.
     */
    JSONObject subOrder = null;

    @AfterViews
    protected void updateContent() {
        if (subOrder != null && lessonTimeView != null) {
            setupLessonTimeView();
            setupLessonPriceTextView();
        }
    }

    private void setupLessonPriceTextView() {
        priceTextView.setText(getOrderPriceString());
    }

    private void setupLessonTimeView() {
        lessonTimeView.setText(getLessonTimeSpanString());
    }

    private String getOrderPriceString() {
        // Formats with two decimals in the default locale, so 100 becomes the rmb string followed
        // by 100.00; some locales print a decimal comma instead.
        return rmb + String.format(Locale.getDefault(), "%.2f", getShowPrice());
    }

    // Falls back to price minus the extra fee when no join price is set.
    private double getShowPrice() {
        double joinPrice = getJoinPrice();
        return (joinPrice >= 0)? joinPrice : (getPrice() - getExtFee());
    }

    private double getJoinPrice() {
        // The -1.0 default marks a missing join_price and sends getShowPrice to the fallback. For
        // example, price 120 and ext_fee 20 with no join_price show 100.00. A join_price of 0 is
        // used as it is.
        return JSONResultObject.getDoubleRecursive(subOrder, "join_price", -1.0);
    }

    private double getPrice() {
        return JSONResultObject.getDoubleRecursive(subOrder, "price", 0.0);
    }

    private double getExtFee() {
        return JSONResultObject.getDoubleRecursive(subOrder, "ext_fee", 0.0);
    }

    private String getLessonTimeSpanString() {
        // Range formatting is delegated to LessonTimeUtility, which receives the whole object.
        return LessonTimeUtility.formatLessonRange(subOrder);
    }

    public void setNameString(String nameString) {
        if (lessonTimeView != null) {
            lessonTimeView.setText(nameString);
        }
    }

    public void setPriceString(String priceString) {
        if (priceTextView != null) {
            priceTextView.setText(priceString);
        }
    }

    public void setSubOrder(JSONObject subOrder) {
        this.subOrder = subOrder;
        updateContent();
    }
}
