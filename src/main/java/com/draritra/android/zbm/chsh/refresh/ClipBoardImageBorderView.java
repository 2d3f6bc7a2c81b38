package com.draritra.android.zbm.chsh.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * The mask and the frame over ClipZoomImageView, with the same geometry: the width less the
 * horizontal padding on each side, 1/vp as high as wide (3 for the signboard), in the middle.
 */
public class ClipBoardImageBorderView extends View {
	private int mVP = 3;
	private int mHorizontalPadding;
	private Paint mPaint = new Paint();
	private float mBorderWidth;

	public ClipBoardImageBorderView(Context context) {
		super(context);
		mBorderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
	}

	public void setVP(int vp) {
		mVP = vp;
	}

	public void setHorizontalPadding(int horizontalPadding) {
		mHorizontalPadding = horizontalPadding;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		float frameWidth = width - 2 * mHorizontalPadding;
		float top = (height - frameWidth / mVP) / 2;
		float bottom = top + frameWidth / mVP;
		// 遮罩
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xaa000000);
		canvas.drawRect(0, 0, width, top, mPaint);
		canvas.drawRect(0, bottom, width, height, mPaint);
		canvas.drawRect(0, top, mHorizontalPadding, bottom, mPaint);
		canvas.drawRect(width - mHorizontalPadding, top, width, bottom, mPaint);
		// 边框
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mBorderWidth);
		mPaint.setColor(Color.WHITE);
		canvas.drawRect(mHorizontalPadding, top, width - mHorizontalPadding, bottom, mPaint);
	}
}
