/*
 * Draws a horizontal line of one colour and stroke width under each list row. getItemOffsets
 * reserves a gap as tall as the stroke below each row. onDraw then paints the line inside that
 * gap, following the row's translation and fading with its alpha during animations.
 */
package com.si.iphone11ringtone.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SeparatorDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint;
    /**
     * The paint's alpha as first set, kept so each row scales from this base and not from the
     * previous row's scaled value.
     */
    private final int mAlpha;

    public SeparatorDecoration(int color, float width) {
        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setStrokeWidth(width);
        mAlpha = mPaint.getAlpha();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only rows whose adapter position is below the item count get the gap; any other row gets
        // no offset.
        if (((RecyclerView.LayoutParams)view.getLayoutParams()).getViewAdapterPosition() < state.getItemCount())
            outRect.set(0, 0, 0, (int) mPaint.getStrokeWidth());
        else
            outRect.setEmpty();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Half the stroke is added so the line is centred in the gap: a 2-pixel stroke is drawn at
        // bottom+1 and fills bottom to bottom+2.
        int offset = (int) (mPaint.getStrokeWidth() / 2.0f);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (((RecyclerView.LayoutParams)view.getLayoutParams()).getViewAdapterPosition() < state.getItemCount()) {
                // For example, a row fading at alpha 0.5 with a base of 255 draws its line at 127.
                mPaint.setAlpha((int)(view.getAlpha() * mAlpha));
                float y = view.getBottom() + offset + view.getTranslationY();
                c.drawLine(view.getLeft() + view.getTranslationX(), y, view.getRight() + view.getTranslationX(), y, mPaint);
            }
        }
    }
}
