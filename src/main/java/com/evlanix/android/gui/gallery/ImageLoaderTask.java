/*
 * AsyncTask that downloads an image from a URL and decodes it, set up fluently with
 * Build(context), then config, into, placeHolder and listeners, then execute(url). On the UI
 * thread onPreExecute reports progress 0 and shows the placeholder. doInBackground opens the
 * connection, wraps the stream so reads publish progress, and decodes the bitmap. onProgressUpdate
 * forwards each percent to the progress listener. onPostExecute puts the bitmap into the target
 * view and calls the loaded listener, or calls the failure callback when the bitmap is null, which
 * also covers any exception swallowed in the background.
 */
package com.evlanix.android.gui.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 图片加载类型，该类型主要用于加载网图<br>
 * <br>
 * 1.支持设置图片显示的Bitmap质量 565/8888 <br>
 * 2.支持设置默认加载占位图 <br>
 * 3.支持进度回调 <br>
 */
public class ImageLoaderTask extends AsyncTask<String, Integer, Bitmap>
{

	public static final int DEFAULT_BUFFER_SIZE = 8 * 1024;// 8K Buffer
	/**
	 * 1,228,800 bytes, used as the assumed total when the server's length is missing or small.
	 */
	public static final int DEFAULT_MAX_FILE_SIZE = 4 * 300 * 1024;// 1200K

	private Drawable placeHolderDrawable;
	/**
	 * Only a positive value is treated as a resource to decode.
	 */
	private int placeHolderResID = -1;
	/**
	 * Null leaves the decoder's default pixel format.
	 */
	private Bitmap.Config config;
	private ImageView targetImageView;

	OnImageLoaderTaskLoadedListner mOnImageLoaderTaskLoadedListner;

	public static interface OnImageLoaderTaskLoadedListner
	{
		public void onImageLoaded(Bitmap bitmap);

		public void onImageLoadFailed();
	}

	OnImageLoaderTaskProgressUpdatedListner mOnImageLoaderTaskProgressUpdatedListner;

	public static interface OnImageLoaderTaskProgressUpdatedListner
	{

		public void onImageLoaderProgressUpdated(float percent);
	}

	private Context mContext;

	/**
	 * Private, so Build is the only way to create a task.
	 */
	private ImageLoaderTask(Context context)
	{
		this.mContext = context;
	}

	public static ImageLoaderTask Build(Context context)
	{
		return new ImageLoaderTask(context);
	}

	public ImageLoaderTask config(Bitmap.Config config)
	{
		this.config = config;
		return this;
	}

	public ImageLoaderTask into(ImageView imageView)
	{
		this.targetImageView = imageView;
		return this;
	}

	public ImageLoaderTask placeHolder(Drawable placeHolderDrawable)
	{
		this.placeHolderDrawable = placeHolderDrawable;
		return this;
	}

	public ImageLoaderTask placeHolder(int placeHolderResID)
	{
		this.placeHolderResID = placeHolderResID;
		return this;
	}

	public ImageLoaderTask setOnImageLoaderTaskLoadedListner(OnImageLoaderTaskLoadedListner mOnImageLoaderTaskLoadedListner)
	{
		this.mOnImageLoaderTaskLoadedListner = mOnImageLoaderTaskLoadedListner;
		return this;
	}

	public ImageLoaderTask setOnImageLoaderTaskProgressUpdatedListner(OnImageLoaderTaskProgressUpdatedListner mOnImageLoaderTaskProgressUpdatedListner)
	{
		this.mOnImageLoaderTaskProgressUpdatedListner = mOnImageLoaderTaskProgressUpdatedListner;
		return this;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		notifyProgress(0);
		setPlaceHolder();
	}

	private ImageView getTargetImageView()
	{
		return targetImageView;
	}

