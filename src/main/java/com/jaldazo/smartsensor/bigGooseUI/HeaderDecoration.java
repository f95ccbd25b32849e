package com.jaldazo.smartsensor.bigGooseUI;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a header view before the list's first row: the first `columns` items are pushed down (or
 * right, when horizontal) by the header's size. The header scrolls `parallax` percent slower than
 * the rows and casts a shadow `shadowSize` pixels deep. With 0 columns no row carries the header,
 * so nothing is drawn.
 */
public class HeaderDecoration extends RecyclerView.ItemDecoration {
    private final View header;
    private final boolean horizontal;
    private final int parallax, shadowSize, columns;
    private final Paint shadowPaint = new Paint();

    public HeaderDecoration(View header, boolean horizontal, int parallax, int shadowSize, int columns) {
        this.header = header;
        this.horizontal = horizontal;
        this.parallax = parallax;
        this.shadowSize = shadowSize;
        this.columns = columns;
        shadowPaint.setColor(Color.argb(60, 0, 0, 0));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || position >= columns) return;
        measureHeader(parent);
        if (horizontal) outRect.left = header.getMeasuredWidth();
        else outRect.top = header.getMeasuredHeight();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (columns <= 0) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) != 0) continue;
            measureHeader(parent);
            int w = header.getMeasuredWidth(), h = header.getMeasuredHeight();
            header.layout(0, 0, w, h);
            // How far the first row has scrolled away from where it sits with the list at rest.
            int scrolled = horizontal ? parent.getPaddingLeft() + w - child.getLeft()
                    : parent.getPaddingTop() + h - child.getTop();
            int lag = Math.max(scrolled, 0) * parallax / 100;
            int x = horizontal ? child.getLeft() - w + lag : 0;
            int y = horizontal ? 0 : child.getTop() - h + lag;
            c.save();
            c.translate(x, y);
            header.draw(c);
            if (horizontal) c.drawRect(w, 0, w + shadowSize, h, shadowPaint);
            else c.drawRect(0, h, w, h + shadowSize, shadowPaint);
            c.restore();
        }
    }

    private void measureHeader(RecyclerView parent) {
        int exact = View.MeasureSpec.EXACTLY, free = View.MeasureSpec.UNSPECIFIED;
        header.measure(View.MeasureSpec.makeMeasureSpec(horizontal ? 0 : parent.getWidth(), horizontal ? free : exact),
                View.MeasureSpec.makeMeasureSpec(horizontal ? parent.getHeight() : 0, horizontal ? exact : free));
    }
}
