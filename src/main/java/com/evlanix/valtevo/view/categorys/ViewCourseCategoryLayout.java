/*
 * A category card that shows a title and description over a background image. When opened, it
 * blurs the image and reveals a pager of course templates, three per page. Content is applied by
 * updateContent once both the bound views and a wrapper item are present, and the wrapper stores
 * whether the menu is open and which page is shown so a reused card can restore that state. One
 * click listener, shared by the title, background, pager and page views, toggles the menu. A
 * static field remembers the last opened card, so opening another card closes it with an
 * animation.
 */
package com.evlanix.valtevo.view.categorys;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.SimpleOnPageChangeListener;
import com.evlanix.android.net.HttpClient;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.model.beans.CourseCategoryDetailsItem;
import com.evlanix.valtevo.view.ViewPagerWithIndicator;
import com.evlanix.valtevo.view.bluredlayout.BluredBgFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EViewGroup (R.layout.view_1st_category_layout)
public class ViewCourseCategoryLayout extends FrameLayout 
{
	@ViewById  TextView desc;
	@ViewById  TextView title;
	@ViewById  LinearLayout titleLayout;
	@ViewById  BluredBgFrameLayout bluredBgFrameLayout;
	@ViewById  ViewPagerWithIndicator viewPagerWithIndicator;
	
	// Wrapper for the category shown. Its shown flag and page index are written back as the user
	// opens, closes or pages, and read again on the next bind.
	CourseCategoryDetailsItemWrapper categoryDetailsItem;	
	final int defAnimDuration = CategoryLayoutViewHelper.MENU_OPEN_CLOSE_ANIM_DURATION;
	// Background image path by category id, formatted with Locale.US so the digits stay ASCII. For
	// id 42 this gives /mc_pub/category_bgimg/42.jpg, which is then passed to
	// HttpClient.createUrl.
	public static final String ITEM_BG_IMAGE_ADDRESS_FORMAT = "/mc_pub/category_bgimg/%d.jpg";
	
	// Local open state. closeMenu and openMenu act only when it differs from the request, so
	// repeated calls do nothing.
	protected boolean isMenuShown = false;
		
	public ViewCourseCategoryLayout(Context context) 
	{
		super(context);
	}

