/*
 * Shows the drawable through its own matrix, which pinch gestures scale about their focus and
 * one-finger drags move. After every change, fixTranslation keeps the image covering the view or
 * centred in it. fitImage resets the matrix to the fitted, centred state whenever the drawable,
 * scale type or size changes, and it records the fit scale that bounds zooming. Gestures apply
 * only in matrix mode with a drawable that has a size. Otherwise ImageView handles touches.
 */
package com.evlanix.android.gui.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that can be zoomed by pinching and moved by dragging while its scale type is MATRIX.
 * The image starts fitted and centred; it zooms between that and MAX_ZOOM times it. While not
 * zoomed, a drag is left to the parent (e.g. a gallery pager).
 */
public class TouchImageView extends ImageView {

	public static final float MAX_ZOOM = 3f;

	private Matrix mMatrix = new Matrix();
	/**
	 * Scratch array that getCurrentScale reads the matrix entries into, reused to avoid an
	 * allocation per event.
	 */
	private final float[] mValues = new float[9];
	/**
	 * Scale at which the whole image fits; it is both the lower zoom bound and the reference for
	 * isZoomed.
	 */
	private float mFitScale = 1f;
	private final PointF mLast = new PointF();
	private boolean mDragging = false;
	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getCurrentScale();
				// Clamps the new scale into [mFitScale, mFitScale * MAX_ZOOM] and then applies
				// only the ratio. For example, fit 0.5, current 1.4 and gesture factor 1.2 give
				// target min(1.68, 1.5) = 1.5 and a postScale of about 1.07.
				float target = Math.max(mFitScale, Math.min(scale * detector.getScaleFactor(), mFitScale * MAX_ZOOM));
				float factor = target / scale;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				// Scaling about the focus can pull an edge inside the view, and this moves it
				// back.
				fixTranslation();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		super.setScaleType(scaleType);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private boolean isMatrixMode() {
		return getScaleType() == ScaleType.MATRIX && getDrawable() != null
				&& getDrawable().getIntrinsicWidth() > 0 && getDrawable().getIntrinsicHeight() > 0;
	}

	/** Fits the whole image into the view, centred. */
	private void fitImage() {
		// The super constructor may set a drawable before the fields are initialised.
		if (mMatrix == null || !isMatrixMode() || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int dw = getDrawable().getIntrinsicWidth();
		int dh = getDrawable().getIntrinsicHeight();
		// Takes the smaller ratio so both sides fit: a 2000x1000 image in a 1000x1000 view gives
		// min(0.5, 1.0) = 0.5.
		mFitScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		mMatrix.setScale(mFitScale, mFitScale);
		// Splits the leftover space evenly; in that example 1000 - 500 = 500 pixels remain
		// vertically, so the image is moved 250 down.
		mMatrix.postTranslate((getWidth() - dw * mFitScale) / 2f, (getHeight() - dh * mFitScale) / 2f);
		setImageMatrix(mMatrix);
	}

	private float getCurrentScale() {
		mMatrix.getValues(mValues);
		// Only uniform scales and translations are applied here, so the x scale stands for both
		// axes.
		return mValues[Matrix.MSCALE_X];
	}

	private boolean isZoomed() {
		// The 1 percent margin keeps float error after pinching back to the fit from counting as
		// zoomed.
		return getCurrentScale() > mFitScale * 1.01f;
	}

	/** Keeps the image over the view: centred along a side where it is smaller, no gap elsewhere. */
	private void fixTranslation() {
		// Reached only from touch handling that has passed isMatrixMode, so the drawable is
		// present and has a size.
		RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		mMatrix.mapRect(rect);
		mMatrix.postTranslate(getFixOffset(rect.left, rect.right, getWidth()),
				getFixOffset(rect.top, rect.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float getFixOffset(float start, float end, float viewSize) {
		float length = end - start;
		if (length <= viewSize) {
			// When the image is no longer than the view, it is moved to the centred position:
			// length 400 in a view of 1000, starting at 100, gives 300 - 100 = 200.
			return (viewSize - length) / 2f - start;
		} else if (start > 0) {
			// The image is longer than the view but leaves a gap before its start, so it is
			// shifted back to 0.
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		// The image covers the view at both ends, so no shift is needed.
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isMatrixMode()) {
			return super.onTouchEvent(event);
		}
		// Every event goes to the detector so it can follow all pointers, even when the same event
		// also drives a drag.
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLast.set(event.getX(), event.getY());
			mDragging = true;
			if (getParent() != null) {
				// Only a zoomed image claims the drag; at the fit scale the parent may still take
				// it, for example to change pages.
				getParent().requestDisallowInterceptTouchEvent(isZoomed());
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Pinching: keep the parent out of it.
			mDragging = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A second finger clears mDragging until the next ACTION_DOWN, so lifting one finger
			// of a pinch does not make the image jump.
			if (mDragging && !mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
				fixTranslation();
			}
			// Updated on every move, so the next delta is measured from the latest point even when
			// this move was not applied.
			mLast.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Consumes every event in matrix mode so the rest of the gesture keeps arriving here.
		return true;
	}
}
