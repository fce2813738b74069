/*
 * Gathers an error text and posts it in 900-character chunks to a bug-report URL read from the
 * application resources. The text is either set directly or built from a throwable and its cause
 * chain. submit starts a background thread that calls onSubmitError once per chunk, and each call
 * logs the chunk and, when a report URL is configured, posts it as JSON with a fixed title.
 */
package com.evlanix.android.gui.task;

import android.text.TextUtils;
import android.util.Log;

import com.evlanix.app.Application;
import com.evlanix.net.HttpClient;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SubmitErrorTask {
	private final int SEND_LENGTH = 900; // characters per submitted chunk

	String  errString = "";

	public SubmitErrorTask(){
		
	}
	public void setErrorMessage(String err){
		errString = err;
	}
	
	public void setException(Throwable ex){
		Throwable cause = ex;
		StringBuffer bf = new StringBuffer("");
		try {
			// Walks the cause chain, appending each message and stack frame with HTML line breaks;
			// the self-cause check stops a throwable that names itself as its cause from looping
			// forever.
			do{
				StackTraceElement[] stackTraces = cause.getStackTrace();
				bf.append(cause.getMessage() + "<br/>\n");
				for(StackTraceElement e: stackTraces){
					bf.append( e.toString());
					bf.append("<br/>\n");
				}
				if( cause == cause.getCause()) break;
				cause = cause.getCause();
			}while(cause!= null);
		} catch (Exception e) {
		}
		setErrorMessage(bf.toString());
	}
	protected void onSubmitError(String errorMsg){
		
		Logger.getLogger("Final Catcher").log(Level.SEVERE, errorMsg);
		String reportUrl = (String) Application.getApplication().getResource("com.evlanix.net.bugreporturl");
		if( reportUrl != null){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("title", "*DEBUG*");
			params.put("content", errorMsg);
			try {
				HttpClient.instance().postJSONObject(reportUrl, params, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void submit(){
		if( !TextUtils.isEmpty(errString)){
			new Thread(){
				@Override
				public void run(){
					int triedTime = 0;
					while(true) {
						int next = 0;
						try {
							// With 2000 characters the loop sends 0-900 and 900-1800, then
							// 1800-2000 is sent below; with exactly 1800 the last full chunk,
							// 900-1800, is sent below.
							while( next + SEND_LENGTH < errString.length()){
								onSubmitError(errString.substring(next, next + SEND_LENGTH));
								next += SEND_LENGTH;
							}
							if( next < errString.length() ){
								onSubmitError(errString.substring(next));
							}
							return ;
						}catch(Throwable t){
							// 提交失败, 重试最多 3 次.
							Log.e("TEST", "Failed to submit exception:", t);
							try {
								Thread.sleep(1000);
							} catch (Throwable t2) {
								Log.e("TEST", "Failed to submit exception:", t2);
								return;
							}
							// A failure restarts from the first chunk, so earlier chunks may be
							// sent again; the first three failures are retried and the fourth ends
							// the thread.
							if( triedTime ++ < 3){
							}else{
								return;
							}
						}
					}
				}
			}.start();
		}
	}
}
