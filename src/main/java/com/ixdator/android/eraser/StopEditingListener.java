package com.ixdator.android.eraser;

import android.app.Activity;
import android.content.DialogInterface;

/** "Stop editing" in the stop-editing dialog: the activity finishes cancelled. */
class StopEditingListener implements DialogInterface.OnClickListener {

	private final EraserActivity mActivity;

	StopEditingListener(EraserActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The result is cancelled, so the caller gets no image and the edits are dropped.
		mActivity.setResult(Activity.RESULT_CANCELED);
		mActivity.finish();
	}
}
