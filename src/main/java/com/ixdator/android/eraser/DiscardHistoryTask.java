package com.ixdator.android.eraser;

import android.os.AsyncTask;

import java.util.List;

/** Deletes one history state's file and drops it from the cache. */
class DiscardHistoryTask extends AsyncTask<Void, Void, Void> {

	private final EraserActivity mActivity;
	private final String mKey;

	DiscardHistoryTask(EraserActivity activity, String key) {
		mActivity = activity;
		mKey = key;
	}

	// Ends a redo branch: every state in the list is discarded and the list emptied.
	static void discardAll(EraserActivity activity, List keys) {
		for (Object key : keys) {
			// Each key gets its own task, and the list is emptied at once, before any file is
			// gone.
			new DiscardHistoryTask(activity, (String) key).execute();
		}
		keys.clear();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The cache entry goes with the file, so neither the cache nor the disk can bring the
		// state back.
		mActivity.mBitmapCache.remove(mKey);
		HistoryStore.file(mActivity, mKey).delete();
		return null;
	}
}
