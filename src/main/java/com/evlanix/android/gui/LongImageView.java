/*
 * Shows a possibly very tall image in a vertical scroll view by cutting it into horizontal strips,
 * each shown as its own ImageView in an inner vertical LinearLayout. Each public setter (Bitmap,
 * file path or resource id) first reads the source width and height. It then computes one scale
 * rate from screen density and width, and passes a BitmapRegionDecoder to processCutBitmap. That
 * method decodes, scales and appends the strips from top to bottom, with each strip's height
 * chosen so the scaled strip is about BITMAP_MAX_SIZE pixels tall. Clicks are handled by the
 * strips, not by the scroll view.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LongImageView extends ScrollView {

	public static final String TAG = "LongImageView";
	/**
	 * Pixel size targeted for a single scaled strip: strips are cut to BITMAP_MAX_SIZE / scaleRate
	 * source rows, and images wider than this after density scaling are scaled down to this width.
	 */
	public static final int BITMAP_MAX_SIZE = 2730;
    private Context mContext;
    
	private LinearLayout mLayout;
	private LinearLayout.LayoutParams mDefaultLayoutParams;
	/**
	 * Given to each strip ImageView when it is created; see setOnClickListener.
	 */
	private OnClickListener mOnClickListener;

	 public LongImageView(Context context) {
        this(context, null);
    }

    public LongImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initUIs();
    }

    private void initUIs() {
        
        // ScrollView accepts only one direct child, and that child has to be the internal
        // LinearLayout added below.
        if (getChildCount() != 0) {
            throw new IllegalStateException("LongImageView: you must not add any child in layout xml files");
        }
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
        
        mDefaultLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayout = new LinearLayout(mContext);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        // Wrap-content params for the inner container as the scroll view's child; each strip gets
        // mDefaultLayoutParams instead (full width, wrap height).
        mLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(mLayout);
        
    }
    
    class BitmapSizeInfo{
    	int width;
    	int height;
    	
    	public BitmapSizeInfo() {
    	}
    	
    	public BitmapSizeInfo(int width, int height) {
    		this.width = width;
    		this.height = height;
    	}
    }
    
    /**
     * The bitmap is re-encoded as JPEG for the region decoder, so the strips come from that
     * compressed copy rather than from the passed pixels.
     */
    public void setBitmap(Bitmap bitmap) {
    	// check bitmap size
    	BitmapSizeInfo info = new BitmapSizeInfo(bitmap.getWidth(), bitmap.getHeight());
    	float scaleRate = adjustScaleRateToFitScreenAndAvoidExceed(info);
    	processCutBitmap(getBitmapRegionDecoder(bitmap), info, scaleRate);
    }
    
    /**
     * The file is opened twice: once to read only its bounds and once by the region decoder.
     */
    public void setBitmapPath(String filePath) {
    	// check file size
    	BitmapSizeInfo info = getBitmapSizeInfo(filePath);
        float scaleRate = adjustScaleRateToFitScreenAndAvoidExceed(info);
        processCutBitmap(getBitmapRegionDecoder(filePath), info, scaleRate);
    }
    
    public void setBitmapResID(int resID) {
    	// check res id size
    	BitmapSizeInfo info = getBitmapSizeInfo(resID);
        float scaleRate = adjustScaleRateToFitScreenAndAvoidExceed(info);
        processCutBitmap(getBitmapRegionDecoder(resID), info, scaleRate);
    }

	/**
	 * Rejects a null decoder, missing or zero-sized info, or a scale rate below 1, logging and
	 * adding no strips.
	 */
	private void processCutBitmap(BitmapRegionDecoder decoder, BitmapSizeInfo info, Float scaleRate) {
		if (decoder == null || info == null || info.width == 0 || info.height == 0 || scaleRate < 1) {
	        Log.d(TAG, ": decode bitmap by BitmapRegionDecoder failed because params error!");
	        return;
        }
        // cut bitmap and convert to ImageView and add to Layout piece by piece
        int curHeight = 0;
        // Source rows per strip. Example: scaleRate 3.0 gives 2730 / 3.0 = 910 rows, so an image
        // 2000 rows tall yields strips 0-910, 910-1820 and 1820-2000, the last clamped to
        // info.height.
        int nowDecodeHeight = (int) (BITMAP_MAX_SIZE / scaleRate);
		// A do-while runs at least once, so any accepted image produces at least one strip.
		do {
	        int lastLineHeight = curHeight + nowDecodeHeight >= info.height ? info.height : curHeight + nowDecodeHeight;
	        Rect rect = new Rect(0, curHeight, info.width, lastLineHeight);
	        Bitmap bitmap = decoder.decodeRegion(rect, null);
	        // Adding 0.5 before the int cast rounds to the nearest pixel; a 910-row strip at rate
	        // 3.0 becomes 2730 pixels tall.
	        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scaleRate + 0.5f),  (int)(bitmap.getHeight() * scaleRate + 0.5f), true);
	        bitmap.recycle();
	        
	        ImageView imageView = createImageView();
	        imageView.setImageBitmap(scaledBitmap);
	        addImageViewChild(imageView);
	        // Advances by the full strip height even after the clamped last strip, which makes
	        // curHeight reach or pass info.height and ends the loop.
	        curHeight += nowDecodeHeight;
        } while(curHeight < info.height);
        
        // releases the resources held by a decoder
        decoder.recycle();
	}
    
	/**
	 * Returns null when the decoder cannot be created, and processCutBitmap treats null as
	 * failure; the false flag makes the decoder non-shareable.
	 */
	private BitmapRegionDecoder getBitmapRegionDecoder(Bitmap bitmap) {
		BitmapRegionDecoder decoder = null;
        try {
			decoder = BitmapRegionDecoder.newInstance(Bitmap2IS(bitmap), false);
		} catch (IOException e) {
			e.printStackTrace();
		}
        return decoder;
    }
    
    /**
     * Compresses at JPEG quality 100 into memory and wraps the resulting bytes in a new stream for
     * the decoder.
     */
    private InputStream Bitmap2IS(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		try {
			baos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		InputStream sbs = new ByteArrayInputStream(baos.toByteArray());
		return sbs;
	}    
	
	// create decoder
	private BitmapRegionDecoder getBitmapRegionDecoder(String filePath) {
    	BitmapRegionDecoder decoder = null;
        try {
			decoder = BitmapRegionDecoder.newInstance(filePath, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
        return decoder;
    }
	
    /**
     * The raw resource stream is opened only to create the decoder and is closed right after; an
     * IOException leaves the result null.
     */
    private BitmapRegionDecoder getBitmapRegionDecoder(int resID) {
    	BitmapRegionDecoder decoder = null;
        try {
        	InputStream is = mContext.getResources().openRawResource(resID);
			decoder = BitmapRegionDecoder.newInstance(is, true);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return decoder;
    }
    
    /**
     * Starts from density / 160 and adjusts for width. At 480 dpi (rate 3.0), a 1000-pixel-wide
     * image gives 3000 > 2730, so the rate becomes 3.0 * 2730 / 3000 = 2.73. A 200-pixel image on
     * a 1080-pixel screen gives 600, and the rate becomes 3.0 * (1080 / 600) with whole-number
     * division, i.e. 3.0 * 1 = 3.0. In all other cases the density rate is kept.
     */
    private float adjustScaleRateToFitScreenAndAvoidExceed(BitmapSizeInfo info) {
    	
    	Resources resources = mContext.getResources();
    	int screenWidth = getScreenWidth(resources);
    	float defaultScaleRate = getDefaultScaleRate(resources);
    	int cal_width = (int) (info.width * defaultScaleRate);
    	
        if (cal_width > BITMAP_MAX_SIZE) {
            return defaultScaleRate * BITMAP_MAX_SIZE / cal_width;
        } else if (cal_width > 0 && cal_width < screenWidth) {
        	return defaultScaleRate * (screenWidth / cal_width);
        } else {
        	return defaultScaleRate;
        }
    }
    
    private BitmapSizeInfo getBitmapSizeInfo(int resID) {
    	BitmapSizeInfo info = new BitmapSizeInfo();
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inJustDecodeBounds = true;
    	// inScaled false reports raw pixel sizes rather than density-scaled ones, matching the
    	// pixel coordinates used by the region decoder.
    	options.inScaled = false;
    	BitmapFactory.decodeResource(mContext.getResources(), resID, options);
    	info.width = options.outWidth;
    	info.height = options.outHeight;
    	return info;
    }
    
    private BitmapSizeInfo getBitmapSizeInfo(String filePath) {
    	BitmapSizeInfo info = new BitmapSizeInfo();
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(filePath, options);
    	info.width = options.outWidth;
    	info.height = options.outHeight;
    	return info;
    }
    
    private ImageView createImageView() {
        RecyclableImageView imageView = new RecyclableImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        imageView.setOnClickListener(mOnClickListener);
        return imageView;
    }

    private void addImageViewChild(ImageView imageView) {
    	
    	mLayout.addView(imageView, mDefaultLayoutParams);
    	
    	// Measures with both specs 0, i.e. MeasureSpec.UNSPECIFIED, and logs the resulting width
    	// for debugging.
    	measure(0, 0);
        int width = getMeasuredWidth();
        Log.d("setBitmapResID", "width:" + width);
    }
    
	/**
	 * The listener is not registered on the scroll view. It is stored and given to strips created
	 * later, so strips receive it only if this is called before setBitmap, setBitmapPath or
	 * setBitmapResID.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}
    
	/**
	 * Density relative to the 160 dpi baseline, e.g. 320 dpi gives 2.0.
	 */
	private float getDefaultScaleRate(Resources resources) {
		int defaultDensity = 160;
		int metrics = resources.getDisplayMetrics().densityDpi;
    	float rate =  (float)metrics / (float)defaultDensity;
		return rate; 
		
	}
	
	private int getScreenWidth(Resources resources) {
		return resources.getDisplayMetrics().widthPixels;
	}
    
}