	private void setPlaceHolder()
	{
		if (getTargetImageView() != null)
		{
			// An explicit drawable wins over a resource ID; the decoded resource is stored in
			// placeHolderDrawable, so it is decoded once per task.
			if (placeHolderDrawable == null && placeHolderResID > 0)
			{
				Bitmap placeHolderBitmap = BitmapFactory.decodeResource(mContext.getResources(), placeHolderResID);
				placeHolderDrawable = new BitmapDrawable(mContext.getResources(), placeHolderBitmap);
			}
			// With no placeholder of either kind this passes null and clears the view.
			getTargetImageView().setImageDrawable(placeHolderDrawable);
		}
	}

	@Override
	protected Bitmap doInBackground(String... strings)
	{
		// Only the first URL passed to execute is used.
		String url = strings[0];
		Bitmap bm = null;
		try
		{
			bm = fetchBitmapFromWeb(url);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bm;
	}

	private Bitmap fetchBitmapFromWeb(String url) throws MalformedURLException, IOException
	{
		URLConnection conn = openConnection(url);
		InputStream is = conn.getInputStream();
		// getContentLength gives -1 when the length is unknown, so -1 or e.g. 5,000 bytes both
		// fall back to the 1,228,800 total in the next statement.
		int totalLen = conn.getContentLength();
		// 少于 DEFAULT_BUFFER_SIZE，不能达到0->1的效果，也无需显示进度条
		InputStreamWrapper bis = new InputStreamWrapper(is, DEFAULT_BUFFER_SIZE, totalLen < DEFAULT_BUFFER_SIZE ? DEFAULT_MAX_FILE_SIZE : totalLen);
		bis.setProgressListener(new InputStreamWrapper.InputStreamProgressListener()
		{

			@Override
			public void onProgress(float progressValue, long bytesLoaded, long bytesTotal)
			{
				// The fraction is turned into a whole percent by truncation, e.g. 0.257 becomes
				// 25.
				publishProgress((int) (progressValue * 100));
			}
		});

		// Null options mean default decoding; decodeStream returns null for data it cannot decode.
		Bitmap bm = BitmapFactory.decodeStream(bis, null, makeBitmapFactoryOptions());
		bis.close();
		is.close();
		return bm;
	}

	private URLConnection openConnection(String urlString) throws IOException, MalformedURLException
	{
		URL url = new URL(urlString);
		URLConnection connection = url.openConnection();
		// Runs before connect so that whatever it adds to the request is in place when the request
		// is made.
		com.evlanix.net.Utility.attachCurrentSessionID(connection);
		connection.connect();
		return connection;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
		if (bitmap == null)
		{
			notifyLoadResult(null, false);
		}
		else
		{
			setTargetImageView(bitmap);
			notifyLoadResult(bitmap, true);
		}
	}

	private BitmapFactory.Options makeBitmapFactoryOptions()
	{
		BitmapFactory.Options ret = null;
		if (null != config)
		{
			ret = new BitmapFactory.Options();
			ret.inPreferredConfig = config;
		}
		return ret;
	}

	private void setTargetImageView(Bitmap bitmap)
	{
		if (getTargetImageView() != null)
			getTargetImageView().setImageBitmap(bitmap);
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		// The Integer percent is widened to float, so listeners get 0 to 100, not a fraction.
		notifyProgress(values[0]);
	}

	private void notifyProgress(float progress)
	{
		if (mOnImageLoaderTaskProgressUpdatedListner != null)
		{
			mOnImageLoaderTaskProgressUpdatedListner.onImageLoaderProgressUpdated(progress);
		}
	}

	/**
	 * Both callbacks run on the UI thread because onPostExecute does.
	 */
	private void notifyLoadResult(Bitmap bitmap, boolean success)
	{
		if (mOnImageLoaderTaskLoadedListner != null)
		{
			if (success)
			{
				mOnImageLoaderTaskLoadedListner.onImageLoaded(bitmap);
			}
			else
			{
				mOnImageLoaderTaskLoadedListner.onImageLoadFailed();
			}
		}
	}
}
