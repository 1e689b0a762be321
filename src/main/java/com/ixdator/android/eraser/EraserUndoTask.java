package com.ixdator.android.eraser;

/** Undoes one eraser step whose state must come from disk. */
class EraserUndoTask extends HistoryLoadTask {

	EraserUndoTask(EraserActivity activity, String key) {
		super(activity, key, activity.mEraserCanvas);
	}

	@Override
	void moveKey() {
		// The current state moves from the head of the undo list to the head of the redo list,
		// only after the load.
		mActivity.mEraserRedoList.add(0, mActivity.mEraserUndoList.remove(0));
		EraserActivity.enableEraserUndoRedo(mActivity);
	}
}
