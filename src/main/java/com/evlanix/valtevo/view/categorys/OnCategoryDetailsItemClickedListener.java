/*
 * Callback for a click on a course category details item, passing the clicked view and the item.
 */
package com.evlanix.valtevo.view.categorys;

import android.view.View;

import com.evlanix.valtevo.model.beans.CourseCategoryDetailsItem;

public interface OnCategoryDetailsItemClickedListener {
	public void onCategoryDetailsItemClicked(View view,CourseCategoryDetailsItem item);
}
