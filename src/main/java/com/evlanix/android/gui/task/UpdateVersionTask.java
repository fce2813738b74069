/*
 * Downloads an APK from a URL on a worker thread into the download folder of external storage,
 * then opens the system installer for it. The constructor starts the download at once. The worker
 * thread reports each stage by posting message codes to a main-looper Handler, which shows,
 * updates and closes a progress dialog on the main thread. Cancelling goes through the shared
 * cancelUpdate flag: the dialog's cancel button sets it, and the download loop polls it between
 * reads. When mMustUpdate is true, closing the dialog also exits the app.
 */
package com.evlanix.android.gui.task;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evlanix.android.R;
import com.evlanix.android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateVersionTask {

	protected String mApkUrlString;
	
	protected Context mContext;
	protected String mSaveName;
	protected String mSavePath;
	/**
	 * Shared between the main thread and the download thread. It is set true by the cancel button
	 * or by startDownloadApk, polled once per buffer in the download loop, and reset to false on
	 * DOWNLOAD_CANCELLED.
	 */
	protected boolean cancelUpdate = false;
	
	protected String mProgressTextFormatString;
	
	protected SeekBar mProgressBar;
	
	protected TextView mProgressText;
	
	protected TextView mErrorMsgTextView;
	
	protected Dialog mDownloadDialog;
	
	protected Thread mDownloadThread = null;
	
	protected boolean mMustUpdate; 
	
	protected static final int START_DOWNLOAD = 1;

	protected static final int DOWNLOADING = 2;

	protected static final int DOWNLOAD_FINISH = 3;
	protected static final int DOWNLOAD_CANCELLED = 4;
	protected static final int DOWNLOAD_EXCEPTION = 5;
	
	/**
	 * Error codes carried in arg1 of a DOWNLOAD_EXCEPTION message; handleMessage maps each to a
	 * string resource, and any other value to the unknown-error text.
	 */
	protected static final int EXCEPTION_SD_CARD_NOT_READY = 501;
	protected static final int EXCEPTION_BAD_NEWWORK = 502;
	protected static final int EXCEPTION_UNKNOWN_ERROR = 503;
	// 这里把主线程的Looper传入以确保Handler处理的时候是在主线程，因为下载需要在子线程中.
	protected Handler mHandler = new Handler(Looper.getMainLooper()) 
			{

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case START_DOWNLOAD:
						showDownloadDialog();
						break;
					case DOWNLOADING:
						// 设置进度条
						int progress = msg.arg1;
						updateProgress(progress);
						break;
					// The toast and the installer start first, because hiding the dialog
					// afterwards may exit the app when mMustUpdate is set.
					case DOWNLOAD_FINISH:
						showToast(R.string.download_finished_tips);
						// 安装文件
						installApk();
						hideDownloadDialog();
						break;
					case DOWNLOAD_CANCELLED:
						// Clears the flag so that a later download is not stopped at once.
						setCancelled(false);
						hideDownloadDialog();
						showToast(R.string.updater_was_cancelled);
						break;
					case DOWNLOAD_EXCEPTION:{
						int errorMsgId = 0;
						if(msg.arg1 == EXCEPTION_SD_CARD_NOT_READY){
							errorMsgId = R.string.update_failed_sdcard_not_ready;
						}else{
							if(msg.arg1 == EXCEPTION_BAD_NEWWORK){
								errorMsgId = R.string.update_failed_bad_network;
							}else{
								errorMsgId = R.string.update_failed_unknow_error;
							}
						}
						showErrorMsg(errorMsgId);
						// The dialog stays open two seconds so the error text can be read before
						// it closes.
						hideDownloadDialog(2000);
						break;
					}
					default:
						break;
					}
				};
			};
	/**
	 * 初始化
	 * @param context
	 * @param upgradeUrl
	 * @param mustUpdate
	 */		
	public UpdateVersionTask(Context context, String upgradeUrl, boolean mustUpdate)
	{
		// A null context falls back to the current activity. If that is also null, or the URL is
		// empty, every field stays unset and nothing is downloaded.
		if(context == null)
		{
			context = Application.getCurrentActivity();
		}

		if(context == null || TextUtils.isEmpty(upgradeUrl))
		{
			return;
		}
		mContext = context;
		mApkUrlString = upgradeUrl;
		mMustUpdate = mustUpdate;
		// For a URL ending in "x/y/app.apk", getApkFileName yields "/app.apk", and "Installer.apk"
		// is used only when the name is empty.
		mSaveName = TextUtils.isEmpty(getApkFileName())?"Installer.apk":getApkFileName();
		mProgressTextFormatString = context.getString(R.string.updater_progress_format);
		mProgressTextFormatString = TextUtils.isEmpty(mProgressTextFormatString)? "(%d%)": mProgressTextFormatString;
				
		startDownloadApk();
	}
	
	protected void startDownloadApk()
	{
		// Any earlier thread is stopped first: the loop keeps raising the cancel flag and waits in
		// 100 ms steps until that thread ends, blocking the caller meanwhile.
		if(mDownloadThread != null)
		{
			try {
				while(mDownloadThread.isAlive()){
					cancelUpdate = true;
					Thread.sleep(100);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reset after the wait so the new thread does not see the old request to cancel.
		cancelUpdate = false;

		mDownloadThread = new downloadApkThread();
		mDownloadThread.start();

	}
	
	protected  class downloadApkThread extends Thread {
		@Override
		public void run() {

			try {
				// Sent first so the dialog exists before any progress message arrives, since the
				// Handler processes messages in order.
				sendMessageToHandler(START_DOWNLOAD);
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory() + "/";
					mSavePath = sdpath + "download";
					URL url = new URL(mApkUrlString);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(mSavePath, mSaveName);
					FileOutputStream fos = new FileOutputStream(apkFile);
					// count totals the bytes read, and progress is count divided by the
					// Content-Length, times 100; for example, 512000 of 2048000 bytes gives 25.
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						// Checked before each read, so a cancel takes effect within one 1024-byte
						// buffer, and the partly written file stays on disk.
						if (isCancelled()) {
							sendMessageToHandler(DOWNLOAD_CANCELLED);
							break;
						}
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						int progress = (int) (((float) count / length) * 100);
						// 更新进度
						sendMessageToHandler(DOWNLOADING, progress);
						// A read of -1 marks the end of the stream; the finish message then makes
						// the main thread start the installer.
						if (numread <= 0) {
							// 下载完成
							sendMessageToHandler(DOWNLOAD_FINISH);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (true);// 点击取消就停止下载.
					
					// Reached after either break, whether the download finished or was cancelled.
					fos.flush();
					fos.close();
					is.close();
				}else{
					sendMessageToHandler(DOWNLOAD_EXCEPTION, EXCEPTION_SD_CARD_NOT_READY);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any IOException, whether from the connection or from writing the file, is
				// reported as a network error; all other exceptions are reported as unknown.
				if(e instanceof IOException){
					sendMessageToHandler(DOWNLOAD_EXCEPTION, EXCEPTION_BAD_NEWWORK);
				}else{
					sendMessageToHandler(DOWNLOAD_EXCEPTION, EXCEPTION_UNKNOWN_ERROR);
				}
			}
		}
	};

	/**
	 * 显示下载对话框
	 */
	@SuppressLint("InflateParams") 
	protected void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.updater_title);
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.dialog_update_apk, null);
		mProgressBar = (SeekBar) v.findViewById(R.id.progressBar);
		mProgressText = (TextView) v.findViewById(R.id.progressText);
		mErrorMsgTextView = (TextView) v.findViewById(R.id.errorMsgTextView);
		
		builder.setView(v);
		// The back key and outside touches cannot close the dialog, so the cancel button is the
		// only way to stop the download from it.
		builder.setCancelable(false);
		View titleView = inflater.inflate(R.layout.view_download_dialog_title, null);
		ImageView icon = (ImageView) titleView.findViewById(R.id.downloadDlgIcon);
		// If the app icon cannot be used, for example when it is not a BitmapDrawable, the error
		// is only logged and the title keeps its layout's image.
		try {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) mContext.getApplicationInfo().loadIcon(mContext.getPackageManager());
			icon.setImageBitmap(bitmapDrawable.getBitmap());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		builder.setCustomTitle(titleView);
		
		builder.setNegativeButton(R.string.cancel_updater, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only raises the flag; the download thread then posts DOWNLOAD_CANCELLED,
						// which resets the flag and hides the dialog.
						setCancelled(true);
					}
		});
		
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
	}
		
	protected void hideDownloadDialog()
	{
		// Runs before the dismiss, so a required update ends the app whenever the dialog closes,
		// whether by finishing, cancelling or an error.
		closeCurActivityIfNeed();
		if(mDownloadDialog != null && mDownloadDialog.isShowing())
		{
			mDownloadDialog.dismiss();
		}
	}
	
	protected void hideDownloadDialog(int delay)
	{
		if(mHandler != null)
		{
			mHandler.postDelayed(new Runnable() 
					{
						
						@Override
						public void run() {
							hideDownloadDialog();
						}
					}, delay);
		}
	}
	
	/**
	 * 安装APK文件
	 */
	protected void installApk() {
		// Rebuilds the path the thread wrote to; mSavePath is assigned only after external storage
		// was found mounted.
		File apkfile = new File(mSavePath, mSaveName);
		if (!apkfile.exists()) {
			showToast(R.string.update_failed_unknow_error);
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
	
	protected void setCancelled(boolean cancel)
	{
		cancelUpdate = cancel;
	}
	
	protected boolean isCancelled()
	{
		return cancelUpdate;
	}
	
	protected void sendMessageToHandler(int messageType){
		if(mHandler != null){
			mHandler.sendEmptyMessage(messageType);
		}
	}
	
	protected void sendMessageToHandler(int messageType, int arg){
		if(mHandler != null){
			// arg goes into arg1, which handleMessage reads as either the progress percentage or
			// the error code.
			Message message = mHandler.obtainMessage(messageType, arg, 0);
			mHandler.sendMessage(message);
		}
	}
	
	protected void showToast(final String string){
		if(mContext != null){
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(mContext, string, Toast.LENGTH_LONG).show();
				}
			});
			
		}
	}	
	
	protected void showToast(final int resId){
		if(mContext != null){
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
				}
			});
			
		}
	}
	
	protected void showErrorMsg(final int resId){
		if(mErrorMsgTextView != null){
			mErrorMsgTextView.setVisibility(View.VISIBLE);
			mErrorMsgTextView.setText(resId);
		}
	}
	
	private String getApkFileName(){
		// The substring starts at the last '/', so the result keeps that slash.
		return TextUtils.isEmpty(mApkUrlString)?"": mApkUrlString.substring(mApkUrlString.lastIndexOf('/')).trim();
	}
	
	protected void updateProgress(int progress)
	{
		if(mProgressBar != null && mProgressText != null){
			mProgressBar.setProgress(progress);
			// Formats the percentage with the format string read from resources in the
			// constructor, or its fallback.
			mProgressText.setText(String.format(mProgressTextFormatString, progress));
		}
	}
	
	protected void closeCurActivityIfNeed()
	{
		if(mMustUpdate)
		{
			Application.exitForcely();
		}
	}
}
