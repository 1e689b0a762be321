package com.ixdator.android.eraser;

import android.os.AsyncTask;

/** Runs the watershed cut-out off the main thread, then redraws. */
class RefreshExtractorTask extends AsyncTask<Void, Void, Void> {

	private final EraserActivity mActivity;

	RefreshExtractorTask(EraserActivity activity) {
		mActivity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The cut-out runs off the main thread; only the redraw waits for onPostExecute.
		mActivity.runWaterShed();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mActivity.mEraserImage.invalidate();
	}
}
