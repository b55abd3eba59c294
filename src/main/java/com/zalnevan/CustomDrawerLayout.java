/*
 * Wraps DrawerLayout so that it is always measured with exact sizes, whatever the parent asks for.
 */
package com.zalnevan;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

public class CustomDrawerLayout extends DrawerLayout
{
	public CustomDrawerLayout(Context context)
	{
		super(context);
	}

	public CustomDrawerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	// The drawer must always be measured with exact bounds
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Each incoming spec keeps its size but its mode becomes EXACTLY; for example, an AT_MOST
		// spec of 1080 from a wrap_content parent is measured as exactly 1080.
		super.onMeasure(
			MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
		);
	}
}
