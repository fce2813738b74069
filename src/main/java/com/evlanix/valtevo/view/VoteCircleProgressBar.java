/*
 * A CircleProgressBar that can be voted on once by tapping it. The first click starts a value
 * animator that moves a "+1" label from the vertical centre to the top while fading it out. It
 * also marks the bar voted and notifies the listener; later clicks do nothing. The animator
 * callbacks store the current position and alpha and request a redraw. onDraw paints the label
 * only while the animation runs.
 */
package com.evlanix.valtevo.view;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.evlanix.android.gui.CircleProgressBar;

public class VoteCircleProgressBar extends CircleProgressBar implements View.OnClickListener,
		ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
	
	private static final long DEFAULT_ANIM_DURATION = 1500;
	private static final String POPS_VOTED_TEXT = "+1";
	
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private ValueAnimator mAutoTranslateAnimator;
	/**
	 * These property keys link the values set in startVote to the lookups in onAnimationUpdate, so
	 * both sides must use the same names.
	 */
	private final String PositionProperity = "PositionKey";
	private final String AlphaProperity = "AlphaKey";	
	private boolean mIsVoted = false;
	private boolean mIsAnimating = false;
	private OnVoteStateChangedListener mOnChangedListener;
	
	private float mYPosition;
	private int mAlpha;
	
	public VoteCircleProgressBar(Context context) {
		super(context);
		init();
	}
	
	public VoteCircleProgressBar(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	public VoteCircleProgressBar(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		mAutoTranslateAnimator = new ValueAnimator();
		mAutoTranslateAnimator.setDuration(DEFAULT_ANIM_DURATION);		
		mAutoTranslateAnimator.setInterpolator(new DecelerateInterpolator());
		mAutoTranslateAnimator.addUpdateListener(this);	
		mAutoTranslateAnimator.addListener(this);
		
		mPaint.setColor(getIndicatorColor());
		mPaint.setTypeface(Typeface.MONOSPACE);
		// The label is drawn at twice the bar's own font size, in the indicator colour read once
		// here.
		mPaint.setTextSize(getTextFontSize()*2);
		mPaint.setStyle(Paint.Style.FILL);	
		
		setOnClickListener(this);
	}

	public void onClick(View v) {
		if(!mIsVoted){
			startVote();
			mIsVoted = true;
			if(mOnChangedListener != null){
				mOnChangedListener.onVoteStateChanged();
			}
		}
	}
	
	private void startVote(){
		// Ending a running animation fires onAnimationEnd, which resets the state before the new
		// values take over.
		if( mAutoTranslateAnimator.isRunning() ){
			mAutoTranslateAnimator.end();
		}
		// Example: at a height of 201 px the baseline starts at 100 (integer division) and falls
		// to 0 over 1500 ms, decelerating, while alpha goes from 255 to 0.
		mAutoTranslateAnimator.setValues(
				PropertyValuesHolder.ofFloat(PositionProperity, this.getHeight()/2, 0),
				PropertyValuesHolder.ofInt(AlphaProperity, 255, 0));
		mAutoTranslateAnimator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mIsAnimating){
			float strwidth = mPaint.measureText(POPS_VOTED_TEXT);
			mPaint.setAlpha(mAlpha);
			canvas.drawText(POPS_VOTED_TEXT, this.getWidth()/2 - strwidth/2f, mYPosition, mPaint);
		}
	}

	public void onAnimationStart(Animator animation) {
		mIsAnimating = true;
	}

	public void onAnimationCancel(Animator animation) {
		
	}

	public void onAnimationEnd(Animator animation) {
		// Resets to the starting values. No redraw is requested here, and onDraw stops painting
		// the label once mIsAnimating is false.
		mYPosition = this.getHeight()/2;
		mAlpha = 255;
		mIsAnimating = false;
	}

	public void onAnimationRepeat(Animator animation) {
		
	}

	public void onAnimationUpdate(ValueAnimator animation) {
		mYPosition = (Float) animation.getAnimatedValue(PositionProperity);
		mAlpha = (Integer) animation.getAnimatedValue(AlphaProperity);
		postInvalidate();
	}
	
	public boolean isVoted(){
		return mIsVoted;
	}
	
	/**
	 * Sets the flag without animating or notifying the listener, and applies the fixed text colour
	 * whether the flag is true or false.
	 */
	public void setVoted(boolean isVoted){
		mIsVoted = isVoted;
		setTextColor(0x80707070);		
	}
	
	public interface OnVoteStateChangedListener{
		public void onVoteStateChanged();
	}
	
	public void setVoteStateChangedListener(OnVoteStateChangedListener listener){
		mOnChangedListener = listener;
	}

}
