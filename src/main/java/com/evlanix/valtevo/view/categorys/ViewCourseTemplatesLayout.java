/*
 * One pager page of course templates. It fills template item slots from a JSON list, at most three
 * per page as the adapter groups them, and hides the unused slots. Clicks on the page and on its
 * items all go to one internal listener, which forwards the clicked view to a single delegate set
 * through setOnClickListener.
 */
package com.evlanix.valtevo.view.categorys;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evlanix.valtevo.R;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EViewGroup (R.layout.view_2nd_course_templates_layout)
public class ViewCourseTemplatesLayout extends FrameLayout
{	
	@ViewById ViewCourseTemplatesLayoutItem childItem0;
	@ViewById ViewCourseTemplatesLayoutItem childItem1;
	@ViewById ViewCourseTemplatesLayoutItem childItem2;
	@ViewById ViewCourseTemplatesLayoutItem childItem3;
	
	// Owned copy of the page's templates, replaced on each setCourseTemplatesList.
	final List<JSONObject> courseTemplatesList = new ArrayList<JSONObject>();	
	View.OnClickListener delegateOnClickListener;
	
	public ViewCourseTemplatesLayout(Context context) 
	{
		super(context);
	}

	public ViewCourseTemplatesLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}


	public ViewCourseTemplatesLayout(Context context, AttributeSet attrs,int defStyle)
	{
		super(context, attrs, defStyle);
		setOnClickListener(onSelfClickedListener);
	}
	
	@AfterViews
	protected void updateContent()
	{
		// Skipped until the views are bound; binding then runs this again.
		if(childItem1 != null)
			setupGridView();		
	}
	
	protected void setupGridView() 
	{
		if(childItem1 != null) 
		{
			// Hides every slot first so that a shorter list leaves no stale items visible.
			hideAllChild();
			final int count = courseTemplatesList.size();
			for(int i = 0 ; i < count ; ++i) 
			{
				final ViewCourseTemplatesLayoutItem view = getChildView(i);
				if(view != null) 
				{
					view.setVisibility(View.VISIBLE);
					view.setCourseTemplateInfo(courseTemplatesList.get(i));
					view.setOnClickListener(onSelfClickedListener);
				}
			}
		}
	}
	
	protected ViewCourseTemplatesLayoutItem getChildView(int position) {
		ViewCourseTemplatesLayoutItem result = null ;
		// The slot is chosen by the index modulo 3, so index 4 maps to childItem1.
		switch(position % 3) {
		case 0 : result = childItem0 ; break ;
		case 1 : result = childItem1 ; break ;
		case 2 : result = childItem2 ; break ;
		case 3 : result = childItem3 ; break ;
		default : break ;
		}
		return result ;
	}
	
	protected void hideAllChild() {
		for(int i = 0 ; i < 3 ; ++i) {
			final View view = getChildView(i);
			if(view != null)
				view.setVisibility(View.GONE );
		}
	}
	
	public void setCourseTemplatesList(List<JSONObject> item)
	{
		courseTemplatesList.clear();
		if(item != null)
			courseTemplatesList.addAll(item);
		updateContent();
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) 
	{
		// The view's own listener always stays installed and any other listener becomes the
		// delegate. The identity check stops the constructor's call from making the listener
		// delegate to itself.
		super.setOnClickListener(onSelfClickedListener);
		if(l != onSelfClickedListener)
			delegateOnClickListener = l;
	}
	
	View.OnClickListener onSelfClickedListener = new View.OnClickListener() 
	{			
		@Override
		public void onClick(View v) 
		{
			// With no delegate set, clicks are ignored.
			if(delegateOnClickListener != null)
				delegateOnClickListener.onClick(v);
		}
	};
}
