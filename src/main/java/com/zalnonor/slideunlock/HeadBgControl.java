/*
 * Draws three translucent stacked bands across the top of the view and the current date, centred
 * in the lowest band. Band sizes, text size and baseline are picked by exact display width: 480,
 * 240 and 320 have their own layouts, and any other width gets a 540-wide one. onDraw ends by
 * invalidating, so the view redraws continuously and the date follows the clock. Touches are
 * consumed without any effect.
 */
package com.zalnonor.slideunlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HeadBgControl extends View implements GestureDetector.OnGestureListener {

	/**
	 * Display width from the constructor, used only to pick a layout in onDraw.
	 */
	private int mWindowWidth;
	private Shader shader;
	private Paint txtPaint;
	private Matrix matrix;

	public HeadBgControl(Context context, int DisplayWidth, int DisplayHeight) {
		super(context);

		mWindowWidth = DisplayWidth;

		txtPaint = new Paint();

		matrix = new Matrix();

		Log.i("width,height", DisplayWidth + " " + DisplayHeight);

	}

	/**
	 * Ignores its argument and only schedules a redraw.
	 */
	public void setStart(boolean start) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Formats both date and time, but only the first 11 characters are used: 4 year digits, 年,
		// 2 month digits, 月, 2 day digits and 日. The time is dropped.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);

		txtPaint.setAntiAlias(true);

		if (mWindowWidth == 480) {

			Rect re1 = new Rect(0, 0, 480, 40);

			Rect re2 = new Rect(0, 40, 480, 150);

			Rect re3 = new Rect(0, 150, 480, 260);

			// setAlpha only changes the paint's current colour. The paint starts black and is set
			// back to black after the text, so every frame's bands are black at alpha 100, 35 and
			// 80.
			txtPaint.setAlpha(100);
			canvas.drawRect(re1, txtPaint);

			txtPaint.setAlpha(35);
			canvas.drawRect(re2, txtPaint);

			txtPaint.setAlpha(80);
			canvas.drawRect(re3, txtPaint);

			txtPaint.setColor(Color.WHITE);

			txtPaint.setTextSize(30);

			Rect datere = new Rect();

			txtPaint.getTextBounds(str.substring(0, 11), 0, 11, datere); // 这个11就是日期的长度，根据format格式可以测算出来，不再多解

			// Centres the date horizontally; for example, a 200 px wide date in a 480 window
			// starts at 140.
			int startoffsetx = (mWindowWidth - datere.width()) / 2;

			// drawText takes a baseline, so the date's baseline sits at the band's vertical
			// middle, here (150 + 260) / 2 = 205.
			canvas.drawText(str.substring(0, 11), startoffsetx, re3
					.centerY(), txtPaint);

			txtPaint.setColor(Color.BLACK);
		} else if (mWindowWidth == 240) {

			Rect re1 = new Rect(0, 0, 240, 21);

			Rect re2 = new Rect(0, 21, 240, 71);

			Rect re3 = new Rect(0, 70, 240, 120);

			txtPaint.setAlpha(100);
			canvas.drawRect(re1, txtPaint);

			txtPaint.setAlpha(35);
			canvas.drawRect(re2, txtPaint);

			txtPaint.setAlpha(80);
			canvas.drawRect(re3, txtPaint);

			txtPaint.setColor(Color.WHITE);

			txtPaint.setTextSize(17);

			Rect datere = new Rect();

			txtPaint.getTextBounds(str.substring(0, 11), 0, 11, datere); // 这个11就是日期的长度，根据format格式可以测算出来，不再多解

			int startoffsetx = (mWindowWidth - datere.width()) / 2;

			// The baseline is pushed 14 px below the band's middle: (70 + 120) / 2 = 95, giving
			// 109.
			canvas.drawText(str.substring(0, 11), startoffsetx, re3
					.centerY()
					+ 14, txtPaint);

			txtPaint.setColor(Color.BLACK);

		}

		else if (mWindowWidth == 320) {

			Rect re1 = new Rect(0, 0, 320, 25);

			Rect re2 = new Rect(0, 25, 320, 100);

			Rect re3 = new Rect(0, 100, 320, 175);

			txtPaint.setAlpha(100);
			canvas.drawRect(re1, txtPaint);

			txtPaint.setAlpha(35);
			canvas.drawRect(re2, txtPaint);

			txtPaint.setAlpha(80);
			canvas.drawRect(re3, txtPaint);

			txtPaint.setColor(Color.WHITE);

			txtPaint.setTextSize(25);

			Rect datere = new Rect();

			txtPaint.getTextBounds(str.substring(0, 11), 0, 11, datere); // 这个11就是日期的长度，根据format格式可以测算出来，不再多解

			int startoffsetx = (mWindowWidth - datere.width()) / 2;

			// In the 320 layout the baseline is (100 + 175) / 2 + 15 = 152.
			canvas.drawText(str.substring(0, 11), startoffsetx, re3
					.centerY()
					+ 15, txtPaint);

			txtPaint.setColor(Color.BLACK);

		}

		else {

			Rect re1 = new Rect(0, 0, 540, 43);

			Rect re2 = new Rect(0, 43, 540, 133);

			Rect re3 = new Rect(0, 133, 540, 223);

			txtPaint.setAlpha(100);
			canvas.drawRect(re1, txtPaint);

			txtPaint.setAlpha(35);
			canvas.drawRect(re2, txtPaint);

			txtPaint.setAlpha(80);
			canvas.drawRect(re3, txtPaint);

			txtPaint.setColor(Color.WHITE);

			txtPaint.setTextSize(30);

			Rect datere = new Rect();

			txtPaint.getTextBounds(str.substring(0, 11), 0, 11, datere); // 这个11就是日期的长度，根据format格式可以测算出来，不再多解

			int startoffsetx = (mWindowWidth - datere.width()) / 2;

			canvas.drawText(str.substring(0, 11), startoffsetx, re3
					.centerY(), txtPaint);

			txtPaint.setColor(Color.BLACK);
		}

		invalidate();

	}

	public boolean onTouchEvent(MotionEvent event) {

		event.getAction();

		return true;
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		float pe1x = e1.getX();
		float pe2x = e2.getX();
		Log.v("APPSMSTAG", "Onscroll e1:" + pe1x + "e2:" + pe2x);

		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
