/*
 * Static helpers that keep bitmaps within a byte budget. openBitmap estimates a file's decoded
 * ARGB_8888 size and picks inSampleSize against the smaller of the caller's cap and 70% of
 * available memory. getSampledBitmapWithLimitSize shrinks an in-memory bitmap step by step. The
 * JPEG helpers search qualities from 100 down to 0 in steps of 10 for the first one whose output
 * fits a byte limit. openBitmap returns null on an empty path, null options or OutOfMemoryError.
 */
package com.evlanix.android.gui.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 加载数据到Bitmap，适用于2D图，对于内存的要求经过缩放后必须足够<br>
 */
public class SafeBitmap
{
	/**
	 * 记录日志
	 * 
	 * @param msg
	 */
	private static void Log(String msg)
	{
		Logger.getLogger("SafeBitmap").log(Level.WARNING, msg);
	}

	/**
	 * 会根据内存大小、文件大小来动态创建较小的Bitmap
	 * 
	 * @param context
	 * @param path
	 * @param options
	 * @return
	 */
	public static Bitmap openBitmap(Context context, String path, Options options)
	{
		Bitmap bm = null;
		if (TextUtils.isEmpty(path))
		{
			Log("path should not be empty!");
		}
		else if (options == null)
		{
			Log("options should not be null!");
		}
		else
		{
			Uri uri = Uri.parse(path);
			String final_path = uri.getPath();

			double ratio = 1.0;
			// 计算文件大小
			long bFSize = calcuBitmapSize(context, final_path);
			// 设置最大文件 = Min{options.maxSize,0.7*可用内存}
			long maxFSize = Utility.getAvailableMemory(context);
			// The memory figure is cut to 70% before the caller's maxSize is applied as a second
			// cap.
			maxFSize = (long) (maxFSize * 0.7f);
			maxFSize = Math.min(maxFSize, options.maxSize);
			// 进行缩放动态计算
			if (bFSize > maxFSize)
			{
				Log("size too big:" + bFSize);
				ratio = (float) bFSize / maxFSize;
				// Memory grows with the square of the side length, hence the square root; e.g.
				// 3,200,000 over 358,400 gives 8.93, square root 2.99, plus 1 is 3.99.
				ratio = Math.sqrt(ratio) + 1;
			}
			else
			{
				Log("size is OK:" + bFSize);
			}

			BitmapFactory.Options opt = new BitmapFactory.Options();
			// The cast truncates, so 3.99 becomes 3; the decoder rounds this down to a power of
			// two, so it acts as 2. A ratio of 1.0 decodes at full size.
			opt.inSampleSize = (int) ratio;
			try
			{
				// 创建本地Bitmap
				bm = BitmapFactory.decodeFile(final_path, opt);
			}
			catch (OutOfMemoryError e)
			{
				bm = null;
			}
		}
		return bm;
	}

	/**
	 * 返回byte数量
	 * 
	 * @param context
	 * @param path
	 * @return
	 */
	public static long calcuBitmapSize(Context context, String path)
	{
		// The estimate is width × height × 4 bytes per pixel (ARGB_8888): 1000×800 gives 3,200,000.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// 获取原图的宽、高
		BitmapFactory.decodeFile(path, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		// 计算位图实际占用内存的大小
		return (long) width * height * 4;
	}

	/**
	 * 获取一个Bitmap实际大小
	 * 
	 * @param bitmap
	 * @return byte
	 */
	@SuppressLint("NewApi")
	public static int getBitmapBytes(Bitmap bitmap)
	{
		int result = 0;
		// getByteCount exists only from API 12, so older devices use row bytes times height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			result = bitmap.getByteCount();
		}
		else
		{
			result = bitmap.getRowBytes() * bitmap.getHeight();
		}

		if (result < 0)
		{
			throw new IllegalStateException("Negative size: " + bitmap);
		}
		return result;
	}

	public static Bitmap getSampledBitmapWithLimitSize(Bitmap srcBitmap, int limit_size_bytes)
	{
		Bitmap bm = null;
		if (srcBitmap != null)
		{
			float scale = 1;
			bm = srcBitmap;
			// Each pass rescales the previous result, so sides shrink cumulatively to 0.9, then
			// 0.72, then 0.504 of the source; it gives up with null once scale falls to 0.3 or
			// below.
			while (getBitmapBytes(bm) > limit_size_bytes)
			{
				// does not supports percent below 0.3
				scale = scale - 0.1f;
				if (scale <= 0.3f)
				{
					bm = null;
					break;
				}
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale); // 长和宽放大缩小的比例
				Bitmap resizeBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
				// Only intermediate copies are recycled; the caller's source bitmap is left
				// intact.
				if (srcBitmap != bm)
					bm.recycle();
				bm = resizeBitmap;
			}
		}

		return bm;
	}

	/**
	 * 获取Bitmap流大小
	 * 
	 * @param bmp
	 * @param quality
	 * @return
	 */
	public static int getBitmapSizeAsStream(Bitmap bmp, int quality)
	{
		int byteLen = 0;
		if (bmp != null)
		{
			ByteArrayOutputStream baos = null;
			// If compress throws, the raw in-memory size of the bitmap is returned instead.
			byteLen = bmp.getByteCount();
			try
			{
				baos = new ByteArrayOutputStream();
				// Quality runs 0 to 100; the compressed length is the returned size.
				bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				baos.flush();
				byteLen = baos.size();
				baos.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (baos != null)
				{
					try
					{
						baos.close();
					}
					catch (IOException e)
					{

					}
				}
			}
		}
		return byteLen;
	}

	/**
	 * 获取Bitmap数据流
	 * 
	 * @param bmp
	 * @param quality
	 * @return
	 */
	public static byte[] getBitmaDataAsByteArray(Bitmap bmp, int quality)
	{
		byte[] byteArray = null;
		if (bmp != null)
		{
			ByteArrayOutputStream baos = null;
			try
			{
				baos = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				baos.flush();
				byteArray = baos.toByteArray();
				baos.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (baos != null)
				{
					try
					{
						baos.close();
					}
					catch (IOException e)
					{

					}
				}
			}
		}
		return byteArray;
	}

	/**
	 * 获取Bitmap数据流
	 * 
	 * @param bmp
	 * @return
	 */
	public static byte[] getBitmaDataAsByteArrayWithLimitSize(Bitmap bmp, int limit_size_bytes)
	{
		byte[] ret = null;
		if (bmp != null)
		{
			int quality = 0;
			// Tries up to 11 qualities, compressing fully each time, then compresses once more at
			// the chosen quality; null is returned if even quality 0 is over the limit.
			for (quality = 100; quality >= 0; quality -= 10)
			{
				int fsize = getBitmapSizeAsStream(bmp, quality);
				if (fsize <= limit_size_bytes)
				{
					ret = getBitmaDataAsByteArray(bmp, quality);
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * Options
	 */
	public static class Options
	{

		/**
		 * openBitmap compares this byte cap with the estimated decoded size, not with the file's
		 * size on disk.
		 */
		long maxSize; // 单位
						// Byte

		public long getMaxSize()
		{
			return maxSize;
		}

		public void setMaxSize(long maxByte)
		{
			this.maxSize = maxByte;
		}

	}
}
