/*
 * Writes a new marker state to its key's file off the main thread. Once that step has run, the
 * extractor's redo states are discarded and its undo and redo buttons are updated.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/** Writes a new marker state; the new state ends the extractor's redo branch. */
class SaveExtractorHistoryTask extends AsyncTask<Void, Void, Void> {

	private final EraserActivity mActivity;
	private final Bitmap mBitmap;
	private final String mKey;

	SaveExtractorHistoryTask(EraserActivity activity, Bitmap bitmap, String key) {
		mActivity = activity;
		mBitmap = bitmap;
		mKey = key;
	}

	@Override
	protected Void doInBackground(Void... params) {
		HistoryStore.write(HistoryStore.file(mActivity, mKey), mBitmap);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// This runs on the main thread after the background write, so the redo list is emptied
		// only after the new state's file has been written.
		DiscardHistoryTask.discardAll(mActivity, mActivity.mExtractorRedoList);
		EraserActivity.enableExtractorUndoRedo(mActivity);
	}
}
