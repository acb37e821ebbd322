// Stand-in for the barcode scanner's ViewFinderView: draws the framing rectangle over the camera preview.
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ViewFinderView extends View implements IViewFinder {

	private final Paint borderPaint = new Paint();
	private boolean square;

	public ViewFinderView(Context context) {
		super(context);
		init();
	}

	public ViewFinderView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	private void init() {
		borderPaint.setColor(Color.GREEN);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(6);
	}

	public void setSquareViewFinder(boolean square) {
		this.square = square;
		invalidate();
	}

	/** Centred, 5/8 of the view's width (and as high when square, else 3/8 of its height); null before layout. */
	@Override
	public Rect getFramingRect() {
		if (getWidth() == 0 || getHeight() == 0) {
			return null;
		}
		int width = getWidth() * 5 / 8;
		int height = square ? Math.min(width, getHeight()) : getHeight() * 3 / 8;
		int left = (getWidth() - width) / 2;
		int top = (getHeight() - height) / 2;
		return new Rect(left, top, left + width, top + height);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = getFramingRect();
		if (frame != null) {
			canvas.drawRect(frame, borderPaint);
		}
	}
}
