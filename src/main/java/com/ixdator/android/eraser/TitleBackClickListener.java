package com.ixdator.android.eraser;

import android.view.View;

/** The title/back button asks before editing is stopped. */
class TitleBackClickListener implements View.OnClickListener {

	private final EraserActivity mActivity;

	TitleBackClickListener(EraserActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View view) {
		// This never finishes the activity directly; only the dialog's stop-editing choice does.
		mActivity.showStopEditingDialog();
	}
}
