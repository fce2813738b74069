/*
 * Row view for one discount item. It shows a caption, or the promotion's own description, together
 * with the discount price in red, formatted through a format string. The row is hidden while no
 * item is set or before its views are bound. setDiscountItem refreshes the row immediately.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.DiscountItem;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;

@EViewGroup(R.layout.view_sub_order_item)
public class DiscountView extends FrameLayout {

    @ViewById(R.id.lesson_time_text_view)
    TextView infoTextView;

    @ViewById(R.id.price_text_view)
    TextView priceTextView;

    @StringRes(R.string.discount_info_caption)
    String discountInfoCaption;

    @StringRes(R.string.discount_price_format)
    String discountPriceFormaString;

    @ColorRes(R.color.red_color)
    int redColor;

    DiscountItem discountItem;

    @AfterViews
    protected void updateContent() {

        // priceTextView is null until binding, so the row stays GONE until both the views and an
        // item exist.
        if (priceTextView != null && discountItem != null) {
        	
            this.setVisibility(View.VISIBLE);
            
            setupDiscountInfo();
            setupDiscountPrice();
        } else {
            this.setVisibility(View.GONE);
        }
    }

    private void setupDiscountPrice() {
    	
    	if (priceTextView != null) {
	    	if (discountItem != null) {
	    		priceTextView.setTextColor(redColor);
	    		// Locale.US fixes number formatting regardless of the device locale.
	    		priceTextView.setText(String.format(Locale.US, discountPriceFormaString, getDiscountPrice())); 
	    	}
    	}
 	}


   private void setupDiscountInfo() {
        if (infoTextView != null && discountItem != null) {
        	// Promotions show their own description; every other item shows the shared caption.
        	infoTextView.setText(discountItem.isPromotion() ? discountItem.getDescription() : discountInfoCaption);
        }
    }

    public DiscountView(Context context) {
        this(context, null);
    }

    public DiscountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Throws NullPointerException if no item has been set.
     */
    public double getDiscountPrice() {
    	return discountItem.getDiscountPrice();
    }
    
    public void setDiscountItem(DiscountItem orderItem) {

        discountItem = orderItem;
        updateContent();
    }

}
