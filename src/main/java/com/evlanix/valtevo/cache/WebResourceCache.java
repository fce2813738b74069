package com.evlanix.valtevo.cache;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用于Image
 * 
 */
public class WebResourceCache
{

	public enum ResourceType
	{
		IMAGE, FILE, OTHER,
	}

	private static final String EMPTY_DIR = "";

	private static final String TAG = WebResourceCache.class.getSimpleName();

	private static final String APP_HOME_DIR = "valtevo";

	private static final String APP_WEB_CACHE_DIR = "web_cache";

	private String mAppHomeDir;

	private String mCacheDir;

	private boolean mInitSuccessful = false;

	public static WebResourceCache sTheOne = null;

	private WebResourceCache()
	{ // singleton
		init_cache_dir();
	}

	/**
	 * Created on first call and reused after that; the directory setup runs only in the
	 * constructor.
	 */
	public static WebResourceCache newInstance()
	{
		if (sTheOne == null)
		{
			sTheOne = new WebResourceCache();
		}
		return sTheOne;
	}

	private void init_cache_dir()
	{
		// The result is fixed at construction. It is true only if storage was mounted and both
		// directories exist or could be made.
		mInitSuccessful = isExternalStoratePrepared();
		mInitSuccessful = mInitSuccessful ? initAppHomeDir() : mInitSuccessful;
	}

	/**
	 * @return a File object in the cache dir
	 * @throws IOException if the cache dir is not accessible, or the file exists and may not be overridden
	 */
	public File createFile(String fileName, boolean canOverride) throws IOException
	{
		// The mount state is checked again on each call, because storage can go away after init.
		if (!isExternalStoratePrepared() || !mInitSuccessful)
		{
			throw new IOException("WebResourceCache: can not access SD card!");
		}
		// The name resolves inside the cache dir. The returned File is not created on disk.
		File newFile = new File(mCacheDir, fileName);
		if (newFile.exists() && !canOverride)
		{
			throw new IOException("WebResourceCache: file alreay exist:" + fileName);
		}
		return newFile;
	}

	/**
	 * @return if save successful
	 */
	public boolean saveBitmap(String fileName, Bitmap bitmap, Bitmap.CompressFormat format, int qualityRate)
	{
		boolean saveOK = false;
		File newFile;
		try
		{
			// Overwrite is allowed, so an existing file of that name is replaced.
			newFile = createFile(fileName, true);
			FileOutputStream outputStream = new FileOutputStream(newFile);
			bitmap.compress(format, qualityRate, outputStream);
			outputStream.flush();
			outputStream.close();
			saveOK = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return saveOK;
	}

	/**
	 * @return an existing File object in the cache dir
	 * @throws IOException if the cache dir is not accessible
	 * @throws FileNotFoundException if the file does not exist
	 */
	public File openFile(String fileName) throws IOException, FileNotFoundException
	{
		if (!isExternalStoratePrepared() || !mInitSuccessful)
		{
			throw new IOException("WebResourceCache: can not access SD card!");
		}
		File file;
		file = new File(mCacheDir, fileName);
		if (!file.exists())
		{
			throw new FileNotFoundException("WebResourceCache: file not exist:" + fileName);
		}
		return file;
	}

	public String getAbsolutePath(String fileName)
	{
		// Gives an empty string when init failed. Unlike the other methods, it does not recheck
		// the mount state.
		return mInitSuccessful ? (mCacheDir + "/" + fileName) : EMPTY_DIR;
	}

	public boolean isExist(String fileName)
	{
		boolean exist = false;
		if (isExternalStoratePrepared() && mInitSuccessful)
		{
			File file = new File(mCacheDir, fileName);
			exist = file.exists();
		}
		return exist;
	}

	public boolean deleteFile(String storageKey)
	{
		boolean deleteResult = false;
		if (isExternalStoratePrepared() && mInitSuccessful)
		{
			File file = new File(mCacheDir, storageKey);
			// Also false when no file of that name exists.
			deleteResult = file.delete();
		}
		return deleteResult;
	}

	private boolean initAppHomeDir()
	{
		boolean successful = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			File appHomeDir = new File(Environment.getExternalStorageDirectory(), APP_HOME_DIR);
			successful = appHomeDir.exists();
			if (!successful)
			{ // dir not exist
				// try to create dir
				successful = appHomeDir.mkdir();
			}
			else
			{ // home dir exist
				// A plain file at the home path is deleted and made again as a directory.
				if (!appHomeDir.isDirectory())
				{
					// unexpected: home dir exist as a file, not a dir.
					// delete it and create again (as a dir).
					successful = appHomeDir.delete();
					if (successful)
					{
						successful = appHomeDir.mkdir();
					}
				}
			}
			// assume we success to get external public home dir
			mAppHomeDir = successful ? appHomeDir.getAbsolutePath() : EMPTY_DIR;
			// On failure mAppHomeDir is empty and the cache dir is never set.
			if (!successful)
			{
				return successful;
			}
			else
			{ // we get all of happiness: now we want a web_cache dir
				// The cache dir sits inside the app home dir, as valtevo/web_cache under external
				// storage.
				File imageCacheDir = new File(appHomeDir, APP_WEB_CACHE_DIR);
				successful = imageCacheDir.exists();
				if (!successful)
				{ // dir not exist
					// try to create dir
					successful = imageCacheDir.mkdir();
				}
				else
				{ // cache dir exist
					if (!imageCacheDir.isDirectory())
					{
						// unexpected: cache dir exist as a file, not a dir.
						// delete it and create again (as a dir).
						successful = imageCacheDir.delete();
						if (successful)
						{
							successful = imageCacheDir.mkdir();
						}
					}
				}
				// assume we success to get external web cache dir
				mCacheDir = successful ? imageCacheDir.getAbsolutePath() : EMPTY_DIR;
			}
		}
		// False also when storage is not mounted; both directory fields then stay unset.
		return successful;
	}

	public boolean isExternalStoratePrepared()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
