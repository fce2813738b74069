/*
 * Draws a ring progress indicator in three steps: a full circle in the track colour, optional
 * centred text, and then an arc in the indicator colour. The arc starts at the top and sweeps
 * clockwise by the progress percentage of 360 degrees. The center, radius and arc rectangle are
 * recomputed on every draw from the current width and height. XML attributes are read once in
 * init, by styleable index.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evlanix.valtevo.R;

/**
 * 环形进度条
 * 
 */
public class CircleProgressBar extends View {

	/**
	 * In canvas angles, 270 degrees is 12 o'clock.
	 */
	private static final float START_ANGLE = 270f;
	private static final int DEFAULT_TRACK_COLOR = 0xffe6e6e6;// 进度外部圆环的颜色
	private static final int DEFAULT_INDICATOR_COLOR = 0xff2592e3;// 进度条本身颜色
	private static final int DEFAULT_TEXT_COLOR = 0xff707070;// 圆弧内部文字颜色
	/**
	 * radius = 0.8 × the smaller half-dimension; a 200×150 view has center (100, 75) and radius
	 * 60.
	 */
	private static final float RADIUS_FACTOR = 0.8f;
	private int mTrackColor = DEFAULT_TRACK_COLOR;
	private int mIndicatorColor = DEFAULT_INDICATOR_COLOR;
	private int mTextColor = DEFAULT_TEXT_COLOR;

	private int mBackgrouldColor = 0xffffffff;//背景颜色
	private String mText = "";// 显示在圆弧内的文字
	/**
	 * Kept within 0..100 by init and setProgress.
	 */
	private Float mProgress = 0f;// 进度条进度
	private float mCircleWidth = 15f;// 圆弧的宽度
	private float mRadius = 60f;// 圆的半径
	private int mTextFontSize = 15;// 圆弧内部文字字体大小
	private Typeface mTextFontStyle = Typeface.MONOSPACE;// 默认字体

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	protected PointF mCenter = new PointF();//组件中心点
	
	private RectF mOval = new RectF();//整个绘制区所占的矩形区域

	/**
	 * This constructor skips init, so the defaults in the field initializers apply.
	 */
	public CircleProgressBar(Context context) {
		super(context);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Indices: 0 progress, 1 text, 2 font size, 3 font family, 4 text colour, 5 circle width,
		// 6 track colour, 7 indicator colour, 8 background.
		TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.CircleProgressBar);
		try {
			// A missing attribute yields -1, which the clamps turn into 0; values above 100 become
			// 100.
			mProgress = array.getFloat(0, -1);
			mProgress = Math.min(mProgress, 100);
			mProgress = Math.max(mProgress, 0);

			int indicatorColorResID = array.getResourceId(7, 0);
			// A colour resource reference is resolved first; otherwise the literal colour or the
			// default is used.
			mIndicatorColor = indicatorColorResID > 0 ? array.getResources().getColor(indicatorColorResID) : array.getColor(7, DEFAULT_INDICATOR_COLOR);
			int trackColorResID = array.getResourceId(6,0);
			mTrackColor = trackColorResID > 0 ? array.getResources().getColor(trackColorResID) : array.getColor(6, DEFAULT_TRACK_COLOR);

			int bgColorResID = array.getResourceId(8, 0);
			mBackgrouldColor = bgColorResID > 0 ? array.getResources().getColor(bgColorResID) : array.getColor(8, 0xffffffff);

			int textColorResID = array.getResourceId(4, 0);
			mTextColor = textColorResID > 0 ? array.getResources().getColor(textColorResID) : array.getColor(4, DEFAULT_TEXT_COLOR);
			int textResID = array.getResourceId(1, 0);
			mText = textResID > 0 ? array.getResources().getString(textResID) : array.getString(1);
			// getDimension returns pixels, truncated to int, and the value is used directly as the
			// paint's text size.
			mTextFontSize = (int) array.getDimension(2, mTextFontSize);
			String fontFamilyName = array.getString(3);
			mTextFontStyle = fontFamilyName == null ? mTextFontStyle : Typeface.create(fontFamilyName, Typeface.NORMAL);
			mCircleWidth = array.getFloat(5, mCircleWidth);
		} finally {
			array.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		initDrawAreaParams();
		drawTrack(canvas);
		// The text is drawn after the track and before the indicator, so the arc is painted over
		// the track.
		if(!TextUtils.isEmpty(mText)) drawText(canvas);
		drawIndicator(canvas);
		super.onDraw(canvas);
	}

