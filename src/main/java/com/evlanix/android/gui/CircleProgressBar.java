/*
 * Draws a progress ring in layers, each covering the one before: an optional filled disc, a full
 * track circle, the progress arc, then the icon and text. Style comes from XML attributes read
 * once in the constructor and from setters, each of which stores a value and calls invalidate so
 * the next onDraw uses it. All geometry is derived from the current view size on every draw, so no
 * layout state is kept between passes.
 */
package com.evlanix.android.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evlanix.android.R;

/**
 * Ring progress indicator. The progress is a fraction from 0 to 1, drawn clockwise from the top
 * over a full track ring; an optional icon and text are drawn in the middle.
 */
public class CircleProgressBar extends View {
    /**
     * Canvas angles run clockwise from the 3 o'clock position, so 270 puts the start of the arc at
     * 12 o'clock.
     */
    private static final float START_ANGLE = 270f;
    /**
     * Share of the half-size used as ring radius. The stroke is centred on the radius, so the
     * margin left over must hold half the ring width: a view 100 px tall gives radius 40, and a 15
     * px ring then reaches 47.5 of the 50 px.
     */
    private static final float RADIUS_FACTOR = 0.8f;

    private float mProgress = 0f;
    private String mText = "";
    private int mTextFontSize = 15;
    private Typeface mTextFontStyle = Typeface.MONOSPACE;
    private int mTextColor = 0xff707070;
    private float mCircleWidth = 15f;
    private int mTrackColor = 0xffe6e6e6;
    private int mIndicatorColor = 0xff2592e3;
    private int mBackgrouldColor = 0x00000000;
    private Drawable mIcon;

    /**
     * The fill, track and arc all share this paint, so onDraw resets its style, width and color
     * before each use.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The TypedArray is recycled in the finally block, so it is released even if reading an
        // attribute throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        try {
            setProgressValue(a.getFloat(R.styleable.CircleProgressBar_cpb_progress, 0));
            String text = a.getString(R.styleable.CircleProgressBar_cpb_text);
            mText = text == null ? "" : text;
            // Dimension attributes arrive in pixels; the size is truncated to int here and later
            // used as a pixel text size.
            mTextFontSize = (int) a.getDimension(R.styleable.CircleProgressBar_cpb_textFontSize, mTextFontSize);
            String family = a.getString(R.styleable.CircleProgressBar_cpb_textFontStyle);
            if (family != null) {
                mTextFontStyle = Typeface.create(family, Typeface.NORMAL);
            }
            mTextColor = a.getColor(R.styleable.CircleProgressBar_cpb_textColor, mTextColor);
            mCircleWidth = a.getDimension(R.styleable.CircleProgressBar_cpb_circleWidth, mCircleWidth);
            mTrackColor = a.getColor(R.styleable.CircleProgressBar_cpb_trackColor, mTrackColor);
            mIndicatorColor = a.getColor(R.styleable.CircleProgressBar_cpb_indicatorColor, mIndicatorColor);
            mBackgrouldColor = a.getColor(R.styleable.CircleProgressBar_cpb_backgroundColor, mBackgrouldColor);
            mIcon = a.getDrawable(R.styleable.CircleProgressBar_cpb_icon);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * RADIUS_FACTOR;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // Only an exact 0 skips the fill, so the default draws no background disc.
        if (mBackgrouldColor != 0) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mBackgrouldColor);
            canvas.drawCircle(cx, cy, radius, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mCircleWidth);
        mPaint.setColor(mTrackColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(mIndicatorColor);
        // The sweep is progress times 360 degrees, e.g. 0.25 gives a 90 degree arc from 12 to 3
        // o'clock. Stroke style with useCenter false keeps it a ring segment rather than a wedge.
        canvas.drawArc(mOval, START_ANGLE, mProgress * 360, false, mPaint);

        if (mIcon != null) {
            // The cast binds before the division: radius 40 and ring 15 give (int) 25 / 2 = 12, so
            // the icon is a 24 px square centred in the view.
            int half = (int) (radius - mCircleWidth) / 2;
            mIcon.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            mIcon.draw(canvas);
        }
        if (!TextUtils.isEmpty(mText)) {
            mTextPaint.setColor(mTextColor);
            mTextPaint.setTextSize(mTextFontSize);
            mTextPaint.setTypeface(mTextFontStyle);
            float textWidth = mTextPaint.measureText(mText);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Ascent is negative and descent positive, so subtracting their half-sum from cy puts
            // the middle of the glyphs at the centre. x is moved left by half the measured width.
            canvas.drawText(mText, cx - textWidth / 2, cy - (fm.ascent + fm.descent) / 2, mTextPaint);
        }
    }

    private void setProgressValue(float progress) {
        // Clamps into 0 to 1, e.g. 1.5 becomes 1 and -0.2 becomes 0, so the sweep never passes 360
        // degrees.
        mProgress = Math.max(0f, Math.min(1f, progress));
    }

    /**
     * progress runs from 0 to 1; values outside are clamped.
     */
    public void setProgress(float progress) {
        setProgressValue(progress);
        invalidate();
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        invalidate();
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        invalidate();
    }

    public int getTextFontSize() {
        return mTextFontSize;
    }

    public void setTextFontSize(int textFontSize) {
        mTextFontSize = textFontSize;
        invalidate();
    }

    public void setCircleWidth(int circleWidth) {
        mCircleWidth = circleWidth;
        invalidate();
    }

    public void setTrackColor(int trackColor) {
        mTrackColor = trackColor;
        invalidate();
    }

    public int getIndicatorColor() {
        return mIndicatorColor;
    }

    public void setIndicatorColor(int indicatorColor) {
        mIndicatorColor = indicatorColor;
        invalidate();
    }

    public void setBackgrouldColor(int color) {
        mBackgrouldColor = color;
        invalidate();
    }
}
