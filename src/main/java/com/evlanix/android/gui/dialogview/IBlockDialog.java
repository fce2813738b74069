package com.evlanix.android.gui.dialogview;

/**
 * A dialog blocks interaction with other windows until it is closed (or some other user action occurs).
 */
public interface IBlockDialog
{

	/**
	 * Blocks until the dialog is closed. endModal closes it with nResID.
	 */
	public int doModal();

	public void endModal(int nResID);

}
