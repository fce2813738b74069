/*
 * Custom view that draws a horizontal bar of equal cells, with filled spans over it and a row of
 * scale labels underneath. onMeasure splits the given width into mNumOfBlocks cells and sets the
 * height to the bar plus a label area sized from the text. onDraw paints the background cells, the
 * spans from the TimeBlockBean list, thin dividers and then the labels, in that order, so each
 * layer covers the one before. Span positions and lengths are in cell units, so a span of length
 * 1.5 covers one and a half cells. Setters that change label text or size request a new layout,
 * while colour and span setters only redraw.
 */
package com.evlanix.valtevo.view.coursecell;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evlanix.android.utils.DisplayUtils;
import com.evlanix.android.utils.ResUtils;
import com.evlanix.valtevo.R;

import java.util.List;

/**
 * 用来展示时间占比，时间段的View
 *
 */
public class TimeBlockLine extends View {

    /**
     * In dp. It is converted to pixels when the paint is created.
     */
    private final float DEFAULT_TEXT_SIZE = 10;

    private final float DEFAULT_BLOCK_HEIGHT = 3;

    /**
     * Fraction of a cell's width used for each divider.
     */
    private final float DIVIDER_WIDTH_FACTOR = 0.05f;

    private List<TimeBlockBean> timeBlockBeen;

    /**
     * Eleven cells by default, the same count as the entries in each of TimeBlockLineHelper's
     * scale arrays.
     */
    private int mNumOfBlocks = 11;

    private int mBlockBgColor = 0xffd7edff;

    private int mBlockForgroundColor = 0xff3a9de6;

    private int mDividerColor = 0xffffffff;

    private int mScaleTextColor = 0xff707070;

    private float mBlockHeight = 9;

    /**
     * Computed in onMeasure and zero until the first measure pass.
     */
    private float mBlockWidth = 0;

    private float mDividerWidth = 0;

    private float mScaleTextMarggin = 9;

    private Paint mPaint = null;

    private String[] mScaleStrs;

    public TimeBlockLine(Context context) {
        this(context, null);
    }

