package com.ixdator.android.eraser;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

/**
 * Closes the extractor: its history files are discarded, the marker is cleared and the history
 * starts afresh with the blank marker. The redraw comes once the queued discards have run.
 */
class FinishExtractorTask extends AsyncTask<Void, Void, Void> {

	private final EraserActivity mActivity;

	FinishExtractorTask(EraserActivity activity) {
		mActivity = activity;
	}

	@Override
	protected void onPreExecute() {
		// Both lists are emptied here on the main thread; the file deletes run as their own tasks.
		DiscardHistoryTask.discardAll(mActivity, mActivity.mExtractorUndoList);
		DiscardHistoryTask.discardAll(mActivity, mActivity.mExtractorRedoList);
		// CLEAR wipes the marker to transparent, whatever the colour.
		mActivity.mExtractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
		// The blank marker becomes the only state in the new extractor history.
		mActivity.pushExtractorHistory();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Nothing runs in the background; the task only orders the redraw after the queued
		// discards.
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mActivity.mEraserImage.invalidate();
	}
}
