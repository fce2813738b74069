/*
 * Modal dialog that shows a long image in a LongImageView, loaded from a resource, a path, a
 * bitmap or a web address. For a web address it keeps a per-address timestamp in a named
 * BasicStorage and the image file in WebResourceCache, both under the same key. A file saved
 * within the last day is shown from disk; otherwise the image is downloaded with ImageLoaderTask,
 * saved, timestamped and shown. Tapping the image closes the dialog, and showProgressWhenLoading
 * must be called before setImageUrl to take effect.
 */
package com.evlanix.valtevo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evlanix.android.gui.BlockPopupDialog;
import com.evlanix.android.gui.CircleProgressBar;
import com.evlanix.android.gui.gallery.ImageLoaderTask;
import com.evlanix.app.BasicStorage;
import com.evlanix.app.BasicStorageFactory;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.cache.WebResourceCache;

public class LongImageViewPopsWindow extends BlockPopupDialog implements
        View.OnClickListener {
    public LongImageViewPopsWindow(Context context) {
        super(context);
        mContext = context;
        initThis();
    }

    /**
     * The click listener is set on the LongImageView here, before any image is loaded, so every
     * slice it later creates closes the dialog when tapped.
     */
    private void initThis() {
        mRootView = (FrameLayout) LayoutInflater.from(mContext).inflate(defLayoutResID,null);

        mCircleProgressBar = (CircleProgressBar) mRootView.findViewById(R.id.progressBar);
        mCircleProgressBar.setProgress(0);
        mCircleProgressBar.setVisibility(View.GONE);

        mLongImageView = (LongImageView) mRootView.findViewById(R.id.longImageView);
        mLongImageView.setOnClickListener(this);

        mStorage = BasicStorageFactory.instance().getStorage(STORATE_NAME_STRING);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDialog.getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return mRootView;
    }

    public void showProgressWhenLoading(boolean showProgress)
    {
        mShowProgressWindow = showProgress;
    }

    public void setImageResID(int ResID){
        mLongImageView.setBitmapResID(ResID);
    }

    public void setImagePath(String path) {
        mLongImageView.setBitmapPath(path);
    }

    public void setBitmap(Bitmap bitmap) {
        mLongImageView.setBitmap(bitmap);
    }

    /**
     * getStorageValue returns -1 when no time is stored. Example: a file saved 10 hours ago and
     * still present is shown from its path; one saved 25 hours ago, or whose file is gone, is
     * downloaded again.
     */
    public void setImageUrl(Uri uri)
    {
        mUri = uri;

        String fileName = getStorageKey(uri);
        long lastModifiedTime = getStorageValue(mUri);
        boolean needLoadFromWeb =  false;

        if (lastModifiedTime != -1)
        {
            if (System.currentTimeMillis() - lastModifiedTime < ONE_DAY)
            {
                if(WebResourceCache.sTheOne.isExist(fileName)){
                    setImagePath(WebResourceCache.sTheOne.getAbsolutePath(fileName));
                }else{
                    needLoadFromWeb = true;
                    // The stale cache file is removed before the download writes a fresh one under
                    // the same name.
                    WebResourceCache.sTheOne.deleteFile(fileName);
                }
            }
            else
            {
                needLoadFromWeb = true;
            }
        }
        else
        {
            needLoadFromWeb = true;
        }

        if(needLoadFromWeb){
            if(mShowProgressWindow){
                mCircleProgressBar.setVisibility(View.VISIBLE);
                mCircleProgressBar.setProgress(0);
                mCircleProgressBar.setText("0%");
            }

            ImageLoaderTask imageLoaderTask =  ImageLoaderTask.Build(mContext);
            imageLoaderTask.setOnImageLoaderTaskProgressUpdatedListner(new ImageLoaderTask.OnImageLoaderTaskProgressUpdatedListner() {
                @Override
                public void onImageLoaderProgressUpdated(float p) {
                    // Progress arrives as a percentage: 45 becomes 0.45 for the bar, and the float
                    // prints as "45.0%".
                    mCircleProgressBar.setProgress(p / 100);
                    mCircleProgressBar.setText(p + "%");
                }
            });
            imageLoaderTask.setOnImageLoaderTaskLoadedListner(new ImageLoaderTask.OnImageLoaderTaskLoadedListner() {
                @Override
                public void onImageLoaded(final Bitmap bitmapFromWeb) {
                    saveFile(bitmapFromWeb);

                    mCircleProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onImageLoadFailed() {
                    // On failure a placeholder drawable is shown through the same slicing path.
                    setImageResID(R.drawable.ic_gallery_load_failed);

                    mCircleProgressBar.setVisibility(View.GONE);
                }
            });
            imageLoaderTask.execute(uri.toString());
        }
    }

    /**
     * The timestamp is written only when the save succeeds, so a failed save means a new download
     * next time. The bitmap is shown through the Activity's UI thread, which requires mContext to
     * be an Activity.
     */
    private void saveFile(final Bitmap bitmapFromWeb){
        String fileName = getStorageKey(mUri);

        boolean isSaveOK = WebResourceCache.sTheOne.saveBitmap(
                fileName,
                bitmapFromWeb,
                Bitmap.CompressFormat.JPEG, 100);
        if (isSaveOK) {
            putStorageValue(mUri);
        }

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setBitmap(bitmapFromWeb);
            }
        });
    }

    /**
     * The fixed prefix plus the URI hash code names both the cache file and the timestamp entry,
     * so addresses with equal hash codes share one entry.
     */
    private String getStorageKey(Uri uri)
    {
        return STORATE_FILENAME_KEY_HEADER + String.valueOf(uri.hashCode());
    }

    private long getStorageValue(Uri uri)
    {
        return mStorage.getLong(getStorageKey(uri), -1);
    }

    private void putStorageValue(Uri uri)
    {
        mStorage.put(getStorageKey(uri), System.currentTimeMillis());
    }

    @Override
    public void onClick(View v) {
        endModal(0);
    }

    private final int defLayoutResID = R.layout.dialog_long_image_view;
    private boolean mShowProgressWindow;
    private LongImageView mLongImageView;
    private Context mContext;
    private CircleProgressBar mCircleProgressBar;
    private Uri mUri;
    private BasicStorage mStorage;
    private FrameLayout mRootView;

    private static final String STORATE_NAME_STRING = "long_image_cache";
    private static final String STORATE_FILENAME_KEY_HEADER = "image_cache_";

    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final int ONE_DAY = 24 * 60 * 60 * 1000;
}
