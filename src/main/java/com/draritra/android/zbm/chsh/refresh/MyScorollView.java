/*
 * A horizontal scroll view that holds a side menu and a content pane side by side and slides
 * between two positions: scroll offset 0 shows the menu (open) and offset mMenuWidth shows only
 * the content (closed). onMeasure sizes both panes from the screen width, onLayout starts at the
 * closed position, and onTouchEvent snaps to one of the two positions when the finger lifts.
 * openMenu, closeMenu and toggle move to the same two positions from code and update isOpen as
 * they go.
 */
package com.draritra.android.zbm.chsh.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.draritra.android.zbm.chsh.util.ScreenUtils;

public class MyScorollView extends HorizontalScrollView {
	private int mScreenWidth;
	private float mScreenHeight;// 屏幕长度
	private int mMenuWidth;// 菜单栏宽度
	private boolean once;
	private int mMenuRightPadding;
	private ViewGroup content;
	private boolean isOpen;
	private float xDistance;
	private float xDistancemove;
	private float yDistancemove;
	private int moveMenuWidth; // 有效滑动宽度，超过就打开或者关闭
	// 按下时的坐标
	private float xLast;
	private float yLast;

	public MyScorollView(Context context, AttributeSet attrs) {

		super(context, attrs);
		mScreenWidth = ScreenUtils.getScreenWidth(context);
		mScreenHeight = ScreenUtils.getScreenHeight(context);
	}

	@Override
	public void fling(int velocityX) {
		// Passes on one fifth of the velocity, so a flick scrolls more slowly and less far than
		// the stock view.
		super.fling(velocityX / 5);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Sizing runs until the first changed layout sets once. For example, a 1080-pixel screen
		// gives a padding of 270, a menu 810 wide and a moveMenuWidth of 162. Child 0 must be a
		// LinearLayout whose first two children are ViewGroups, or the casts throw.
		if (!once) {
			LinearLayout wrapper = (LinearLayout) getChildAt(0);
			ViewGroup menu = (ViewGroup) wrapper.getChildAt(0);
			content = (ViewGroup) wrapper.getChildAt(1);

			mMenuRightPadding = mScreenWidth / 4;
			mMenuWidth = mScreenWidth - mMenuRightPadding;
			moveMenuWidth = mMenuWidth / 5; // 菜单拉取展开或者关闭，可以拖动1/5的宽度
			menu.getLayoutParams().width = mMenuWidth;
			content.getLayoutParams().width = mScreenWidth;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Each changed layout jumps straight back to the closed offset without touching isOpen.
		if (changed) {
			// 属性都不能用的话可以滚动到指定位置ScrollView和 HorizontalScrollView都可以实现
			this.scrollTo(mMenuWidth, 0);
			once = true;
		}
	}

	public boolean onTouchEvent(MotionEvent evt) {

		switch (evt.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float movex = evt.getX();
			float movey = evt.getY();
			xDistancemove = Math.abs(movex - xLast);
			yDistancemove = Math.abs(movey - yLast);
			Log.i("tianzhen", "xDistancemove" + xDistancemove);
			// Horizontal moves of under 100 pixels from the down point return without calling
			// super, so small drags leave the view where it is.
			if (Math.abs(movex - xLast) < 100) {
				return false;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			xDistance = 0f;
			xLast = evt.getX();
			yLast = evt.getY();
			Log.i("tianzhen", "x**udowndowe*******e" + xLast);
			break;

		case MotionEvent.ACTION_UP:
			Log.i("tianzhen", "x**upupup*******e" + xLast);
			// X,Y 移动的距离都小于10的话就是点击不是拉动
			int scrolldistance_x = getScrollX();
			xDistancemove = yDistancemove = 0f;
			float upX = evt.getX();
			float upY = evt.getY();
			xDistance = Math.abs(upX - xLast);
			float yDistance = Math.abs(upY - yLast);

			// A tap means the finger moved less than 10 pixels on both axes between down and up.
			boolean isonclick = (xDistance < 10 && yDistance < 10) ? true
					: false;
			// While open, an offset past one fifth of the menu closes it. Otherwise a tap on the
			// strip right of the menu closes it, and anything else snaps back open. While closed,
			// an offset below four fifths opens it; with an 810 menu, lifting at 600 (less than
			// 648) opens it.
			if (isOpen) {
				if (scrolldistance_x > moveMenuWidth) {
					smoothScrollTo(mMenuWidth, 0);
					isOpen = false;
				} else {
					if (xLast > mMenuWidth && isonclick) {
						smoothScrollTo(mMenuWidth, 0);
						isOpen = false;
					} else {
						smoothScrollTo(0, 0);
						isOpen = true;
					}
				}
			} else {
				if (scrolldistance_x < moveMenuWidth * 4) {
					smoothScrollTo(0, 0);
					isOpen = true;
				} else {
					smoothScrollTo(mMenuWidth, 0);
					isOpen = false;
				}
			}
			// Returning true skips super's up handling, so its own fling never competes with the
			// snap.
			return true;
		}
		return super.onTouchEvent(evt);
	}

	public void openMenu() {
		if (isOpen)
			return;
		smoothScrollTo(0, 0);
		isOpen = true;
	}

	/**
	 * 关闭菜单
	 */
	public void closeMenu() {
		if (!isOpen)
			return;
		smoothScrollTo(mMenuWidth, 0);
		isOpen = false;
	}

	/**
	 * 切换菜单状态
	 */
	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	public boolean isopen() {

		return isOpen;
	}
}