    public TimeBlockLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeBlockLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read only when the view comes from XML. Colours default to the current
        // field values, both dimensions default to 3 dp converted to pixels, and the array is
        // recycled afterwards.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.time_block);
            if (typedArray != null) {
                mBlockBgColor = ResUtils.getColorByRefIdOrColor(typedArray, 0, mBlockBgColor);
                mBlockForgroundColor = ResUtils.getColorByRefIdOrColor(typedArray, 1, mBlockForgroundColor);
                mDividerColor = ResUtils.getColorByRefIdOrColor(typedArray, 3, mDividerColor);
                mScaleTextColor = ResUtils.getColorByRefIdOrColor(typedArray, 2, mScaleTextColor);
                mBlockHeight = ResUtils.getDimensionByRefIdOrDimension(typedArray, 5,
                        DisplayUtils.dip2px(context, DEFAULT_BLOCK_HEIGHT));
                mScaleTextMarggin = ResUtils.getDimensionByRefIdOrDimension(typedArray, 6,
                        DisplayUtils.dip2px(context, DEFAULT_BLOCK_HEIGHT));
                typedArray.recycle();
            }
        }

        initPaint();
    }

    private void initPaint() {
        mPaint = createPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 1100 px with 11 cells gives cells of 100 px and dividers of 5 px.
        // The height becomes the label area plus mBlockHeight and is fixed with EXACTLY.
        mBlockWidth = width * 1.0f / mNumOfBlocks;
        mDividerWidth = mBlockWidth * DIVIDER_WIDTH_FACTOR;

        int calculateHeight = (int) (calculateScaleAreaHeight() + mBlockHeight);

        int heightSpec = MeasureSpec.makeMeasureSpec(calculateHeight, MeasureSpec.EXACTLY);

        setMeasuredDimension(widthMeasureSpec, heightSpec);
    }

    private float calculateScaleAreaHeight() {
        if (mScaleStrs == null || mScaleStrs.length == 0) {
            return 0;
        }

        // Only the first non-empty label is measured. Its bounds height plus a margin above and
        // below becomes the label area height for every label.
        Rect bounds = new Rect();
        String testStr = "";
        for (String str : mScaleStrs) {
            if (TextUtils.isEmpty(str)) {
                continue;
            } else {
                testStr = str;
                break;
            }
        }
        mPaint.getTextBounds(testStr, 0, testStr.length(), bounds);

        return bounds.height() + 2 * mScaleTextMarggin;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBlockBg(canvas);
        drawBlock(canvas);

        drawDivider(canvas);

        drawScaleText(canvas);
    }

    private void drawBlockBg(Canvas canvas) {
        mPaint.setColor(mBlockBgColor);
        for (int i = 0; i < mNumOfBlocks; i++) {
            float left = i * mBlockWidth;
            canvas.drawRect(left, 0, left + mBlockWidth, mBlockHeight, mPaint);
        }
    }

    private void drawBlock(Canvas canvas) {
        if (timeBlockBeen == null) {
            return;
        }

        mPaint.setColor(mBlockForgroundColor);
        // Spans past the cell count are ignored and null entries are skipped. With 100 px cells, a
        // span with startX 2 and length 1.5 is drawn from 200 to 350 px.
        for (int i = 0; i < timeBlockBeen.size() && i < mNumOfBlocks; i++) {
            TimeBlockBean tmp = timeBlockBeen.get(i);
            if (tmp == null) {
                continue;
            }
            float left = tmp.getStartX() * mBlockWidth;
            float width = tmp.getLength() * mBlockWidth;
            canvas.drawRect(left, 0, left + width, mBlockHeight, mPaint);
        }
    }

    private void drawDivider(Canvas canvas) {
        mPaint.setColor(mDividerColor);
        // Starts at 1, so no divider is drawn at the left edge. Each divider begins at a cell
        // boundary and is painted over the spans, which splits them visually.
        for (int i = 1; i < mNumOfBlocks; i++) {
            float left = i * mBlockWidth;
            canvas.drawRect(left, 0, left + mDividerWidth, mBlockHeight, mPaint);
        }
    }

    private void drawScaleText(Canvas canvas) {
        if (mScaleStrs == null) {
            return;
        }

        mPaint.setColor(mScaleTextColor);
        // Label i is placed under cell i, and labels past the cell count are not drawn. The label
        // area is the measured height left below the bar.
        for (int i = 0; i < mScaleStrs.length && i < mNumOfBlocks; i++) {
            float left = i * mBlockWidth;
            drawSingleScaleText(canvas, left, mBlockHeight, mBlockWidth, getMeasuredHeight() - mBlockHeight, mScaleStrs[i]);
        }
    }

    private void drawSingleScaleText(Canvas canvas, float left, float top, float width, float height, String text) {
        float textWidth = mPaint.measureText(text);
        // Centres the label in its cell and falls back to the cell's left edge when the text is
        // wider than the cell. The negated comparison also maps NaN to 0.
        float startX = (width - textWidth) / 2;
        if (!(startX > 0)) {
            startX = 0;
        }

        // 获取画笔的属性，算出文字中心平行线
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();

        // Places the baseline so the box from font top to font bottom is centred. With height 30,
        // top -11 and bottom 3, this gives (30 - 3 - 11) / 2 + 11 = 19, leaving 8 px above and 8
        // px below.
        float startY = (height - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

        startY += top;
        canvas.drawText(text, startX + left, startY, mPaint);
    }

    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(DisplayUtils.dip2px(getContext(), DEFAULT_TEXT_SIZE));
        return paint;
    }

    public void setLineTextArray(String[] lineTextArray) {
        mScaleStrs = lineTextArray;
        requestLayout();
    }

    public void setScaleTextSize(float textSize) {
        // Text size changes the label area height, so a new layout is requested rather than only a
        // redraw.
        mPaint.setTextSize(textSize);
        requestLayout();
    }

    public void setBlockBgColor(int blockBgColor) {
        this.mBlockBgColor = blockBgColor;
        invalidate();
    }

    public void setBlockForgroundColor(int blockForgroundColor) {
        this.mBlockForgroundColor = blockForgroundColor;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.mDividerColor = dividerColor;
        invalidate();
    }

    public void setScaleTextColor(int scaleTextColor) {
        this.mScaleTextColor = scaleTextColor;
        invalidate();
    }

    public void setTimeBlockBeen(List<TimeBlockBean> timeBlockBeen) {
        this.timeBlockBeen = timeBlockBeen;
        invalidate();
    }

    public void setNumOfBlocks(int numOfBlocks) {
        // Takes effect at the next measure, when the cell width is recomputed.
        this.mNumOfBlocks = numOfBlocks;
    }

    /**
     * One filled span. mStartX is its offset and mLength its width, both counted in cells.
     */
    public static class TimeBlockBean {
        float mStartX = 0;
        float mLength = 0;

        public TimeBlockBean(float startX, float length) {
            this.mStartX = startX;
            this.mLength = length;
        }

        public void setStartX(float startX) {
            this.mStartX = startX;
        }

        public void setLength(float length) {
            this.mLength = length;
        }

        public float getStartX() {
            return mStartX;
        }

        public float getLength() {
            return this.mLength;
        }

    }

}
