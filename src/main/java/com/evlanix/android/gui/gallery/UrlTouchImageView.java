/*
 * Shows an image fetched from a URL inside a zoomable TouchImageView, with a centred circular
 * progress bar while it downloads. Both constructors build the two child views in init, and the
 * image view stays hidden so that only the bar shows at first. setImageUrl starts an
 * ImageLoadTask. Its background step streams the response through InputStreamWrapper to report
 * percent progress. Its UI-thread finish swaps the bar for the decoded bitmap, or for a
 * load-failed drawable. A registered OnImageLoadedListener hears only about successful decodes.
 */
package com.evlanix.android.gui.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlanix.android.R;
import com.evlanix.android.gui.CircleProgressBar;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 用于显示网络图片
 */
public class UrlTouchImageView extends RelativeLayout {
	/**
	 * 需要显示的图片的地址
	 */
	protected String mImageUrl; 
	
	/**
	 * 显示图片的
	 */
	protected TouchImageView mImageView;
	
	/**
	 * Optional; while null, notifyOnLoaded does nothing.
	 */
	protected OnImageLoadedListener mOnImageLoadedListener;
	
	/**
	 * 正在读取的显示
	 */
	protected CircleProgressBar mProgressBar;
	
	protected Context mContext;
	
	public UrlTouchImageView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public UrlTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public TouchImageView getImageView(){
		return mImageView;
	}

	/**
	 * Called from both constructors after mContext is set, because dip2Px reads its resources. The
	 * image view is added first, so the progress bar added after it draws on top.
	 */
	protected void init(){
		mImageView = new TouchImageView(mContext);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImageView.setLayoutParams(lp);
		addView(mImageView);
		mImageView.setVisibility(View.GONE);
		
		mProgressBar = new CircleProgressBar(mContext);
		mProgressBar.setTrackColor(0xffe0e0e0);
		mProgressBar.setIndicatorColor(0xffffa63c);
		mProgressBar.setTextColor(0xffffa63c);
		mProgressBar.setTextFontSize(dip2Px(18));
		mProgressBar.setCircleWidth(dip2Px(10));
		mProgressBar.setBackgrouldColor(Color.TRANSPARENT);
		// A 120dip square centred in the layout. The 30 side margins are raw pixels, not dip.
		LayoutParams lp2 = new LayoutParams(dip2Px(120), dip2Px(120));
		lp2.addRule(CENTER_IN_PARENT);
		lp2.setMargins(30, 0, 30, 0);
		mProgressBar.setLayoutParams(lp2);
		addView(mProgressBar);
	}
	
	/**
	 * 设置图片的网络地址
	 * @param imageUrl
	 */
	public void setImageUrl(String imageUrl){
		mImageUrl = imageUrl;
		// Each call starts a new task and does not cancel earlier ones.
		new ImageLoadTask().execute(mImageUrl);
	}
	
	/**
	 * 返回图片的网络地址
	 * @return
	 */
	public String getImageUrl() {
		return mImageUrl;
	}
	
	/**
	 * 设置图片显示方式
	 * @param scaleType
	 */
	public void setScaleType(ImageView.ScaleType scaleType){
		mImageView.setScaleType(scaleType);
	}
	
	/**
	 * 将dip转换为像素
	 * @param dip
	 * @return
	 */
	private int dip2Px(int dip){
		// applyDimension scales by display density and the cast truncates; for example, 18dip at
		// density 1.5 gives 27.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, mContext.getResources().getDisplayMetrics());
	}
	
	public void notifyOnLoaded(Bitmap bm){
		if(mOnImageLoadedListener != null){
			mOnImageLoadedListener.onImageLoaded(bm);
		}
	}
	
	/**
	 * Shows a bitmap directly without downloading. It switches the views the same way a successful
	 * load does, but does not call the listener.
	 */
	public void setBitmap(Bitmap bm){
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		mImageView.setImageBitmap(bm);
		mImageView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}
	
	public void setOnImageLoadedListener(OnImageLoadedListener listener){
		mOnImageLoadedListener = listener;
	}
	
	/**
	 * 从网络读取图片数据的异步任务
	 */
	public class ImageLoadTask extends AsyncTask<String, Integer, Bitmap>{
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the download and resets the bar to 0 with the label 0%.
			super.onPreExecute();
			mProgressBar.setProgress(0);
			mProgressBar.setText("0%");
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			// Only the first argument passed to execute is used.
			final String url = params[0];
			Bitmap bm = null;
			try {
				InputStream is = null;
				URL aURL = new URL(url);
				URLConnection conn = aURL.openConnection();
				// Called before connect so it can still affect the request.
				com.evlanix.net.Utility.attachCurrentSessionID(conn);
				conn.connect();
				is = conn.getInputStream();
				// getContentLength returns -1 when the server sends no length.
				int totalLen = conn.getContentLength();
				// For the third argument, a reported length below 8192, including -1 for unknown,
				// is replaced by 1024 * 800 = 819200.
				InputStreamWrapper bis = new InputStreamWrapper(is, 8192, (totalLen < 8192 ? 1024 * 800 : totalLen));
				bis.setProgressListener(new InputStreamWrapper.InputStreamProgressListener() {
					@Override
					public void onProgress(float progressValue, long bytesLoaded,long bytesTotal){
						// Scales progressValue to a whole percent, for example 0.456 becomes 45.
						// publishProgress hands it to onProgressUpdate on the UI thread.
						publishProgress((int)(progressValue * 100));
					}
				});
				// Decodes from the wrapper rather than the raw stream so the listener above is
				// used. decodeStream returns null when the data is not an image.
				bm = BitmapFactory.decodeStream(bis);
				bis.close();
				is.close();
			} catch (Exception e) {
				// Any failure, whether network or decode, leaves bm null, and onPostExecute treats
				// that as a failed load.
				e.printStackTrace();
			} 
			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Null covers both an exception and an undecodable response. The failure icon is
			// centred at its own size and the listener is not called.
			if(null == result){
				mImageView.setScaleType(ImageView.ScaleType.CENTER);
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_gallery_load_failed);
				mImageView.setImageBitmap(bm);
			} else {
				mImageView.setScaleType(ImageView.ScaleType.MATRIX);
				mImageView.setImageBitmap(result);
				notifyOnLoaded(result);
			}
			// Reached on both branches, so the bar disappears whenever the task finishes.
			mImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Converts the integer percent back to a fraction for the bar, for example 45 becomes
			// 0.45, while the label reads 45%.
			mProgressBar.setProgress(values[0] / 100f);
			mProgressBar.setText(values[0] + "%");
		}
	}
	
	public interface OnImageLoadedListener {
		void onImageLoaded(Bitmap bm);
	}
}
