/*
 * Writes a new eraser state to its key's file off the main thread. If the write succeeds, the
 * stale redo states are discarded; if it fails, restorePreviousEraserState puts the earlier state
 * back and the view redraws. In both cases the undo and redo buttons are then updated to match the
 * lists.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/** Writes a new eraser state; the new state ends the redo branch. */
class SaveEraserHistoryTask extends AsyncTask<Void, Void, Boolean> {

	private final EraserActivity mActivity;
	private final Bitmap mBitmap;
	private final String mKey;

	SaveEraserHistoryTask(EraserActivity activity, Bitmap bitmap, String key) {
		mActivity = activity;
		mBitmap = bitmap;
		mKey = key;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return HistoryStore.write(HistoryStore.file(mActivity, mKey), mBitmap);
	}

	@Override
	protected void onPostExecute(Boolean saved) {
		if (saved) {
			DiscardHistoryTask.discardAll(mActivity, mActivity.mEraserRedoList);
		} else {
			EraserActivity.restorePreviousEraserState(mActivity);
			mActivity.mEraserImage.invalidate();
		}
		EraserActivity.enableEraserUndoRedo(mActivity);
	}
}
