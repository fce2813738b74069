/*
 * Small replacement for android-spinnerwheel (antistatic.spinnerwheel), a wheel picker library
 * that no registry here serves.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Vertical wheel: items stacked top to bottom, the current one in the middle, framed by the
 * bound drawable when one is set.
 */
public class WheelVerticalView extends AbstractWheel {

    /** Drawn round the middle (current) item. */
    protected Drawable mBoundDrawable;

    public WheelVerticalView(Context context) {
        this(context, null);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBoundDrawable(Drawable drawable) {
        mBoundDrawable = drawable;
        invalidate();
    }

    @Override
    protected int getBaseDimension() {
        return getHeight();
    }

    /** The first item view's height; before items have a height, an even share of the wheel. */
    @Override
    protected int getItemDimension() {
        View child = mItemsLayout.getChildAt(0);
        int height = child == null ? 0 : child.getMeasuredHeight();
        if (height <= 0) {
            height = getHeight() / Math.max(1, mVisibleItems);
        }
        return Math.max(1, height);
    }

    private void measureItems(int widthSpec) {
        mItemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        rebuildItems();
        int itemsWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? widthMeasureSpec : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureItems(itemsWidthSpec);
        View child = mItemsLayout.getChildAt(0);
        int itemHeight = child == null ? 0 : child.getMeasuredHeight();
        int width = Math.max(mItemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(),
                getSuggestedMinimumWidth());
        int height = Math.max(itemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom(),
                getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        rebuildItems();
        measureItems(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
        mItemsLayout.layout(0, 0, width, mItemsLayout.getMeasuredHeight());

        // Puts the middle of the current item at the middle of the wheel, moved by the offset.
        int itemHeight = getItemDimension();
        int top = (mCurrentItemIdx - mFirstItemIdx) * itemHeight + (itemHeight - getHeight()) / 2;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.translate(getPaddingLeft(), -top + mScrollingOffset);
        mItemsLayout.draw(canvas);
        canvas.restore();

        if (mBoundDrawable != null) {
            int boundTop = (getHeight() - itemHeight) / 2;
            mBoundDrawable.setBounds(0, boundTop, getWidth(), boundTop + itemHeight);
            mBoundDrawable.draw(canvas);
        }
    }
}
