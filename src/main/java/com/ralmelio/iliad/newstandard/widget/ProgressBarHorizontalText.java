/*
 * A horizontal ProgressBar that draws a text string centred over the bar after the bar itself is
 * drawn. Every constructor calls init, which sets an empty message and an anti-aliased 18dp black
 * Paint. The setters change the message or the Paint and then invalidate, so the next onDraw shows
 * the change.
 */
package com.ralmelio.iliad.newstandard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ralmelio.iliad.newstandard.util.ScreenUtil;

public class ProgressBarHorizontalText extends ProgressBar {
    private String message;
    private Paint paint;

    public ProgressBarHorizontalText(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ProgressBarHorizontalText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressBarHorizontalText(Context context) {
        super(context);
        init();
    }

    /**
     * 更新自定义ProgressBar的中间文本
     */
    public void setText(String message) {
        this.message = message;
        invalidate();
    }

    public void setText(int message) {
        // Takes a string resource id and resolves it through the context.
        setText(getContext().getString(message));
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
        invalidate();
    }

    public void setTextColor(int color) {
        // Expects a color resource id, not a color value.
        paint.setColor(getContext().getResources().getColor(color));
        invalidate();
    }

    public void setGravity(Paint.Align align) {
        paint.setTextAlign(align);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        // Bounds are measured from the drawing origin, so their centre is subtracted from the
        // view's centre.
        paint.getTextBounds(message, 0, message.length(), rect);
        // For example, width 200 and a bounds centre x of 40 give x = 60.
        int x = (getWidth() / 2) - rect.centerX();
        // The bounds lie mostly above the baseline, so centerY is negative, e.g. height 40 and
        // centerY -7 give a baseline at y = 27.
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(message, x, y, paint);
    }

    public void init() {
        this.message = "";
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        // 18dp is converted to pixels for the current screen.
        this.paint.setTextSize(ScreenUtil.convertDP2PX(18, this.getResources()));
        this.paint.setColor(Color.BLACK);
    }
}
