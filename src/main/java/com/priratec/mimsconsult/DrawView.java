package com.priratec.mimsconsult;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The targeting frame drawn over the scanner's camera preview: a square outline in the middle of
 * the view, red while scanning and green once a code is read.
 */
public class DrawView extends View {

	private final Paint paint = new Paint();

	public DrawView(Context context, ScannerActivity activity, int color) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
		paint.setColor(color);
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int side = Math.min(getWidth(), getHeight()) * 2 / 3;
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		canvas.drawRect(left, top, left + side, top + side, paint);
	}
}
