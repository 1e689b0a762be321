/*
 * Routes the size bar's progress to one of two settings: the auto threshold while the auto button
 * is selected, and the brush size otherwise. onProgressChanged also fires for setProgress calls
 * made in code, not only for drags.
 */
package com.ixdator.android.eraser;

import android.widget.SeekBar;

/** The size bar: the auto threshold while auto is selected, the brush size otherwise. */
class SizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	private final EraserActivity mActivity;

	SizeSeekBarListener(EraserActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (mActivity.mAutoButton.isSelected()) {
			mActivity.mAutoThreshold = progress;
		} else {
			mActivity.mManualSize = progress;
		}
		// Refreshes the label for the value just set; the redraw then shows the cursor at its new
		// size.
		mActivity.updateSeekBarValue();
		mActivity.mEraserImage.invalidate();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
