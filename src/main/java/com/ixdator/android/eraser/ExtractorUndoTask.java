package com.ixdator.android.eraser;

/** Undoes one marker step whose state must come from disk, then runs the cut-out again. */
class ExtractorUndoTask extends HistoryLoadTask {

	ExtractorUndoTask(EraserActivity activity, String key) {
		super(activity, key, activity.mExtractorCanvas);
	}

	@Override
	void moveKey() {
		mActivity.mExtractorRedoList.add(0, mActivity.mExtractorUndoList.remove(0));
		EraserActivity.enableExtractorUndoRedo(mActivity);
		// The marks have changed, so the cut-out is computed again from them.
		new RefreshExtractorTask(mActivity).execute();
	}
}
