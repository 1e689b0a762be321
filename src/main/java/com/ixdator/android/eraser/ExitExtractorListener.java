package com.ixdator.android.eraser;

import android.content.DialogInterface;
import android.view.View;

/** Exit in the exit-extractor dialog: the cut-out is kept and the pressed tool is selected. */
class ExitExtractorListener implements DialogInterface.OnClickListener {

	private final EraserActivity mActivity;
	private final View mPressedTool;

	ExitExtractorListener(EraserActivity activity, View pressedTool) {
		mActivity = activity;
		mPressedTool = pressedTool;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The extractor is closed first; then the tool that was pressed when the dialog opened is
		// selected.
		mActivity.finishExtractor();
		mActivity.selectToolButton(mPressedTool.getId(), mActivity.mSelectedExtractorButtonId);
	}
}
