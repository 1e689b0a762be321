package com.ixdator.android.eraser;

/** Redoes one eraser step whose state must come from disk. */
class EraserRedoTask extends HistoryLoadTask {

	EraserRedoTask(EraserActivity activity, String key) {
		super(activity, key, activity.mEraserCanvas);
	}

	@Override
	void moveKey() {
		// The head of the redo list goes back to the head of the undo list, only after the state
		// is drawn.
		mActivity.mEraserUndoList.add(0, mActivity.mEraserRedoList.remove(0));
		EraserActivity.enableEraserUndoRedo(mActivity);
	}
}
