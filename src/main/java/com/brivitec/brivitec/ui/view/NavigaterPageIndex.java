package com.brivitec.brivitec.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots; the current page's dot is white, the others grey.
 */
public class NavigaterPageIndex extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private int count;
	private int current;

	public NavigaterPageIndex(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		radius = 4 * getResources().getDisplayMetrics().density;
	}

	public void initPageIndex(int count)
	{
		this.count = count;
		current = 0;
		requestLayout();
		invalidate();
	}

	public void changePageIndex(int position)
	{
		current = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = (int) (radius * 4 * count);
		int height = (int) (radius * 4);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float left = (getWidth() - radius * 4 * count) / 2;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(left + radius * (4 * i + 2), getHeight() / 2f, radius, paint);
		}
	}
}
