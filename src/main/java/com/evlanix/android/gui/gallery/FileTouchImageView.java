/*
 * Touch image view that loads its picture from a local file path instead of the network.
 * setImageUrl starts a nested task that decodes the file through SafeBitmap and reports progress
 * 20 then 100. Everything else in that task is inherited from UrlTouchImageView.ImageLoadTask.
 */
package com.evlanix.android.gui.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

public class FileTouchImageView extends UrlTouchImageView
{

	public FileTouchImageView(Context context)
	{
		this(context, null);
	}

	public FileTouchImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setImageUrl(String imageUrl)
	{
		new ImageLoadTask().execute(imageUrl);
	}

	public class ImageLoadTask extends UrlTouchImageView.ImageLoadTask
	{

		@Override
		protected Bitmap doInBackground(String... strings)
		{
			String path = strings[0];
			Bitmap bm = null;
			try
			{
				publishProgress(20);
				SafeBitmap.Options options = new SafeBitmap.Options();
				// 350 × 1024 = 358,400 bytes; openBitmap lowers this further to 70% of available
				// memory when that is smaller.
				options.setMaxSize(350*1024);
				bm = SafeBitmap.openBitmap(FileTouchImageView.this.mContext, path, options);
				publishProgress(100);
			}
			catch (Exception e)
			{
				// Any failure leaves bm null, which is what the inherited result handling
				// receives.
				e.printStackTrace();
			}
			return bm;
		}
	}
}
