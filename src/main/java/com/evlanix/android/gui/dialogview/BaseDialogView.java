/*
 * FrameLayout that runs itself as a blocking dialog. doModal uses the dialog given to setDialog,
 * or else wraps this view in a new BlockPopupDialog, and endModal passes the result code to that
 * same dialog.
 */
package com.evlanix.android.gui.dialogview;

import android.content.Context;
import android.widget.FrameLayout;

import com.evlanix.android.gui.BlockDialog;
import com.evlanix.android.gui.BlockPopupDialog;

public class BaseDialogView extends FrameLayout implements IBlockDialog
{
	protected BlockDialog dialog = null;

	public BaseDialogView(Context context)
	{
		super(context);
	}

	public void setDialog(BlockDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public int doModal()
	{
		if (dialog == null)
			dialog = new BlockPopupDialog(this);

		return dialog.doModal();
	}

	@Override
	public void endModal(int nResID)
	{
		dialog.endModal(nResID);
	}
}
