package com.ixdator.android.eraser;

import android.os.AsyncTask;

/**
 * Erases the colour region around the cursor within the visible part of the image, with the
 * native flood fill off the main thread, then pushes the new state.
 */
class FloodFillTask extends AsyncTask<Void, Void, Void> {

	private final EraserActivity mActivity;
	/**
	 * Image coordinates: the seed point (mX, mY) and the visible rect that bounds the fill.
	 */
	private final int mWidth, mY, mTop, mX, mLeft, mHeight;

	FloodFillTask(EraserActivity activity, int width, int y, int top, int x, int left, int height) {
		mActivity = activity;
		mWidth = width;
		mY = y;
		mTop = top;
		mX = x;
		mLeft = left;
		mHeight = height;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Only the visible rect is copied, so the fill never spreads past what is on screen; a 50
		// x 100 rect holds 5000 ints.
		int[] pixels = new int[mWidth * mHeight];
		mActivity.mEditBitmap.getPixels(pixels, 0, mWidth, mLeft, mTop, mWidth, mHeight);
		// The seed is made relative to the rect and must lie within it.
		mActivity.nativeFloodFill(pixels, mWidth, mHeight, mX - mLeft, mY - mTop);
		// Written back before onPostExecute pushes the new state, so the history holds the filled
		// image.
		mActivity.mEditBitmap.setPixels(pixels, 0, mWidth, mLeft, mTop, mWidth, mHeight);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mActivity.pushEraserHistory();
		mActivity.mEraserImage.invalidate();
	}
}
