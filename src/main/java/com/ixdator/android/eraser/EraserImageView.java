package com.ixdator.android.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the edit bitmap over a faint copy of the original, through a transform that starts fitted
 * to the view and that zoom and pan change, with the marks in the extractor and the tool's cursor.
 * Modes: 1 auto, 2 manual, 3 repair, 4 zoom, 5 keep, 6 remove, 7 unselect, 8 extractor zoom.
 */
public class EraserImageView extends View {

	/**
	 * Maps image pixels to view pixels; mInverse is recomputed from it before each reverse
	 * mapping.
	 */
	private final Matrix mMatrix = new Matrix();
	private final Matrix mInverse = new Matrix();
	private final Paint mOriginalPaint = new Paint();
	private final Paint mMarkerPaint = new Paint();
	private final Paint mCursorPaint = new Paint();
	private Bitmap mOriginalBitmap, mEditBitmap, mMarkerBitmap;
	/**
	 * Set once the matrix is fitted to a bitmap and a non-zero view size. New bitmaps or a resize
	 * clear it, which drops zoom and pan.
	 */
	private boolean mFitted;
	private int mMode;
	private boolean mRestoreCursor;
	/**
	 * In view pixels: 30 dip at density 2 is 60 px.
	 */
	private float mCursorOffset;
	private float mFingerX, mFingerY;
	private boolean mCursorShown;
	private float mGestureX, mGestureY, mGestureSpan;
	private int mGesturePointers;

	public EraserImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 64 of 255, so the original shows faintly wherever the edit bitmap is erased.
		mOriginalPaint.setAlpha(64);
		mMarkerPaint.setAlpha(128);
		mCursorPaint.setStyle(Paint.Style.STROKE);
		mCursorPaint.setStrokeWidth(2 * density());
		mCursorPaint.setAntiAlias(true);
	}

	private float density() {
		return getResources().getDisplayMetrics().density;
	}

	public void setOriginalBitmap(Bitmap bitmap) {
		mOriginalBitmap = bitmap;
		invalidate();
	}

	public void setEditBitmaps(Bitmap edit, Bitmap marker) {
		mEditBitmap = edit;
		mMarkerBitmap = marker;
		mFitted = false;
		invalidate();
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setRestoreCursor(boolean restore) {
		mRestoreCursor = restore;
	}

	public void setCursorOffsetDip(double dip) {
		mCursorOffset = (float) (dip * density());
	}

	// The cursor stands the offset above the finger, so that the finger does not hide it.
	public void updateCursor(double x, double y) {
		mFingerX = (float) x;
		mFingerY = (float) y;
		mCursorShown = true;
	}

	private float[] cursorOnImage() {
		// The cursor point is the finger raised by the offset, in view coordinates.
		float[] point = { mFingerX, mFingerY - mCursorOffset };
		// Fitting first means a call made before any draw still maps through the fitted transform.
		fit();
		mMatrix.invert(mInverse);
		mInverse.mapPoints(point);
		return point;
	}

	public double getCursorPointXOnImage() {
		return cursorOnImage()[0];
	}

	public double getCursorPointYOnImage() {
		return cursorOnImage()[1];
	}

	// The brush is mManualSize dip wide on screen, so it covers more image pixels when zoomed out.
	private float brushRadius() {
		// For example, mManualSize 20 at density 2 gives a radius of 20 px on screen.
		return (float) (((EraserActivity) getContext()).mManualSize * density() / 2.0);
	}

	public double getCursorRadiusOnImage() {
		fit();
		// mapRadius(1) is the zoom scale, so a 20 px screen radius at scale 2 covers 10 image
		// pixels.
		return brushRadius() / mMatrix.mapRadius(1f);
	}

	public Rect getVisibleRectOnImage() {
		if (mEditBitmap == null) {
			return null;
		}
		fit();
		RectF visible = new RectF(0, 0, getWidth(), getHeight());
		mMatrix.invert(mInverse);
		mInverse.mapRect(visible);
		Rect rect = new Rect();
		// Rounding out counts partly shown pixels as visible.
		visible.roundOut(rect);
		// The rect is clipped to the image; when the image is panned fully out of view it is
		// empty, not null.
		if (!rect.intersect(0, 0, mEditBitmap.getWidth(), mEditBitmap.getHeight())) {
			rect.setEmpty();
		}
		return rect;
	}

	/**
	 * Two fingers zoom about their middle and pan as it moves; in the zoom modes one finger pans
	 * too. Each change in the number of fingers starts the gesture afresh from where they are.
	 */
	public boolean handleGesture(MotionEvent event) {
		int action = event.getActionMasked();
		int pointers = event.getPointerCount();
		// A lift, a cancel, or one finger in a drawing mode ends the gesture, and the next event
		// starts afresh.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
				|| action == MotionEvent.ACTION_CANCEL || (pointers == 1 && mMode != 4 && mMode != 8)) {
			mGesturePointers = 0;
			return true;
		}
		float x = event.getX(0);
		float y = event.getY(0);
		float span = 0;
		if (pointers > 1) {
			x = (x + event.getX(1)) / 2;
			y = (y + event.getY(1)) / 2;
			span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
		}
		// Only a gesture that goes on with the same number of fingers moves the matrix; otherwise
		// this event only records where it starts.
		if (pointers == mGesturePointers) {
			fit();
			mMatrix.postTranslate(x - mGestureX, y - mGestureY);
			// A zero span, with both fingers on one spot, would divide by zero.
			if (pointers > 1 && mGestureSpan > 0) {
				// Scales by the ratio of spans about the current middle: fingers 40 px apart
				// spreading to 160 px zoom by 4.
				mMatrix.postScale(span / mGestureSpan, span / mGestureSpan, x, y);
			}
			invalidate();
		}
		mGestureX = x;
		mGestureY = y;
		mGestureSpan = span;
		mGesturePointers = pointers;
		return true;
	}

	private void fit() {
		// Waits for a bitmap and a laid-out view; until then the matrix is left as it is.
		if (!mFitted && mEditBitmap != null && getWidth() > 0 && getHeight() > 0) {
			// CENTER keeps the aspect ratio: a 100 x 100 image in a 320 x 480 view scales by 3.2
			// and sits 80 px from the top.
			mMatrix.setRectToRect(new RectF(0, 0, mEditBitmap.getWidth(), mEditBitmap.getHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			mFitted = true;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The next use refits, so a resize discards zoom and pan.
		mFitted = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mEditBitmap == null) {
			return;
		}
		fit();
		canvas.save();
		canvas.concat(mMatrix);
		if (mOriginalBitmap != null) {
			canvas.drawBitmap(mOriginalBitmap, 0, 0, mOriginalPaint);
		}
		canvas.drawBitmap(mEditBitmap, 0, 0, null);
		// Modes 5 to 8 are the extractor; the marks show at half alpha and the marker bitmap must
		// be set.
		if (mMode >= 5) {
			canvas.drawBitmap(mMarkerBitmap, 0, 0, mMarkerPaint);
		}
		canvas.restore();
		// The zoom modes show no cursor, since one finger pans there.
		if (mCursorShown && mMode != 4 && mMode != 8) {
			// Auto shows the point the fill starts from; the brush tools show the brush.
			mCursorPaint.setColor(mRestoreCursor ? Color.GREEN : Color.RED);
			float radius = mMode == 1 ? 3 * density() : brushRadius();
			canvas.drawCircle(mFingerX, mFingerY - mCursorOffset, radius, mCursorPaint);
		}
	}
}
