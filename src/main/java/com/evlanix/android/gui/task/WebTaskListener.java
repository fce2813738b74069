/*
 * Reacts to task messages of type 3, which carry an exception, and returns a Boolean decision, or
 * null when the message is not handled. Connection failures return true without asking on three of
 * every four retries, and on every fourth the user decides in a modal dialog. An expired session
 * switches the current PageActivity to the registered login page, and an operation failure shows
 * its message in a toast; both of these return false.
 */
package com.evlanix.android.gui.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.evlanix.android.R;
import com.evlanix.android.app.Application;
import com.evlanix.android.gui.BlockMessageDialog;
import com.evlanix.android.gui.page.ActivityPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.app.OperationFailedException;
import com.evlanix.app.SessionExpiredException;

import java.net.ConnectException;

public class WebTaskListener implements TaskListener
{
	/**
	 * Shared instance; the class has no fields, so one object serves every caller.
	 */
	public static final WebTaskListener sDefault = new WebTaskListener();
	
	@Override
	public Object onProcessTaskMessage(TaskMessage msg)
	{
		Boolean b = null; 
		
		// message type 3: the task raised an exception
		if(msg.getMessageType() == 3)
		{
			if(msg.getMessage() instanceof ConnectException )
			{
				// For retry counts 0, 1 and 2 the result is true at once; at 3, 7, 11 and so on,
				// it is true only if the user presses the positive button.
				if(msg.getRetryTimes() % 4 != 3)
					b = true;
				else 
				{
					BlockMessageDialog dlg = new BlockMessageDialog(Application.instance().getString(R.string.query_reconnect, true),
							true);
															
					b = dlg.doModal() == DialogInterface.BUTTON_POSITIVE? true : false;
				}
				
			}
			else if(msg.getMessage() instanceof SessionExpiredException)
			{
				Class<?> pageClass;
				 if ((pageClass = (Class<?>) com.evlanix.app.Application.getApplication().getResource("com.evlanix.net.loginpage")) != null) 
				 {
					Activity a = Application.getCurrentActivity();
					if(a instanceof PageActivity)
					 {
						try 
						{
							PageActivity.setPage((ActivityPage) pageClass.newInstance(), true);
						} catch (Exception e) 
						{
							throw new RuntimeException(e);
						}
						// false is returned only when a login page class is registered and the
						// current activity is a PageActivity; otherwise b stays null.
						b = false;
					 }
					 
				 }
			}
			else if(msg.getMessage() instanceof OperationFailedException)
			{
				try
				{
					OperationFailedException exception = (OperationFailedException)msg.getMessage();
					Toast.makeText(Application.instance(), exception.getMessage(), Toast.LENGTH_LONG).show();
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			
				b = false;
			}
		}
		return b;
	}
	
	

}
