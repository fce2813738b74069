/*
 * Row in the order payment view that shows the amount paid from balance: a fixed caption plus the
 * value in red, formatted with a string resource. setPayValue stores the amount and redraws, and
 * the after-views hook draws again once the children are bound, so the two can happen in either
 * order.
 */
package com.evlanix.valtevo.view.orderpay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlanix.valtevo.R;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.StringRes;

@EViewGroup(R.layout.view_sub_order_item)
public class BalancePayItemView extends FrameLayout{
	
	@StringRes(R.string.discount_price_format)
	String balancePayPriceFormaString;
	
	@StringRes(R.string.balance_pay_item_caption)
	String balancePayItemCaption;
	
	@ViewById( R.id.price_text_view )
	TextView priceTextView;
	
	@ViewById( R.id.lesson_time_text_view )
	TextView infoTextView;
	
	@ColorRes(R.color.red_color)
	int redColor;
	
	/**
	 * Amount to display; 0 until setPayValue is called.
	 */
	float payValue;
	
	public BalancePayItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BalancePayItemView(Context context, AttributeSet attrs) {
		// Passes defStyle 0 so every constructor ends up in the three-argument super call.
		this(context, attrs, 0 );
	}

	public BalancePayItemView(Context context) {
		this(context , null );
	}
	
	@AfterViews
	protected void updateContent(){
		setupDiscountPrice();
	}

	private void setupDiscountPrice(){
		if ( priceTextView == null )
			return;
		infoTextView.setText(balancePayItemCaption);
		priceTextView.setTextColor(redColor);
		// Negative amounts print as 0, for example -3 shows as 0, and Locale.US gives a dot as the
		// decimal separator whatever the device locale.
		priceTextView.setText( String.format(Locale.US, balancePayPriceFormaString, ( payValue < 0 ? 0 : payValue)));
	}
	
	public void setPayValue(float payValue) {
		this.payValue = payValue;
		updateContent();
	}
	
	public float getPayValue(){
		return this.payValue;
	}
}
