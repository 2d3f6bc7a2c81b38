/*
 * A custom View that draws a bar-less line chart by hand: grey horizontal and vertical grid lines,
 * labels under each column line, then the data as a purple path with a dot and its value at each
 * point. The setters replace the lists and remeasure, because the width in a scroll container
 * depends on the column count. Points and labels share the x position sidePadding + step × index,
 * so label i sits under point i.
 */
package com.draritra.android.zbm.chsh.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 折线图：背景网格、底部日期和一条数据折线，每个点上方标出数值。
 * 网格竖线间距至少 60dp，宽度随点数增加，放在 HorizontalScrollView 里可以横向滚动
 */
public class LineView extends View {

	/**
	 * Fixed at 5, which splits the plot height into 5 equal bands drawn with 6 lines.
	 */
	private static final int HORIZONTAL_LINES = 5;

	private int backgroundGridWidth = 1;	// 竖向网格的格数
	private ArrayList<String> bottomTextList = new ArrayList<String>();
	private ArrayList<Integer> dataList = new ArrayList<Integer>();

	/**
	 * The screen density, so that every size below is given in dp; at a density of 2, minStep is
	 * 120px.
	 */
	private float density;
	private float minStep;
	private float sidePadding;
	private float topPadding;
	private float bottomTextHeight;

	private Paint gridPaint;
	private Paint textPaint;
	private Paint linePaint;
	private Paint pointPaint;

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		minStep = 60 * density;
		sidePadding = 30 * density;
		topPadding = 24 * density;
		bottomTextHeight = 30 * density;

		gridPaint = new Paint();
		gridPaint.setColor(Color.rgb(0xe0, 0xe0, 0xe0));
		gridPaint.setStrokeWidth(density);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.GRAY);
		textPaint.setTextSize(12 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.rgb(0x7e, 0x57, 0xc2));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2 * density);

		pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointPaint.setColor(Color.rgb(0x7e, 0x57, 0xc2));
	}

	public void setBackgroundGridWidth(int backgroundGridWidth) {
		this.backgroundGridWidth = backgroundGridWidth;
		requestLayout();
		invalidate();
	}

	public void setBottomTextList(ArrayList<String> bottomTextList) {
		this.bottomTextList = bottomTextList;
		requestLayout();
		invalidate();
	}

	public void setDataList(ArrayList<Integer> dataList) {
		this.dataList = dataList;
		requestLayout();
		invalidate();
	}

	/**
	 * 格数：网格、底部文字和数据三者中最多的
	 */
	private int getColumns() {
		// A chart with n points or labels needs n − 1 gaps. With 7 data points and
		// backgroundGridWidth 1 this gives max(1, 6) = 6 columns, and 7 column lines at indexes 0
		// to 6 carry the 7 points. Empty lists give −1, which the clamp below raises to 1.
		int columns = Math.max(backgroundGridWidth, Math.max(bottomTextList.size(), dataList.size()) - 1);
		return Math.max(columns, 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// 在 HorizontalScrollView 里宽度不受限：按格数计算，至少占满可见宽度
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// Worked at a density of 2 with 6 columns: 60 + 60 + 120 × 6 = 840px, kept only if it
			// is wider than the size the spec carries.
			width = Math.max(width, (int) (sidePadding * 2 + minStep * getColumns()));
		}
		// Takes 200dp unless the parent sets an exact or tighter height.
		int height = resolveSize((int) (200 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int columns = getColumns();
		// The step stretches or shrinks with the actual width, so the columns fill the width
		// between the side paddings even when the view is wider than minStep × columns.
		float step = (getWidth() - sidePadding * 2) / columns;
		float top = topPadding;
		float bottom = getHeight() - bottomTextHeight;

		// 横线
		for (int i = 0; i <= HORIZONTAL_LINES; i++) {
			float y = top + (bottom - top) * i / HORIZONTAL_LINES;
			canvas.drawLine(sidePadding, y, getWidth() - sidePadding, y, gridPaint);
		}
		// 竖线
		for (int i = 0; i <= columns; i++) {
			float x = sidePadding + step * i;
			canvas.drawLine(x, top, x, bottom, gridPaint);
		}
		// 底部文字
		for (int i = 0; i < bottomTextList.size(); i++) {
			float x = sidePadding + step * i;
			// The baseline sits two thirds of the way down the label band below the plot, and the
			// text is centred on x by textPaint.
			canvas.drawText(bottomTextList.get(i), x, bottom + bottomTextHeight * 2 / 3, textPaint);
		}
		if (dataList.size() == 0) {
			return;
		}
		// 最大值画在最上面的横线上，全为 0 时画在底线上
		int max = 0;
		for (Integer value : dataList) {
			max = Math.max(max, value);
		}
		// Keeps the division below away from zero when every value is 0, so all points sit on the
		// bottom line.
		if (max == 0) {
			max = 1;
		}
		Path path = new Path();
		for (int i = 0; i < dataList.size(); i++) {
			float x = sidePadding + step * i;
			// The value is scaled linearly so that max lands on top. For example, with top 48,
			// bottom 340 and max 50, the value 25 gives 340 − 292 × 25 / 50 = 194.
			float y = bottom - (bottom - top) * dataList.get(i) / max;
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		canvas.drawPath(path, linePaint);
		// The dots and values are drawn in a second pass after the path, so the line does not
		// cross over them.
		for (int i = 0; i < dataList.size(); i++) {
			float x = sidePadding + step * i;
			float y = bottom - (bottom - top) * dataList.get(i) / max;
			canvas.drawCircle(x, y, 3 * density, pointPaint);
			canvas.drawText(String.valueOf(dataList.get(i)), x, y - 6 * density, textPaint);
		}
	}
}
