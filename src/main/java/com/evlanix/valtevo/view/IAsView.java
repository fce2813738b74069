/*
 * Lets an implementing object return the Android View that displays it.
 */
package com.evlanix.valtevo.view;

import android.view.View;

public interface IAsView {

	View asView();
	
}
