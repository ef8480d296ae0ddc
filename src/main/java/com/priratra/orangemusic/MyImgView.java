package com.priratra.orangemusic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Album-art helpers for the playing page: a drawable drawn into a bitmap, and an image with its
 * mirrored reflection under it.
 */
public class MyImgView {

	/**
	 * Draws the drawable into a new bitmap of its intrinsic size. The caller recycles the result,
	 * so the drawable's own bitmap is never handed back.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Returns a new bitmap, half again as tall: the image on top and the lower half of it,
	 * mirrored, underneath, fading out towards the bottom.
	 */
	public static Bitmap createReflectedImage(Bitmap original) {
		int width = original.getWidth();
		int height = original.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1); // 上下翻转
		Bitmap reflection = Bitmap.createBitmap(original, 0, height / 2, width,
				height / 2, matrix, false);
		Bitmap result = Bitmap.createBitmap(width, height + height / 2,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height, null);
		// 倒影渐隐
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, height, 0, result.getHeight(),
				0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, result.getHeight(), paint);
		reflection.recycle();
		return result;
	}
}
