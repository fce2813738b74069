/*
 * The constructor adds two full-size, center-cropped ImageViews, sharp first and blurred second.
 * setBluredImageUri loads the same URI into both through PicassoHelp, and the second load goes
 * through a shared transformation that blurs by shrinking and enlarging the image. setBluredLevel
 * changes only the blurred view's image alpha, so moving between sharp and blurred needs no new
 * bitmap.
 */
package com.evlanix.valtevo.view.bluredlayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evlanix.valtevo.picassohelp.PicassoHelp;
import com.squareup.picasso.Transformation;

/**
 * A frame layout with an image background drawn twice, sharp and blurred; the blur level is the
 * opacity of the blurred copy over the sharp one. The children sit above both.
 */
public class BluredBgFrameLayout extends FrameLayout implements IBluredBgLayout {

    /** The blurred copy is made by shrinking the image by this factor and stretching it back. */
    private static final int BLUR_DOWN_SCALE = 8;

    private final ImageView mSharpImageView;
    private final ImageView mBluredImageView;

    /**
     * Shared by all instances. Its key, "blur8" here, lets Picasso cache the blurred result
     * separately from the sharp one.
     */
    private static final Transformation BLUR_TRANSFORMATION = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            // A 1000x600 source becomes 125x75 and is then stretched back to 1000x600 with
            // filtering, which smears detail. The max(1, …) keeps images under 8 pixels wide or
            // tall from scaling to zero, which createScaledBitmap rejects.
            Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / BLUR_DOWN_SCALE),
                    Math.max(1, source.getHeight() / BLUR_DOWN_SCALE), true);
            Bitmap blured = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
            // createScaledBitmap may return its input when the size does not change, so each
            // recycle is guarded and the bitmap being returned is never freed. When a new bitmap
            // is returned, Picasso expects the source to be recycled.
            if (small != blured && small != source)
                small.recycle();
            if (blured != source)
                source.recycle();
            return blured;
        }

        @Override
        public String key() {
            return "blur" + BLUR_DOWN_SCALE;
        }
    };

    public BluredBgFrameLayout(Context context) {
        this(context, null);
    }

    public BluredBgFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSharpImageView = createBgImageView(context);
        mBluredImageView = createBgImageView(context);
        // Starts fully sharp: the blurred copy stays transparent until a level is set.
        setBluredLevel(0);
    }

    private ImageView createBgImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added in the constructor, so both lie behind the children from XML; the blurred one on top.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return imageView;
    }

    public void setBluredImageUri(Uri uri) {
        PicassoHelp.load(uri).fit().centerCrop().into(mSharpImageView);
        PicassoHelp.load(uri).fit().centerCrop().transform(BLUR_TRANSFORMATION).into(mBluredImageView);
    }

    /** 0 shows the sharp image, 255 the blurred one; values outside are clamped. */
    @Override
    public void setBluredLevel(int level) {
        mBluredImageView.setImageAlpha(Math.max(0, Math.min(255, level)));
    }
}
