/*
 * Draws a background strip and an arrow bitmap that the user drags right to unlock, calling
 * mAc.Unlock() when the arrow gets far enough. onTouchEvent updates mMoveX, mIsMove and mUnlock,
 * and onDraw reads them each frame to place the arrow or snap it back. A thread started in the
 * constructor keeps requesting redraws, and while start is true onDraw also slides a gradient
 * across the caption. setDisplayText must come before setStart(true), since onDraw measures mText.
 */
package com.zalnonor.slideunlock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class DrawUnlockSreen extends View implements Runnable, GestureDetector.OnGestureListener {
	private int mMoveX;
	private int mSlideBmpWidth;
	private int mSlideBmpHeight;
	private int mSlideOffsetY;
	private int mFontSize;
	private String mText;

	private int mOffsetLeft;
	private int mOffsetRight;
	/**
	 * Distance from the touch point to the arrow's right edge, captured on ACTION_DOWN so that
	 * dragging keeps the finger at the same spot on the arrow.
	 */
	private int mXOffsetSlideBlock;

	private int mWindowWidth;

	private int mOffsetY;

	/**
	 * Release threshold: on ACTION_UP the arrow unlocks once mMoveX reaches mOffsetLeft + 406 -
	 * 30, which is 386 when mOffsetLeft is 10.
	 */
	private int unlockBoundary = 406;
	// 是否移动标记
	private boolean mIsMove = false;

	private static int mTimeSleep = 1000;

	private Thread thread = null;
	private GestureDetector detector;
	private Bitmap mSlide;
	private Bitmap mBgImage;
	private Paint mPaint;
	private boolean mUnlock = false;
	private Shader shader;
	private float dx = 40;
	private long lastTime = System.currentTimeMillis();
	private Paint txtPaint;
	private Matrix matrix;
	private boolean start = false;

	SlideUnlockActivity mAc;

	// 构造函数，初始化画笔、图片，分析手势
	public DrawUnlockSreen(Context context, int DisplayWidth,
			int DisplayHeight, int offsetLeft, int offsetRight, int offsety,
			int windowwidth, SlideUnlockActivity ac, int bmpoffsety,
			int fontsize) {
		super(context);

		mSlideOffsetY = bmpoffsety;

		mFontSize = fontsize;
		mAc = ac;
		txtPaint = new Paint();

		mWindowWidth = windowwidth;

		// The gradient spans 200 px: semi-transparent grey for the first 70%, then light grey.
		// MIRROR tiling repeats it as the matrix slides it along.
		shader = new LinearGradient(0, 0, 200, 0, new int[] {
				Color.argb(150, 78, 88, 88), Color.argb(150, 78, 88, 88),
				Color.argb(255, 228, 228, 228) }, new float[] { 0, 0.7f, 1 },
				Shader.TileMode.MIRROR);
		txtPaint.setShader(shader);

		matrix = new Matrix();

		mOffsetLeft = offsetLeft;

		mMoveX = offsetLeft;

		mOffsetY = offsety;

		mOffsetRight = offsetRight;

		Log.i("width,height", DisplayWidth + " " + DisplayHeight);
		// 分析手势
		detector = new GestureDetector(this);
		// 初始时未解锁
		mUnlock = false;
		mPaint = new Paint();
		mBgImage = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.slide_bg)).getBitmap();
		mSlide = ((BitmapDrawable) getResources().getDrawable(R.drawable.arrow))
				.getBitmap();
		mSlideBmpWidth = mSlide.getWidth();
		mSlideBmpHeight = mSlide.getHeight();
		// 开始线程移动
		thread = new Thread(this);
		// This thread loops until interrupted when the view leaves its window, calling
		// postInvalidate about every 5 ms so the view keeps redrawing.
		thread.start();

	}

	public void setStart(boolean start) {
		this.start = start;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		thread.interrupt();
	}

	public void setDisplayText(String str) {
		mText = str;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.i("on", "onDraw()...");

		canvas.drawBitmap(mBgImage, 0, mOffsetY, mPaint);

		DrawImage(canvas, mSlide, mMoveX, mOffsetY + mSlideOffsetY,
				mSlide.getWidth(), mSlide.getHeight(), 0, 0);

		if (mMoveX > mOffsetLeft && mMoveX >= unlockBoundary - mOffsetRight) {
		}
		// 如果还未移动到目的地，且手指不再屏幕上，则复原
		if (!mIsMove && mMoveX > mOffsetLeft) {
			// Once unlocked, the arrow instead moves on 90 px per frame while no finger is down.
			if (!mUnlock) {
				mMoveX = mOffsetLeft;
			} else {
				mMoveX += 90;
			}
		}

		long curtime = System.currentTimeMillis();
		// The shift grows with real elapsed time, about 222 px per second; a 9 ms gap adds 2.
		float deltax = (curtime - lastTime) / 4.5f;

		dx += deltax;

		if (start) {
			Typeface type = Typeface.create("Times New Roman", Typeface.BOLD);

			txtPaint.setColor(Color.WHITE);
			txtPaint.setTypeface(type); // 设置字型

			txtPaint.setTextSize(mFontSize); // 字体大小

			Rect re = new Rect();

			txtPaint.getTextBounds(mText, 0, mText.length(), re);

			// Centres the text in the space right of the arrow.
			int startoffsety = mOffsetY + (mSlideBmpHeight - re.height()) / 2;

			// With a 480 window, mOffsetLeft 10, an 80 px arrow and 200 px of text: 10 + (480 - 20
			// - 80 - 200) / 2 + 80 = 180.
			int startoffsetx = mOffsetLeft
					+ (mWindowWidth - mOffsetLeft * 2 - mSlideBmpWidth - re
							.width()) / 2
					+ mSlideBmpWidth;

			// The baseline is a fixed offset for each window width; only the 240 layout uses the
			// vertically centred startoffsety.
			if (mWindowWidth == 240)
				canvas.drawText(mText, startoffsetx, startoffsety + 30,
						txtPaint); // 开始的位置
			else if (mWindowWidth == 320)
				canvas.drawText(mText, startoffsetx, mOffsetY + 53, txtPaint); // 开始的位置
			else
				canvas.drawText(mText, startoffsetx, mOffsetY + 80, txtPaint); // 开始的位置

			matrix.setTranslate(dx, 0);

			invalidate();
		} else {
			matrix.setTranslate(0, 0);
		}

		shader.setLocalMatrix(matrix);
		lastTime = curtime;
	}

	public void run() {
		while (!Thread.interrupted()) {
			try {
				Thread.sleep(5);
			} catch (Exception ex) {
				ex.printStackTrace();
				// An interrupt during sleep clears the interrupted flag, so setting it again here
				// is what ends the loop.
				Thread.currentThread().interrupt();
			}

			// 通知系统重画
			postInvalidate();
		}
	}

	/**
	 * Copies a w by h region starting at (bx, by) in the bitmap to (x, y) on the canvas without
	 * scaling.
	 */
	public void DrawImage(Canvas canvas, Bitmap mBitmap, int x, int y, int w,
			int h, int bx, int by) {
		Rect src = new Rect();// 图片 >>原矩形
		Rect dst = new Rect();// 屏幕 >>目标矩形
		src.left = bx;
		src.top = by;
		src.right = bx + w;// 原图片的裁剪区域，如果是全图指 src.left+src.width()
		src.bottom = by + h;// 原图片的裁剪区域，如果是全图指 src.left+src.height()
		dst.left = x;
		dst.top = y;
		dst.right = x + w;
		dst.bottom = y + h;
		canvas.drawBitmap(mBitmap, src, dst, mPaint);
	}

	public void Reset() {
		// 复原
		mMoveX = mOffsetLeft;
		mUnlock = false;
		mTimeSleep = 10;
		mIsMove = false;
	}

	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();

		int bgbmpheight = mBgImage.getHeight();

		// Touches count only between mOffsetY + offy and that value plus the arrow height, which
		// is the arrow's band centred in the background bitmap.
		int offy = (bgbmpheight - mSlideBmpHeight) / 2;

		if (action == MotionEvent.ACTION_MOVE) {

			if (mIsMove
					&& (event.getY() > mOffsetY + offy && event.getY() < mOffsetY
							+ offy + mSlideBmpHeight)) {

				int x = (int) event.getX();

				if (x <= mOffsetLeft)
					mMoveX = mOffsetLeft;
				else if (mXOffsetSlideBlock + x >= mWindowWidth - mOffsetLeft) {

					mUnlock = true;
					mAc.Unlock();

					mTimeSleep = 10;
					mIsMove = false;
					mMoveX = mWindowWidth - mOffsetLeft - mSlideBmpWidth;

				} else {
					// Keeps the grab point fixed on the arrow: a touch at x 50 with grab offset 40
					// and an 80 px arrow gives mMoveX 10, its starting place.
					mMoveX = x - (mSlideBmpWidth - mXOffsetSlideBlock);
				}
			} else {
				// Moving out of the arrow's vertical band cancels the drag and drops the arrow
				// back.
				mTimeSleep = 10;
				mIsMove = false;
				mMoveX = mOffsetLeft;
			}
		} else if (action == MotionEvent.ACTION_DOWN) {
			if ((event.getX() > mOffsetLeft
					&& event.getX() < mOffsetLeft + mSlideBmpWidth && (event
					.getY() > mOffsetY + offy && event.getY() < mOffsetY
					+ offy + mSlideBmpHeight))) {

				mTimeSleep = 10;
				mIsMove = true;
				mXOffsetSlideBlock = mOffsetLeft + mSlideBmpWidth
						- (int) event.getX();
			}
		} else if (action == MotionEvent.ACTION_UP) {
			if (mIsMove) {
				// Released far enough: unlock and park the arrow at the threshold. Otherwise it
				// returns to the left edge.
				if (mMoveX >= mOffsetLeft + unlockBoundary - 30) {

					mTimeSleep = 10;
					mIsMove = false;
					mUnlock = true;
					mAc.Unlock();
					mMoveX = mOffsetLeft + unlockBoundary - 30;

				} else {
					mTimeSleep = 10;
					mIsMove = false;
					mMoveX = mOffsetLeft;
				}

			}

		}

		detector.onTouchEvent(event);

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
