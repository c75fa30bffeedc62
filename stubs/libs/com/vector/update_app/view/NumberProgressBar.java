/* Stand-in for update-app's NumberProgressBar (com.vector.update_app.view), not served by any registry:
   a bar with the percentage written after the reached part. */
package com.vector.update_app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class NumberProgressBar extends View {
    /**
     * This stub fixes max at 100 and reads no XML attributes, whereas the library takes max,
     * colors, text size and bar heights from attributes.
     */
    private static final int MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        if (progress >= 0 && progress <= MAX) {
            this.progress = progress;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (paint.descent() - paint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = paint.measureText(text);
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight() - textWidth;
        float reached = left + (right - left) * progress / MAX;
        float y = getHeight() / 2f;
        float gap = textWidth / 4;
        paint.setStrokeWidth(y / 3);
        paint.setColor(0xFFFF642E);
        if (progress > 0) {
            canvas.drawLine(left, y, reached, y, paint);
        }
        canvas.drawText(text, reached + gap, y - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(0xFFCCCCCC);
        if (reached + textWidth + 2 * gap < right + textWidth) {
            canvas.drawLine(reached + textWidth + 2 * gap, y, right + textWidth, y, paint);
        }
    }
}
