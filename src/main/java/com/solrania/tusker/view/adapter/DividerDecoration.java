/*
 * Draws a divider drawable between the rows of a RecyclerView that uses a LinearLayoutManager, and
 * reserves room for it. getItemOffsets pads each item at its bottom or right edge by the
 * drawable's intrinsic size. onDrawOver paints the drawable in the gap before each visible child,
 * plus once after the last. The drawable starts as the theme's listDivider and can be replaced
 * through setDrawable; when there is none, no space is reserved and nothing is drawn.
 */
package com.solrania.tusker.view.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    public static final int VERTICAL = LinearLayoutManager.VERTICAL;
    /**
     * The only attribute requested from the theme, so index 0 of the styled array holds the
     * listDivider drawable.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    private Drawable mDivider;
    private int mOrientation;
    /**
     * Both flags start as true; they decide whether a divider is drawn before the first visible
     * child and after the last one.
     */
    private boolean mShowLastDivider = true;
    private boolean mShowFirstDivider = true;

    public DividerDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        if (mDivider == null) {
            Log.w("DividerItem", "@android:attr/listDivider was not set in the theme used for this "
                    + "DividerItemDecoration. Please set that attribute all call setDrawable()");
        }
        // The styled array is recycled right after reading so its buffer can be reused; the
        // drawable already read stays in mDivider.
        a.recycle();
        // Going through setOrientation means an invalid value throws during construction.
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        // Used only by getItemOffsets; onDrawOver asks the layout manager for its orientation
        // instead.
        mOrientation = orientation;
    }

    public void setDrawable(@NonNull Drawable drawable) {
        if (drawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        mDivider = drawable;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With no drawable there is nothing to paint, which matches the zero offsets from
        // getItemOffsets.
        if (mDivider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }
        // Initialization needed so every bound is definitely assigned
        int left = 0, right = 0, top = 0, bottom = 0, size;
        int orientation = getOrientation(parent);
        int childCount = parent.getChildCount();

        // Vertical dividers span the parent's width inside its padding, horizontal ones its
        // height; the other pair of bounds is set per child below.
        if (orientation == LinearLayoutManager.VERTICAL) {
            size = mDivider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
        } else { //horizontal
            size = mDivider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }
        // Starting at index 1 skips the divider above the first visible child.
        for (int i = !mShowFirstDivider ? 1 : 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider ends at the top of the child's margin box. For example, a child
                // top of 100, a margin of 8 and a size of 2 give bounds 90 to 92.
                bottom = child.getTop() - params.topMargin;
                top = bottom - size;
            } else { //horizontal
                // Mirrors the vertical case: the divider ends at the left edge of the child's
                // margin box.
                right = child.getLeft() - params.leftMargin;
                left = right - size;
            }
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
        // show last divider
        if (mShowLastDivider && childCount > 0) {
            View child = parent.getChildAt(childCount - 1);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Placed just past the child's bottom margin; a child bottom of 200, a bottom
                // margin of 4 and a size of 2 give bounds 204 to 206.
                top = child.getBottom() + params.bottomMargin;
                bottom = top + size;
            } else { //horizontal
                left = child.getRight() + params.rightMargin;
                right = left + size;
            }
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        if (mDivider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Only the bottom edge, or the right edge when horizontal, is padded by the drawable's
            // intrinsic size, so each item leaves room for the divider after it.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

    private int getOrientation(RecyclerView parent) {
        // Any other layout manager throws, so this decoration may only be attached to lists laid
        // out by a LinearLayoutManager.
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } else {
            throw new IllegalStateException(
                    "DividerDecoration can only be used with a LinearLayoutManager.");
        }
    }
}
