/*
 * Asks whether to dial the service number, and on confirmation starts a phone call to it.
 */
package com.evlanix.valtevo.task;

import android.content.Intent;
import android.net.Uri;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.valtevo.R;

public class ContactValtevoServicesTask {
	public static void doContactValtevo() {
		try {
			BlockSelectorDialog blockSelectorDialog = new BlockSelectorDialog(R.layout.dialog_dial_or_cancel);
			if (blockSelectorDialog.doModal() == R.id.dial) {
				// start call task;
				String[] array = Application.getCurrentActivity().getResources().getString(R.string.chat_diag_seveice_number).split("[^\\d]");
				StringBuilder sbBuilder = new StringBuilder();
				for (String s : array) {
					sbBuilder.append(s);
				}
				// No call is placed when the string holds no digits; any exception is printed and
				// swallowed.
				if (sbBuilder.length() != 0) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sbBuilder.toString()));
					Application.getCurrentActivity().startActivity(intent);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
