/*
 * Shows a tall image as a vertical stack of ImageView slices inside a scroll view. Each setBitmap*
 * entry reads the source size and picks a scale rate from screen density and width.
 * processCutBitmap then decodes horizontal bands with a BitmapRegionDecoder, scales each band and
 * appends it to the inner vertical LinearLayout. The band height in source pixels is chosen so
 * each scaled band is at most BITMAP_MAX_SIZE tall. The stored click listener is attached only to
 * slices created after it is set, so set it before loading an image.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evlanix.android.gui.RecyclableImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LongImageView extends ScrollView {
    public static final String TAG="LongImageView";
    public static final int BITMAP_MAX_SIZE = 2730;//当拆分图片时，需要小于BITMAP_MAX_SIZE*BITMAP_MAX_SIZE
    public LongImageView(Context context){
        this(context,null);
    }

    public LongImageView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public LongImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        mContext=context;

        initUIs();
    }

    /**
     * ScrollView holds a single direct child; the vertical LinearLayout built here is that child,
     * and every slice is added to it rather than to the scroll view.
     */
    private void initUIs(){
        if(getChildCount() !=0){
            throw new IllegalStateException("LongImageView: you must not add any child in layout xml files");
        }

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        setOverScrollMode(OVER_SCROLL_ALWAYS);

        mDefaultLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        mDefaultLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        mLayout = new LinearLayout(mContext);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(mLayout,mDefaultLayoutParams);
    }

    /**
     * The bitmap is re-encoded to JPEG in memory so a region decoder can read it; nothing here
     * removes earlier slices, so a second call appends after the first set.
     */
    public void setBitmap(Bitmap bitmap){
        BitmapSizeInfo sizeInfo = new BitmapSizeInfo(bitmap.getWidth(),bitmap.getHeight());

        float scaleRate = adjustScaleRateToFitScreenAndAvoidExceed(sizeInfo);

        processCutBitmap(getBitmapRegionDecoder(bitmap),sizeInfo, scaleRate);
    }

    public void setBitmapPath(String path) {
        BitmapSizeInfo sizeInfo = getBitmapSizeInfo(path);

        float scaleRate = adjustScaleRateToFitScreenAndAvoidExceed(sizeInfo);
        processCutBitmap(getBitmapRegionDecoder(path),sizeInfo,scaleRate);
    }

    public void setBitmapResID(int resID) {
        BitmapSizeInfo sizeInfo = getBitmapSizeInfo(resID);

        float scaleRate = adjustScaleRateToFitScreenAndAvoidExceed(sizeInfo);
        processCutBitmap(getBitmapRegionDecoder(resID),sizeInfo,scaleRate);
    }

    /**
     * A null decoder, zero width or height, or a rate below 1 only logs a line and adds no slices.
     * Example: rate 2.0 gives 2730/2.0 = 1365 source rows per band, so a 3000-row image yields
     * bands 0-1365, 1365-2730 and 2730-3000, scaled to about 2730, 2730 and 540 rows.
     */
    private void processCutBitmap(BitmapRegionDecoder decoder, BitmapSizeInfo info, Float scaleRate){
        if(decoder==null || info==null || info.width==0 || info.height == 0 || scaleRate<1.0f){
            Log.d(TAG,": decode bitmap by BitmapRegionDecoder failed because params error!");
            return;
        }

        int curHeight=0;
        int lastHeight = (int) (BITMAP_MAX_SIZE/scaleRate);

        do{
            // The last band is clipped to the image height so the decode rectangle never runs past
            // the bottom.
            int bottom = (lastHeight+curHeight) >= info.height ? info.height : lastHeight+curHeight;

            Rect rect = new Rect(0, curHeight, info.width, bottom);

            Bitmap bitmap=decoder.decodeRegion(rect, null);
            // Adding 0.5 before the int cast rounds the scaled size to the nearest pixel instead
            // of truncating.
            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) ((bitmap.getWidth() * scaleRate) + 0.5f),
                    (int) ((bitmap.getHeight() * scaleRate) + 0.5f), true);
            // The unscaled band is released as soon as the scaled copy exists, so only one
            // full-size band is held at a time.
            bitmap.recycle();

            final ImageView imageView = createImageView();
            imageView.setImageBitmap(scaledBitmap);

            addImageViewChild(imageView);

            curHeight += lastHeight;
        }while(curHeight < info.height);

        // The decoder is recycled only after the loop, since every band is read from it.
        decoder.recycle();
    }

    private BitmapRegionDecoder getBitmapRegionDecoder(Bitmap bitmap){
        BitmapRegionDecoder decoder=null;

        try {
            decoder=BitmapRegionDecoder.newInstance(Bitmap2IS(bitmap),false);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return decoder;
    }

    /**
     * Compresses at JPEG quality 100 into a byte buffer and wraps the bytes in a stream for
     * BitmapRegionDecoder; JPEG has no alpha channel, so transparency is lost here.
     */
    private InputStream Bitmap2IS(Bitmap bm){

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

    private BitmapRegionDecoder getBitmapRegionDecoder(String path){
        BitmapRegionDecoder decoder=null;

        try {
            decoder=BitmapRegionDecoder.newInstance(path,true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return decoder;
    }

    private BitmapRegionDecoder getBitmapRegionDecoder(int resID){
        BitmapRegionDecoder decoder=null;

        try {
            // The decoder reads the raw resource stream, so its coordinates match the unscaled
            // size reported by getBitmapSizeInfo(int).
            InputStream is = mContext.getResources().openRawResource(resID);
            decoder=BitmapRegionDecoder.newInstance(is,true);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return decoder;
    }

    /**
     * Starts from the density rate, then caps the scaled width at BITMAP_MAX_SIZE or widens narrow
     * images toward the screen width. Example at 480 dpi (rate 3.0): width 1000 gives 3000 > 2730,
     * so the rate is 2730*3.0/3000 = 2.73. Width 300 gives 900 on a 1080-pixel screen, and the
     * integer quotient 1080/900 = 1 leaves the rate at 3.0.
     */
    private float adjustScaleRateToFitScreenAndAvoidExceed(BitmapSizeInfo sizeInfo){
        Resources ress = mContext.getResources();

        int screenWidth = getScreenWidth(ress);
        float defaultScaleRate = getDefaultScaleRate(ress);

        int scaleWidth=(int) (sizeInfo.width * defaultScaleRate);


        float scaleRate=defaultScaleRate;

        if(scaleWidth > BITMAP_MAX_SIZE) {
            scaleRate = BITMAP_MAX_SIZE * defaultScaleRate / scaleWidth;
        }else if(scaleWidth > 0 && scaleWidth < screenWidth){
            scaleRate = defaultScaleRate * (screenWidth/scaleWidth);
        }

        return scaleRate;
    }

    private BitmapSizeInfo getBitmapSizeInfo(int ResID){
        BitmapSizeInfo info = new BitmapSizeInfo();

        // 设置为true,decodeFile先不去分配内存
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // inScaled is off so the reported size is the resource's own pixel size, matching the raw
        // stream the region decoder reads.
        options.inScaled = false;
        BitmapFactory.decodeResource(mContext.getResources(),ResID,options);
        info.width = options.outWidth;
        info.height = options.outHeight;

        return info;
    }

    private BitmapSizeInfo getBitmapSizeInfo(String path){
        BitmapSizeInfo info = new BitmapSizeInfo();

        // 设置为true,decodeFile先不去分配内存
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path,options);
        info.width = options.outWidth;
        info.height = options.outHeight;

        return info;
    }

    private ImageView createImageView(){
        final ImageView imageView = new RecyclableImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        imageView.setOnClickListener(mOnClickListener);

        return imageView;
    }

    /**
     * Measuring with UNSPECIFIED specs only feeds the logged width; the result is not used
     * otherwise.
     */
    private void addImageViewChild(final ImageView imageView){
        mLayout.addView(imageView, mDefaultLayoutParams);
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        final int width = getMeasuredWidth();
        Log.d("setBitmapResID", "width:" + width);
    }

    /**
     * Does not forward to the scroll view itself; the listener is stored and attached to each
     * slice in createImageView.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener){
        mOnClickListener = onClickListener;
    }

    /**
     * Density relative to 160 dpi; for example 480 dpi gives 3.0.
     */
    private float getDefaultScaleRate(Resources resources){
        int inDensity = DisplayMetrics.DENSITY_DEFAULT;//scale from 160dpi
        int inTargetDensity = resources.getDisplayMetrics().densityDpi;

        return (float)inTargetDensity/inDensity;
    }

    private int getScreenWidth(Resources resources){
        return resources.getDisplayMetrics().widthPixels;
    }

    /**
     * Source pixel size of the image; the no-argument constructor leaves both at 0, which
     * processCutBitmap rejects.
     */
    class BitmapSizeInfo{
        public BitmapSizeInfo(){}
        public BitmapSizeInfo(int width,int height){
            this.width = width;
            this.height = height;
        }

        int width,height;
    }

    private Context mContext;

    private LinearLayout mLayout;
    private OnClickListener mOnClickListener;
    private LinearLayout.LayoutParams mDefaultLayoutParams;
}
