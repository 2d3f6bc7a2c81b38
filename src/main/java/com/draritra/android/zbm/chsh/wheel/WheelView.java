/*
 * Draws item views from an adapter as a vertical wheel around a centered slot, and lets the user
 * drag or fling to change the current item. Finger moves and Scroller steps both feed doScroll.
 * doScroll shifts scrollingOffset and moves currentItem whenever the offset passes half an item.
 * When a drag ends without a fling, or a fling's Scroller stops, justify animates the leftover
 * offset to zero, and finishScrolling then tells the listeners. onMeasure sizes rows from the
 * adapter's first and last items, and onDraw keeps one reusable view per visible slot.
 */
package com.draritra.android.zbm.chsh.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.draritra.android.zbm.chsh.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件。上下拖动或快速滑动切换当前项，松手后对齐到最近的一项。
 * 中间两条线之间的是当前项
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/**
	 * Length of the snap-back animation in milliseconds.
	 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean isCyclic = false;
	private int itemHeight = 0;
	// 当前项相对中间位置的偏移，向下为正
	private int scrollingOffset = 0;
	/**
	 * True from the first movement of a drag or fling until justify finds the offset at zero. It
	 * makes each listener see one start and one finish per scroll.
	 */
	private boolean isScrollingPerformed = false;
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Scroller position at the previous computeScroll step. It is reset to 0 whenever a fling or
	 * snap starts the scroller at 0, so each step scrolls by the difference.
	 */
	private int lastScrollY;
	private float lastTouchY;
	// 按位置复用的项视图
	private View[] itemViews = new View[0];
	private Paint linePaint;

	/**
	 * Any change in the adapter triggers a remeasure, because the row size comes from adapter
	 * items.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
			invalidate();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		linePaint = new Paint();
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Moves the observer from the old adapter to the new one. It also drops the cached views, so
	 * views from the old adapter are never passed back as convertView.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		itemViews = new View[0];
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 超出范围时，循环滚轮取余数，否则取最近的一端
	 */
	public void setCurrentItem(int index) {
		// With no adapter or no items, the index is stored as given. For example, with 12 items a
		// cyclic wheel maps -1 to (-1 % 12 + 12) % 12 = 11 and 14 to 2, while a non-cyclic wheel
		// clamps 14 to 11.
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			int count = viewAdapter.getItemsCount();
			if (isCyclic) {
				index = (index % count + count) % count;
			} else {
				index = Math.max(0, Math.min(index, count - 1));
			}
		}
		currentItem = index;
		scrollingOffset = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		itemHeight = 0;
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			// 用第一项和最后一项量出宽度和每项高度
			int[] indexes = { 0, viewAdapter.getItemsCount() - 1 };
			for (int index : indexes) {
				// The view is measured without bounds and with a null convertView, so it is
				// separate from the views cached for drawing.
				View view = viewAdapter.getItem(index, null, null);
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				width = Math.max(width, view.getMeasuredWidth());
				itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
			}
		}
		// For example, rows measured at 40px with 5 visible items ask for 200px, which resolveSize
		// then fits to the parent's spec.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0 || itemHeight == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		// 上下各多画一项，滚动时边缘不留空
		int half = visibleItems / 2 + 1;
		// Top of the centered slot. With height 200 and rows of 40 it is 80, so item i is drawn at
		// 80 + 40i + scrollingOffset.
		int centerTop = (getHeight() - itemHeight) / 2;
		// There is one cache slot per position from -half to half, for example 7 slots when 5
		// items are visible. Resizing the array drops every cached view.
		if (itemViews.length != half * 2 + 1) {
			itemViews = new View[half * 2 + 1];
		}
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			// Passing in the slot's previous view lets the adapter reuse it instead of creating a
			// new one.
			View view = viewAdapter.getItem(index, itemViews[i + half], null);
			itemViews[i + half] = view;
			if (view == null) {
				continue;
			}
			// These views have no parent to lay them out, so each is measured and placed at the
			// wheel's width and row height before it is drawn.
			view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			canvas.translate(0, centerTop + i * itemHeight + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
		// The two lines bound the centered slot. They are drawn after the items so they stay on
		// top.
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true even when there is nothing to scroll, so the wheel still takes the whole
		// gesture.
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0 || itemHeight == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			// Stops a running fling or snap, so the finger takes over from the current offset.
			scroller.forceFinished(true);
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the vertical drag away.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The delta is cut to whole pixels. lastTouchY advances by that amount only, so the
			// fraction carries over to the next move.
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				startScrolling();
				doScroll(delta);
				lastTouchY += delta;
			}
			break;
		}
		// 没有快速滑动时，松手后对齐
		if (!gestureDetector.onTouchEvent(event) && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			// The fling starts at 0 with no limits on y. At the ends of a non-cyclic wheel,
			// doScroll stops it, not the scroller's bounds.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			invalidate();
			return true;
		}
	};

	@Override
	public void computeScroll() {
		// Runs after each invalidate while the scroller is active, and passes its progress to
		// doScroll as the change since lastScrollY.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				// A finished fling hands over to justify, which starts a snap. When the snap
				// finishes the offset is 0, so the next justify ends scrolling.
				justify();
			} else {
				invalidate();
			}
		}
	}

	/**
	 * 移动 delta 像素。偏移超过半项时切换当前项；不循环时到两端就停住
	 */
	private void doScroll(int delta) {
		int count = viewAdapter.getItemsCount();
		int half = itemHeight / 2;
		// With rows of 40 (half 20), an offset of 5 plus a delta of 30 gives 35, which is above
		// 20. currentItem then steps back one and the offset becomes -5.
		scrollingOffset += delta;
		while (scrollingOffset > half && (isCyclic || currentItem > 0)) {
			// Wrapping from 0 to the last item happens only on a cyclic wheel, because otherwise
			// the loop stops at 0.
			currentItem = currentItem == 0 ? count - 1 : currentItem - 1;
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset < -half && (isCyclic || currentItem < count - 1)) {
			currentItem = currentItem == count - 1 ? 0 : currentItem + 1;
			scrollingOffset += itemHeight;
		}
		// At a non-cyclic end, the offset past the edge is dropped and any fling is stopped, so
		// the first or last item cannot move past the center.
		if (!isCyclic && ((currentItem == 0 && scrollingOffset > 0) || (currentItem == count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/**
	 * 滚回到当前项正好在中间，已对齐时结束滚动
	 */
	private void justify() {
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			// The snap moves from 0 by -scrollingOffset, so the steps in computeScroll add up to
			// exactly the offset's undo.
			scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
			invalidate();
		} else {
			finishScrolling();
		}
	}

	private void startScrolling() {
		// Listeners hear only about changes of isScrollingPerformed, so repeated calls during one
		// scroll stay silent.
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}
}
