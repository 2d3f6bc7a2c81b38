/*
 * An ImageView that keeps its own Matrix in MATRIX scale mode. fitFrame sets the starting scale
 * and the lower bound; pinches are clamped between that bound and four times it, and drags
 * translate. After each change checkBorder pushes the picture back, so it never uncovers the
 * frame. getFrame is the shared geometry used by fitting, bounding and clipsqure, so these three
 * always agree on the region.
 */
package com.draritra.android.zbm.chsh.refresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The picture under the clip frame: pinch to zoom, drag to move. The frame spans the width less
 * the horizontal padding on each side, is 1/vp as high as wide (vp 1: a square) and sits in the
 * middle; the picture always covers it.
 */
public class ClipZoomImageView extends ImageView {
	/**
	 * The single source of truth for the picture's placement. Every change is applied with a
	 * post-operation here and then pushed to the view with setImageMatrix.
	 */
	private Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private int mVP = 1;
	private int mHorizontalPadding;
	/**
	 * Set by fitFrame; zoom is allowed from this scale up to four times it.
	 */
	private float mMinScale;
	/**
	 * Records whether the current drawable has been fitted to the current size, so onLayout can
	 * fit a picture that was set before the view had a width.
	 */
	private boolean mFitted;
	private float mLastX, mLastY;
	/**
	 * Tracks the finger count, so a finger landing or lifting re-anchors the drag instead of
	 * jumping.
	 */
	private int mLastPointerCount;

	public ClipZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if (getDrawable() == null) {
					return true;
				}
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// 缩放范围: 盖满裁剪框 ~ 4倍
				if (scale * factor < mMinScale) {
					factor = mMinScale / scale;
				} else if (scale * factor > mMinScale * 4) {
					factor = mMinScale * 4 / scale;
				}
				// Scaling about the pinch focus can shift an edge inside the frame, hence the
				// checkBorder that follows.
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				checkBorder();
				return true;
			}
		});
	}

	public void setVP(int vp) {
		mVP = vp;
	}

	public void setHorizontalPadding(int horizontalPadding) {
		mHorizontalPadding = horizontalPadding;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mFitted = false;
		if (getWidth() > 0) {
			fitFrame();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A new size moves the frame, so the picture is fitted again.
		if (changed || !mFitted) {
			fitFrame();
		}
	}

	private RectF getFrame() {
		// Example: a width of 1080, padding of 90 and ratio 1 with a height of 1600 give a 900×900
		// frame whose top is at 350.
		float frameWidth = getWidth() - 2 * mHorizontalPadding;
		float frameHeight = frameWidth / mVP;
		float top = (getHeight() - frameHeight) / 2;
		return new RectF(mHorizontalPadding, top, mHorizontalPadding + frameWidth, top + frameHeight);
	}

	/**
	 * 初始: the smallest scale that covers the frame, centred.
	 */
	private void fitFrame() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0) {
			return;
		}
		RectF frame = getFrame();
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// The larger of the two ratios makes both sides at least cover the frame. A 2000×1500
		// picture in a 900×900 frame gives max(0.45, 0.6) = 0.6, so it is shown at 1200×900.
		mMinScale = Math.max(frame.width() / dw, frame.height() / dh);
		mMatrix.reset();
		mMatrix.postScale(mMinScale, mMinScale);
		// Centres the picture in the view. Because the frame is also centred, the picture
		// overhangs the frame evenly on each side.
		mMatrix.postTranslate((getWidth() - dw * mMinScale) / 2, (getHeight() - dh * mMinScale) / 2);
		setImageMatrix(mMatrix);
		mFitted = true;
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// X alone stands for the scale, because every postScale here uses the same factor on both
		// axes.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * 移动后不能露出裁剪框
	 */
	private void checkBorder() {
		Drawable d = getDrawable();
		// Maps the picture's bounds through the matrix to find where it lies on screen.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		RectF frame = getFrame();
		float dx = 0, dy = 0;
		// Since the scale never drops below mMinScale, the picture is at least as large as the
		// frame, so at most one side per axis can open a gap. For example, a left edge at 40 with
		// the frame at 30 gives dx = −10.
		if (rect.left > frame.left) {
			dx = frame.left - rect.left;
		} else if (rect.right < frame.right) {
			dx = frame.right - rect.right;
		}
		if (rect.top > frame.top) {
			dy = frame.top - rect.top;
		} else if (rect.bottom < frame.bottom) {
			dy = frame.bottom - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return true;
		}
		mScaleDetector.onTouchEvent(event);
		// 多指时以各指的中心拖动
		float x = 0, y = 0;
		int pointerCount = event.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x = x / pointerCount;
		y = y / pointerCount;
		// Resetting the anchor on a change of count also covers the first event of a gesture,
		// because UP clears the count to 0.
		if (pointerCount != mLastPointerCount) {
			mLastPointerCount = pointerCount;
			mLastX = x;
			mLastY = y;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// This move shares a matrix with the scale detector, which was fed the same event
			// above, so a two-finger gesture can both zoom and pan.
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			checkBorder();
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastPointerCount = 0;
			break;
		}
		return true;
	}

	/**
	 * 裁切: the part of the picture inside the frame, at screen resolution.
	 */
	public Bitmap clipsqure() {
		// Renders the whole view, including the picture's matrix, into a bitmap of the view's
		// size, then cuts the frame rectangle out of it; the float edges are truncated to whole
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		RectF frame = getFrame();
		return Bitmap.createBitmap(bitmap, (int) frame.left, (int) frame.top, (int) frame.width(), (int) frame.height());
	}
}