	private void drawText(Canvas canvas) {
		mTextPaint.setColor(mTextColor);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setTypeface(mTextFontStyle);
		mTextPaint.setTextSize(mTextFontSize);

		// Drops the last character until the text fits the diameter; if one character still does
		// not fit, nothing is drawn. The shortened string replaces mText, so getText returns it.
		while (mTextPaint.measureText(mText) > mRadius * 2) {
			if (mText.length() == 1)
				return;
			mText = mText.substring(0, mText.length() - 1);
		}

		Rect textRect = getCurTextSizeRect();
		// The baseline sits half the bounds height below the center, which roughly centres the
		// glyphs vertically.
		canvas.drawText(mText, mCenter.x - textRect.width() / 2, mCenter.y + textRect.height() / 2, mTextPaint);
	}
	
	private void drawIndicator (Canvas canvas) {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mCircleWidth);
		mPaint.setColor(mIndicatorColor);
		// sweep = progress / 100 × 360, so 25 sweeps 90 degrees, from the top to 3 o'clock.
		canvas.drawArc(mOval, START_ANGLE, mProgress / 100f * 360, false, mPaint);
	}
	
	private void initDrawAreaParams() {
		mCenter.set(getWidth()/2.0f, getHeight()/2.0f);
		mRadius = Math.min(mCenter.x, mCenter.y) * RADIUS_FACTOR;
		mOval.set(mCenter.x - mRadius, mCenter.y - mRadius, mCenter.x + mRadius, mCenter.y + mRadius);
		// The background is applied on every draw, so setBackgrouldColor takes effect on the next
		// redraw.
		setBackgroundColor(mBackgrouldColor);
	}

	private void drawTrack(Canvas canvas) {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mCircleWidth);
		mPaint.setColor(mTrackColor);
		canvas.drawCircle(mCenter.x, mCenter.y, mRadius, mPaint);
	}

	private Rect getCurTextSizeRect() {
		Rect rect = new Rect();
		mTextPaint.getTextBounds(mText, 0, mText.length(), rect);
		return rect;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		this.mText = text;
		invalidate();
	}

	public Float getProgress() {
		return mProgress;
	}

	public void setProgress(Float progress) {
		this.mProgress = progress;
		// The value is clamped: 150 becomes 100 and -5 becomes 0.
		this.mProgress = Math.min(mProgress, 100);
		this.mProgress = Math.max(mProgress, 0);
		invalidate();
	}

	public float getCircleWidth() {
		return mCircleWidth;
	}

	public void setCircleWidth(int circleWidth) {
		this.mCircleWidth = circleWidth;
		invalidate();
	}

	public void setTrackColor(int trackColor) {
		this.mTrackColor = trackColor;
		invalidate();
	}

	public int getIndicatorColor() {
		return mIndicatorColor;
	}

	public void setIndicatorColor(int indicatorColor) {
		this.mIndicatorColor = indicatorColor;
		invalidate();
	}
	
	public void setBackgrouldColor(int backgrouldColor) {
		this.mBackgrouldColor = backgrouldColor;
		invalidate();
	}

	public void setTextFontSize(int textFontSize) {
		this.mTextFontSize = textFontSize;
		invalidate();
	}

	public int getTextFontSize() {
		return mTextFontSize;
	}

	public void setTextFontStyle(Typeface textFontStyle) {
		this.mTextFontStyle = textFontStyle;
		invalidate();
	}

	public void setTextColor(int textColor) {
		this.mTextColor = textColor;
	}
}
