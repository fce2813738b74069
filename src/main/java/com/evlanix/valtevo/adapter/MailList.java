/*
 * Shows mail items from a MailPageLoader, reusing ViewMailListItem rows. Each row shows a
 * timestamp only when its day differs from the row above it.
 */
package com.evlanix.valtevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.gui.listview.RefreshableAdapter;
import com.evlanix.valtevo.adapter.loader.MailPageLoader;
import com.evlanix.valtevo.model.beans.MailInfo;
import com.evlanix.valtevo.view.personalcenter.mylessons.ViewMailListItem;
import com.evlanix.valtevo.view.personalcenter.mylessons.ViewMailListItem_;
import com.evlanix.net.Utility;

import java.util.Calendar;
import java.util.Locale;

public class MailList extends RefreshableAdapter {

	private Context mContext;

	public MailList(Context context) {
		super(new MailPageLoader());
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewMailListItem mailListItem = null;

		if (convertView != null && convertView instanceof ViewMailListItem) {
			mailListItem = (ViewMailListItem) convertView;
		} else {
			mailListItem = ViewMailListItem_.build(mContext);
		}

		// mPageLoader comes from RefreshableAdapter and is the MailPageLoader passed in the
		// constructor, so this cast holds.
		mailListItem.setMailInfo(((MailPageLoader) mPageLoader).getLoadedItem(position));
		mailListItem.setShowTimeStamp(isNeedShowTimeStamp(position));
		return mailListItem;
	}

	private boolean isNeedShowTimeStamp(int position) {
		// The first row always shows a timestamp. Rows dated Mon, Mon, Tue show, hide and show.
		if (position == 0 || !Utility.isSameDay(getTimeStamp(position), getTimeStamp(position - 1))) {
			return true;
		} else {
			return false;
		}
	}

	private Calendar getTimeStamp(int position) {
		MailInfo info = ((MailPageLoader) mPageLoader).getLoadedItem(position);
		Calendar timeStamp = null;
		if (info != null) {
			timeStamp = info.getMailTimeStamp();
		} else {
			// A missing item counts as the current time in the China locale, so the day comparison
			// still has a value to use.
			timeStamp = Calendar.getInstance(Locale.CHINA);
		}
		return timeStamp;
	}

}
