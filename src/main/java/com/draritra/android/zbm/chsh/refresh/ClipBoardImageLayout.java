/*
 * Crop view that stacks a zoomable image under an overlay drawing the crop frame, both filling
 * this layout. The constructor turns the 30 dp default margin into pixels and gives the same value
 * to both children, so the frame and the crop region line up. setimg and setImageView load the
 * picture into the zoom view, and clip() returns its cropped bitmap.
 */
package com.draritra.android.zbm.chsh.refresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ClipBoardImageLayout extends RelativeLayout
{
	/**
	 * 图片缩放控件
	 */
	private ClipZoomImageView mZoomImageView;
	/**
	 * 绘制遮罩层的控件
	 */
	private ClipBoardImageBorderView mClipImageView;

	/**
	 * 默认外边距为30dp
	 */
	private int mHorizontalPadding = 30;

	public ClipBoardImageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mZoomImageView = new ClipZoomImageView(context);
		mClipImageView = new ClipBoardImageBorderView(context);
		mZoomImageView.setVP(3);
		ViewGroup.LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		this.addView(mZoomImageView, lp);
		this.addView(mClipImageView, lp);
		// 计算padding的px
		mHorizontalPadding = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						mHorizontalPadding, getResources().getDisplayMetrics());
		// applyDimension multiplies dp by the screen density, so at density 3 a margin of 30 dp
		// becomes 90 px.
		mZoomImageView.setHorizontalPadding(mHorizontalPadding);
		mClipImageView.setHorizontalPadding(mHorizontalPadding);
	}

	/**
	 * 对外公布设置边距的方法
	 */
	public void setHorizontalPadding(int mHorizontalPadding)
	{
		this.mHorizontalPadding = mHorizontalPadding;
	}

	public void setimg(int res)
	{
		mZoomImageView.setImageResource(res);
	}

	public void setImageView(Bitmap resBitmap)
	{
		mZoomImageView.setImageBitmap(resBitmap);
	}

	/**
	 * 裁切图片
	 */
	public Bitmap clip()
	{
		return mZoomImageView.clipsqure();

	}
}
