package com.ixdator.android.eraser;

import android.widget.SeekBar;

/** The offset bar: how far above the finger the cursor stands, in dip. */
class OffsetSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	private final EraserActivity mActivity;

	OffsetSeekBarListener(EraserActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The progress is taken as dip, so 0 puts the cursor on the finger; the redraw moves it at
		// once.
		mActivity.mEraserImage.setCursorOffsetDip(progress);
		mActivity.mEraserImage.invalidate();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