	public ViewCourseCategoryLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}


	public ViewCourseCategoryLayout(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@AfterViews
	protected void updateContent() 
	{
		// Runs both from view binding and from setCategoryDetailsItem, so content is applied on
		// whichever arrives last. Each later setCategoryDetailsItem rebuilds everything, including
		// a new pager adapter.
		if(viewPagerWithIndicator != null
				&& categoryDetailsItem != null) 
		{
			setupMenu();
			setupTitleLayout();
			setupTitle();
			setupDesc();
			setupBgImageView();
		}
	}

	protected void setupTitleLayout() 
	{
		if(titleLayout != null) 
		{
			titleLayout.setOnClickListener(onLayoutClickedListener);
		}
	}
	
	protected void setupTitle() 
	{
		if(title != null
				&& categoryDetailsItem != null) 
		{
			title.setText(categoryDetailsItem.getCourseCategoryItem().getName());
			title.setShadowLayer(16.5f, 2, 3, Color.argb(0x66, 0x0, 0x0, 0x0) );
		}
	}
	
	protected void setupDesc() 
	{
		if(desc != null
				&& categoryDetailsItem != null) 
		{
			desc.setText(categoryDetailsItem.getCourseCategoryItem().getDesc());
			desc.setShadowLayer(12, 2, 2, Color.argb(0x66, 0x0, 0x0, 0x0) );
		}
	}
	
	protected void setupMenu() 
	{
		if(viewPagerWithIndicator != null
				&& categoryDetailsItem != null) 
		{
			viewPagerWithIndicator.setAdapter(new  CategoryChildItemsAdapter(categoryDetailsItem.getCourseTemplateList()));
			viewPagerWithIndicator.setOnClickListener(onLayoutClickedListener);
			// Restores the page saved in the wrapper, and the listener below keeps that saved
			// index current as the user swipes.
			viewPagerWithIndicator.setCurrentItem(categoryDetailsItem.pageIndex);
			viewPagerWithIndicator.setOnPageChangeListener(new SimpleOnPageChangeListener(){
				@Override
				public void onPageSelected(int position) 
				{
					updateCategoryItemShownPageIndex(position);
				}
			});
		}
	}
			
	protected void setupBgImageView()
	{
		if(bluredBgFrameLayout != null
				&& categoryDetailsItem != null)
		{
			bluredBgFrameLayout.setBluredImageUri(Uri.parse(getBgImageAddressUrl()));
			bluredBgFrameLayout.setOnClickListener(onLayoutClickedListener);
			// Syncs the card to the wrapper's stored state without animation. Because closeMenu
			// and openMenu check isMenuShown, only a change of state has any effect.
			if(categoryDetailsItem.isShown())
				openMenu(false);
			else
				closeMenu(false);
		}
	}
			
	protected String getBgImageAddressUrl()
	{
		final String url = String.format(Locale.US,ITEM_BG_IMAGE_ADDRESS_FORMAT,categoryDetailsItem.getCourseCategoryItem().getId());
		return HttpClient.createUrl(url);
	}
			
	// Setting an item re-runs updateContent; before the views are bound it only stores the item.
	public void setCategoryDetailsItem(CourseCategoryDetailsItemWrapper item)
	{
		categoryDetailsItem = item;
		updateContent();
	}
	
	protected void updateCategoryItemShownPageIndex(int pageIndex)
	{
		if(categoryDetailsItem != null)
			categoryDetailsItem.setPageIndex(pageIndex);		
	}	
	
	protected void updateCategoryItemShownStatus(boolean isShown)
	{
		if(categoryDetailsItem != null)
			categoryDetailsItem.setShown(isShown);		
	}
	
	public void toggle(boolean useAnim)
	{
		if(isMenuShown)
			closeMenu(useAnim);
		else
			openMenu(useAnim);
	}
	
	public void closeMenu(boolean useAnim)
	{
		if(isMenuShown)
		{
			isMenuShown = false;
			if(!useAnim)
			{
				// Without animation, the final closed state is set at once: no blur, pager gone,
				// title fully opaque and shown.
				bluredBgFrameLayout.setBluredLevel(0);
				viewPagerWithIndicator.setVisibility(View.GONE);
				titleLayout.setAlpha(1.0f);
				titleLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				// Pager and blur fade out over 0–200 ms while the title fades back in from 100 to
				// 300 ms, so the two halves overlap.
				CategoryLayoutViewHelper.hideViewByAnim(viewPagerWithIndicator, defAnimDuration, 0, new LinearInterpolator());
				CategoryLayoutViewHelper.hideBluredLayoutAnimation(bluredBgFrameLayout, defAnimDuration, 0, new LinearInterpolator());
				CategoryLayoutViewHelper.showViewByAnim(titleLayout, defAnimDuration, 100, new AccelerateInterpolator(1.0f));							
			}
			// Saved in the wrapper so that a rebind keeps the card closed.
			updateCategoryItemShownStatus(false);
		}
	}	
	
	public void openMenu(boolean useAnim)
	{
		final int menuPageIndex = categoryDetailsItem == null ? 0 : categoryDetailsItem.pageIndex;
		openMenu(useAnim, menuPageIndex);	
	}
	
	public void openMenu(boolean useAnim,final int menuPageIndex)
	{
		if(!isMenuShown)
		{
			// Claims the last-selected slot only if it is free, so a card opened on its first bind
			// becomes the one that a later click elsewhere will close.
			if(sLastSelectedLayout == null)
				sLastSelectedLayout = this;
			isMenuShown = true;
			if(!useAnim)
			{
				bluredBgFrameLayout.setBluredLevel(255);
				viewPagerWithIndicator.setAlpha(1.0f);
				viewPagerWithIndicator.setVisibility(View.VISIBLE);
				titleLayout.setVisibility(View.GONE);
				// Any exception from setCurrentItem is swallowed here, so the menu still counts as
				// open.
				try
				{
					viewPagerWithIndicator.setCurrentItem(menuPageIndex);
				}
				catch (Exception e) {}
			}
			else
			{
				//首先隐藏title
				CategoryLayoutViewHelper.hideViewByAnim(titleLayout, defAnimDuration, 0, new AccelerateInterpolator(2.0f));
				// Blur and pager start 170 ms in, 30 ms before the 200 ms title fade-out ends, so
				// the whole opening takes 370 ms.
				CategoryLayoutViewHelper.showBluredLayoutAnimation(bluredBgFrameLayout, defAnimDuration, defAnimDuration - 30, new LinearInterpolator());							
				//然后显示main layout								
				CategoryLayoutViewHelper.showViewByAnim(viewPagerWithIndicator, defAnimDuration,defAnimDuration - 30, new LinearInterpolator());
				viewPagerWithIndicator.setCurrentItem(menuPageIndex);
			}
			updateCategoryItemShownStatus(true);
		}
	}
	
	public boolean isMenuShown()
	{
		return isMenuShown;
	}
	
	// Shared by the title, background, pager and each page view. A page view forwards the clicked
	// view, so v is a template item when one inside a page was tapped.
	protected View.OnClickListener onLayoutClickedListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v)
		{
			if(v instanceof ViewCourseTemplatesLayoutItem)
			{
				// A tap on a template item clears the last-selected card and leaves this menu
				// open.
				sLastSelectedLayout = null;
			}
			else
			{
				// Closes another card's open menu first, so at most one tracked card stays open.
				if(sLastSelectedLayout != null
						&& sLastSelectedLayout != ViewCourseCategoryLayout.this)
					sLastSelectedLayout.closeMenu(true);
				
				if(isMenuShown)
				{
					closeMenu(true);
					sLastSelectedLayout = null;
				}
				else
				{
					openMenu(true);
					sLastSelectedLayout = ViewCourseCategoryLayout.this;						
				}
			}
		}
	};
	
	// The card whose menu was last opened by a click, shared by all instances. It is cleared when
	// a card closes by click or is detached.
	static ViewCourseCategoryLayout sLastSelectedLayout = null;

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// A card reattached with its menu open reclaims the slot if no other card holds it.
		if(isMenuShown && sLastSelectedLayout == null)
			sLastSelectedLayout = this;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Released on detach so the static field does not keep pointing to a card that is off
		// screen.
		if(sLastSelectedLayout == this)
			sLastSelectedLayout = null;
		super.onDetachedFromWindow();
	}
	// Adds per-card menu state to the category item: whether the menu is open and which page is
	// shown.
	public static class CourseCategoryDetailsItemWrapper extends CourseCategoryDetailsItem
	{
		boolean isShown = false;
		int pageIndex = 0;
		
		public boolean isShown()
		{
			return isShown;
		}
		
		public void setShown(boolean isShown)
		{
			this.isShown = isShown;
		}

		public int getPageIndex()
		{
			return pageIndex;
		}

		public void setPageIndex(int pageIndex)
		{
			this.pageIndex = pageIndex;
		}
	}

	private class CategoryChildItemsAdapter extends PagerAdapter
	{
		/**
		 * Maps each page index to the templates on that page, filled once in the constructor.
		 */
		final Map<Integer, List<JSONObject>> couseCategoryItemsMap = new HashMap<Integer, List<JSONObject>>();

		public CategoryChildItemsAdapter(List<JSONObject> courseTemplateList)
		{
			if(courseTemplateList != null)
			{
				final int MAX_CHILD_ITEM_PER_ROW = CategoryLayoutViewHelper.MAX_CHILD_ITEM_PER_ROW;
				final int count = courseTemplateList.size();
				for (int index = 0; index < count; index++)
				{
					// Integer division groups the list into pages. With 7 templates, indexes 0–2
					// go to page 0, 3–5 to page 1 and 6 to page 2, giving a count of 3.
					int page_index = index / MAX_CHILD_ITEM_PER_ROW;
					List<JSONObject> page = getOrCreateCourseTemplateListFromMap(page_index);
					page.add(courseTemplateList.get(index));
				}
			}
		}
		
		protected List<JSONObject> getOrCreateCourseTemplateListFromMap(int pageIndex)
		{
			List<JSONObject> page = couseCategoryItemsMap.get(pageIndex);
			if(page == null)
			{
				page = new ArrayList<JSONObject>();
				couseCategoryItemsMap.put(pageIndex, page);
			}
			return page;
		}

		@Override
		public int getCount()
		{
			// Pages are created only for indexes that hold a template, so an empty or null list
			// gives zero pages.
			return couseCategoryItemsMap.size();
		}
		
		protected Object getItem(int position)
		{
			return couseCategoryItemsMap.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the page view itself as the key object.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			final ViewCourseTemplatesLayout gridview = ViewCourseTemplatesLayout_.build(Application.instance());
			gridview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			gridview.setCourseTemplatesList((List<JSONObject>) getItem(position));		
			// Clicks on the page, and on its template items through its delegate, reach the card's
			// shared listener.
			gridview.setOnClickListener(onLayoutClickedListener);
			container.addView(gridview);
			return gridview;
		}
	}
}
