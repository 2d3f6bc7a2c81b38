/*
 * Draws the theme's listDivider after each RecyclerView item and reserves room for it.
 * getItemOffsets adds the divider's intrinsic height below each item, or its intrinsic width to
 * the right, and onDraw paints the same drawable into that gap, so both must follow the same
 * orientation. One drawable serves every child, with its bounds reset before each draw.
 */
package com.draritra.android.zbm.chsh.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线，使用主题的 listDivider。orientation 为 1 时是竖直列表，在每项下方画横线；为 0 时在每项右侧画竖线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private Drawable mDivider;
	private int mOrientation;

	public DividerItemDecoration(Context context, int orientation) {
		// Reads the theme's listDivider attribute. The TypedArray is recycled as soon as the
		// drawable has been taken from it.
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.listDivider });
		mDivider = a.getDrawable(0);
		a.recycle();
		mOrientation = orientation;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Any value other than VERTICAL (1) takes the else branch, so it draws vertical lines.
			if (mOrientation == LinearLayoutManager.VERTICAL) {
				// Adding the translation keeps the line on its row while the row animates. For
				// example, bottom 200, margin 4 and translationY -10.4 give top 194.
				int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
				mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mDivider.getIntrinsicHeight());
			} else {
				int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
				mDivider.setBounds(left, parent.getPaddingTop(), left + mDivider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
			}
			mDivider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (mOrientation == LinearLayoutManager.VERTICAL) {
			outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
		}
	}
}
