package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

/**
 * Loads a history state that is not in the cache, then caches it and draws it on the canvas
 * it belongs to, as the cached paths in EraserActivity.onClick do.
 */
abstract class HistoryLoadTask extends AsyncTask<Void, Void, Bitmap> {

	final EraserActivity mActivity;
	private final String mKey;
	private final Canvas mCanvas;

	HistoryLoadTask(EraserActivity activity, String key, Canvas canvas) {
		mActivity = activity;
		mKey = key;
		mCanvas = canvas;
	}

	// Moves the key between the undo and redo lists and re-enables the buttons.
	abstract void moveKey();

	@Override
	protected Bitmap doInBackground(Void... params) {
		// The disk read and the decode stay off the main thread.
		return HistoryStore.toBitmap(HistoryStore.load(mActivity, mKey));
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Cached again, so the next undo or redo of this state skips the disk.
		mActivity.mBitmapCache.put(mKey, bitmap);
		// Cleared first, because drawing a bitmap with transparent pixels would leave the old
		// content showing beneath.
		mCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
		mCanvas.drawBitmap(bitmap, 0, 0, null);
		mActivity.mEraserImage.invalidate();
		// The key moves only after the state is drawn, so the lists and the bitmap change
		// together.
		moveKey();
	}
}
