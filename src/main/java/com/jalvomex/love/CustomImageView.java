/*
 * Clips an ImageView's drawing to a rounded rectangle the size of the whole view, with a corner
 * radius that every instance shares.
 */
package com.jalvomex.love;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView {

	/**
	 * Because the field is static, assigning it changes the rounding of every CustomImageView at
	 * its next draw; the value is in pixels.
	 */
	public static float cornerRadius = 100.0f;

	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public CustomImageView(Context context) {
		super(context);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path clipPath = new Path();
		RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
		clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		// The clip has to be set before super.onDraw paints the image, or the corners would not be
		// cut.
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
	}
}
