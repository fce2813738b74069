/*
 * Draws a time label in a ring: a vertical line from the top centre down to the ring, a stroked
 * circle sized from the text's width, a full-width white band across the middle, and the text
 * centred on top. Each setter updates the matching Paint and calls invalidate, so the next onDraw
 * uses the new value. init sets defaults of a 1dp border, 16dp text and the same resource colour
 * for border and text. Border width is only set in init.
 */
package com.evlanix.valtevo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.evlanix.valtevo.R;

public class TimeCircleView extends View {

    /**
     * Defaults to the empty string; a null or empty time skips the text but still draws the line,
     * circle and band.
     */
    private String time; // 显示的时间

    private int borderWidth; // 边框宽度

    private int fontSize; // 文字大小

    @ColorInt
    private int borderColor; // 边框颜色

    @ColorInt
    private int timeColor; // 文字颜色

    private Paint paintBorder; // 边框画笔

    private Paint paintTime; // 文字画笔

    private Paint paintCenterRect; // 中心矩形画笔

    public TimeCircleView(Context context) {
        this(context, null);
    }

    public TimeCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int cX = getMeasuredWidth() / 2;
        int cY = getMeasuredHeight() / 2;

        int bd = borderWidth / 2; // 边框宽度的一半

        // The radius is half the drawn text width minus 2dp. For example, text 60px wide at
        // density 2 gives 30 - 4 = 26px. Changing the font size or the text therefore resizes the
        // circle.
        int radiusText = (int) (paintTime.measureText(time == null ? "" : time) / 2) - dip2Px(2); // 时间的半径

        // The band's half-height is half the radius; a radius of 26 gives a band from cY-13 to
        // cY+13.
        int rectY = (int) (radiusText * 0.5f); // 矩形的半径

        // The stroke straddles the circle's path, so stopping at radius plus half the border meets
        // the outer edge of the ring's stroke.
        canvas.drawLine(cX, 0, cX, cY - radiusText - bd, paintBorder); // 画竖直线

        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radiusText, paintBorder); // 画边框

        // Drawn after the circle, so the white band covers the ring's sides inside the band, and
        // the text then goes on top of it.
        canvas.drawRect(0, cY - rectY, getWidth(), cY + rectY, paintCenterRect); // 画背景矩形

        if (!TextUtils.isEmpty(time)) { // 画时间
            Paint.FontMetricsInt fontMetrics = paintTime.getFontMetricsInt();
            // FontMetrics top is negative and bottom positive, so subtracting their average
            // centres the glyphs vertically. With top -40 and bottom 10, the baseline is cY + 15.
            int baseline = cY - (fontMetrics.top + fontMetrics.bottom) / 2;
            canvas.drawText(time, cX, baseline, paintTime);
        }
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
        invalidate();
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * The value is in pixels and goes straight to setTextSize; it also changes the circle's radius
     * through the text width.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        paintTime.setTextSize(this.fontSize);
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        paintBorder.setColor(this.borderColor);
        invalidate();
    }

    public int getTimeColor() {
        return timeColor;
    }

    public void setTimeColor(int timeColor) {
        this.timeColor = timeColor;
        paintTime.setColor(this.timeColor);
        invalidate();
    }

    /**
     * Dither and anti-alias are set on all three paints. The text paint uses STROKE style with
     * fake bold, so glyphs render as outlines. The band colour is fixed opaque white.
     */
    private void init() {
        time = "";
        paintBorder = new Paint();
        paintTime = new Paint();
        paintCenterRect = new Paint();
        borderWidth = dip2Px(1);
        fontSize = dip2Px(16);
        borderColor = getResources().getColor(R.color.bg_color);
        timeColor = getResources().getColor(R.color.bg_color);
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setColor(borderColor);
        paintBorder.setStrokeWidth(borderWidth);
        paintBorder.setDither(true);
        paintBorder.setAntiAlias(true);

        paintTime.setStyle(Paint.Style.STROKE);
        paintTime.setColor(timeColor);
        paintTime.setTextSize(fontSize);
        paintTime.setFakeBoldText(true);
        paintTime.setTextAlign(Paint.Align.CENTER);
        paintTime.setDither(true);
        paintTime.setAntiAlias(true);

        paintCenterRect.setStyle(Paint.Style.FILL);
        paintCenterRect.setColor(0xFFFFFFFF);
        paintCenterRect.setDither(true);
        paintCenterRect.setAntiAlias(true);
    }

    /**
     * Truncates toward zero; for example, 1dp at density 1.5 gives 1.5, which becomes 1px.
     */
    private int dip2Px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }
}
