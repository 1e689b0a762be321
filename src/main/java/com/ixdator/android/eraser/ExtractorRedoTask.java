package com.ixdator.android.eraser;

/** Redoes one marker step whose state must come from disk, then runs the cut-out again. */
class ExtractorRedoTask extends HistoryLoadTask {

	ExtractorRedoTask(EraserActivity activity, String key) {
		super(activity, key, activity.mExtractorCanvas);
	}

	@Override
	void moveKey() {
		mActivity.mExtractorUndoList.add(0, mActivity.mExtractorRedoList.remove(0));
		EraserActivity.enableExtractorUndoRedo(mActivity);
		// The marks have changed, so the cut-out is computed again from them.
		new RefreshExtractorTask(mActivity).execute();
	}
}
