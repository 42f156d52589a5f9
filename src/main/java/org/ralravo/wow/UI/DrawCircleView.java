package org.ralravo.wow.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class DrawCircleView extends View {
	private final String TAG = "DrawCircleView";

	public DrawCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawCircleView(Context context) {
		this(context, null);
	}

	@SuppressLint("DrawAllocation") @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int screenW = getWidth();
		int screenH = getHeight();
		// screenW becomes the shorter side, which sizes the circle; the bitmap and the centre
		// keep the view's own width and height.
		if (screenW > screenH) {
			int tmpSW = screenW;
			screenW = screenH;
			screenH = tmpSW;
		}

		Log.v(TAG, TAG + String.format("-screenW:%s, screenH:%s", screenW, screenH));

		Paint paint = new Paint();
		paint.setAlpha(0);

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);/* 设置画笔的锯齿效果 */

		// DST_IN with an alpha-zero paint multiplies the destination by the source alpha, so the
		// circle area becomes fully transparent, punching a hole in the tinted layer.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		/**
		 * 创建一个指定W和H的空的图像
		 */
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_8888);
		// A new full-size bitmap is allocated on every draw and recycled at the end; nothing is
		// kept between frames.
		Canvas tempcCanvas = new Canvas(bitmap);

		/*
		 * 使用这个新的图片建立画布
		 */

		/*
		 * 画一张黑色的背景图。其实也是用来裁剪的图。
		 */
		tempcCanvas.drawColor(Color.parseColor("#88000000"));

		float cx = getWidth() / 2.0f;
		float cy = getHeight() / 2.0f;
		// The radius is one third of the shorter side, e.g. a 900 x 1600 view gives a circle of
		// radius 300 centred at (450, 800).
		float radius = screenW / 3.0f;
		Log.v(TAG, TAG + String.format("-cx:%f, cy:%f, radius:%f", cx, cy, radius));
		tempcCanvas.drawCircle(cx, cy, radius, paint);
		/**
		 * 将新的图像画在原来的画布上。这样就支持有透明的背景的圆。
		 */
		canvas.drawBitmap(bitmap, 0, 0, null);
		bitmap.recycle();
	}
}
