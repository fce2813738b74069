/*
 * Static resource lookups that use the Application instance when no context is given, returning an
 * empty string or null when there is none. Two TypedArray readers accept an attribute that holds
 * either a resource reference or a literal value.
 */
package com.evlanix.android.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.evlanix.android.app.Application;

public class ResUtils {

	public static String getString(int strResId) {
		return getString(null, strResId);
	}

	public static String getString(Context context, int strResId) {
		if (context == null) {
			context = Application.instance();
		}

		return context == null ? "" : context.getString(strResId);

	}

	public static Drawable getDrawable(int resId) {
		return getDrawable(null, resId);
	}

	public static Drawable getDrawable(Context context, int resId) {
		if (context == null) {
			context = Application.instance();
		}

		return context == null ? null : context.getResources().getDrawable(resId);
	}

	
	public static int getColorByRefIdOrColor(TypedArray a, int colorRefIdOrColor, int defColor) {
		
		int c = defColor;
		if (a != null) {
			int actRefId = -1;
			// getResourceId returns -1 for a literal value or a missing attribute. getColor then
			// reads the literal or falls back to defColor. Otherwise the referenced color resource
			// is resolved. A null array gives defColor.
			actRefId = a.getResourceId(colorRefIdOrColor, -1);
			if (actRefId < 0) {
				c = a.getColor(colorRefIdOrColor, defColor);
			} else {
				c = a.getResources().getColor(actRefId);
			}
		}
		
		return c;
	}
	public static float getDimensionByRefIdOrDimension(TypedArray a, int dimensionRefIdOrDimension, float defDimension) {
		
		float c = defDimension;
		if (a != null) {
			int actRefId = -1;
			// Same rule as for colors. Both getDimension calls return the size in pixels.
			actRefId = a.getResourceId(dimensionRefIdOrDimension, -1);
			if (actRefId < 0) {
				c = a.getDimension(dimensionRefIdOrDimension, defDimension);
			} else {
				c = a.getResources().getDimension(actRefId);
			}
		}
		
		return c;
	}
}
