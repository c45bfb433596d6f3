/*
 * Draws a circular progress ring: an optional background circle plus an arc that starts at the top
 * and sweeps clockwise in proportion to progress / max. Colors, radius, stroke width, starting
 * progress, max and the filled flag are read from XML attributes in the constructor and applied to
 * two stroke paints. setProgress stores a new value and requests a redraw from any thread.
 */
package com.obvabex.bt045q.utils.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obvabex.bt045q.R;

import app.remote.CircleProgressStyleable;

public class CustomCircleProgressBarView extends View {
    // 背景颜色
    public final Paint bgPaint;
    // 进度条颜色
    public final Paint progressPaint;

    // 画笔宽度
    public float strokeWidth;
    // 半径
    public float radius;
    // 进度
    public float progress;
    // 最大值
    public int max;
    // 是否绘制背景圆
    public boolean filled;
    public ValueAnimator animator;
    public CustomCircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // These values are overwritten just below by the styled attributes, which fall back to the
        // same color resources.
        int bgColor = getResources().getColor(R.color.gray);
        int progressColor = getResources().getColor(R.color.blue);
        radius = 0f;
        strokeWidth = 2f;
        progress = 0f;
        max = 100;
        filled = false;

        // The attribute array is read by position, so each index passed to the getters below must
        // match the order in CircleProgressStyleable.CustomCircleProgressBar.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CircleProgressStyleable.CustomCircleProgressBar);

        bgColor = typedArray.getColor(3, getResources().getColor(R.color.gray));
        // getDimension returns pixels, and the fallback of 20 is used as is, without unit
        // conversion.
        radius = typedArray.getDimension(4, 20);
        progressColor = typedArray.getColor(0, getResources().getColor(R.color.blue));
        strokeWidth = typedArray.getDimension(6, 2f);
        // Progress starts at 50 unless the layout sets it.
        progress = typedArray.getFloat(5, 50);
        max = typedArray.getInt(1, 100);
        filled = typedArray.getBoolean(2, false);

        // Recycled once every value has been read; the array must not be used after this.
        typedArray.recycle();

        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeWidth(strokeWidth);
        // Both paints are strokes of the same width, so the background circle is drawn as a ring
        // outline rather than a solid disc.
        bgPaint.setStyle(Paint.Style.STROKE);
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = widthSpecSize;

        // Outside EXACTLY mode the requested size is the diameter plus one stroke width, because
        // half the stroke extends past the radius on each side. Example: radius 20 and stroke 2
        // give 42.
        if (widthSpecMode != MeasureSpec.EXACTLY) {
            widthSize = (int) (strokeWidth + radius * 2);
        }

        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = heightSpecSize;

        if (heightSpecMode != MeasureSpec.EXACTLY) {
            heightSize = (int) (strokeWidth + radius * 2);
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer halving finds the center, so an odd size loses half a pixel.
        int halfWidth = getWidth() / 2;
        int halfHeight = getHeight() / 2;

        if (filled) {
            canvas.drawCircle(halfWidth, halfHeight, radius, bgPaint);
        }

        float arcLeft = halfWidth - radius;
        float arcTop = halfHeight - radius;
        float arcRight = halfWidth + radius;
        float arcBottom = halfHeight + radius;
        // Example: progress 25 with max 100 gives 90 degrees, a quarter ring; progress is not
        // clamped to max.
        float sweepAngle = 360 * (progress / max);

        // -90 starts the arc at the top and a positive sweep runs clockwise; useCenter false draws
        // only the arc, with no wedge to the center.
        canvas.drawArc(new RectF(arcLeft, arcTop, arcRight, arcBottom), -90, sweepAngle, false, progressPaint);
    }

    public void setProgress(float newProgress) {
        this.progress = newProgress;
        // postInvalidate can be called from a background thread, and the redraw then happens on
        // the UI thread.
        postInvalidate();
    }

    public float getProgress() {
        return progress;
    }
}
