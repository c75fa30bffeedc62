/*
 * Adds a fixed-height gap below each list item and paints a coloured bar into that gap. The bar
 * starts from a left inset.
 */
package com.torsavo.boanjie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 竖向列表的分割线
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final int paddingLeft;
    private final int dividerHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param paddingLeft   分割线左边距(px)
     * @param dividerHeight 分割线高度(px)
     * @param dividerColor  分割线颜色
     */
    public DividerDecoration(Context context, int paddingLeft, int dividerHeight, int dividerColor) {
        this.paddingLeft = paddingLeft;
        this.dividerHeight = dividerHeight;
        paint.setColor(dividerColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserves the gap below every item, the last one included, so the list also ends with a
        // divider.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The bar starts after the list's left padding plus the inset and stops at the list's
        // right padding.
        int left = parent.getPaddingLeft() + paddingLeft;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Placed just below the child's bottom margin, inside the space reserved in
            // getItemOffsets; a child bottom of 200 with margin 0 and height 2 fills y 200 to 202.
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + dividerHeight, paint);
        }
    }
}
