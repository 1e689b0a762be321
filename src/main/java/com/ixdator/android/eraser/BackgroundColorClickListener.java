package com.ixdator.android.eraser;

import android.view.View;

/** Switches the background behind the image between bright and dark. */
class BackgroundColorClickListener implements View.OnClickListener {

	private final EraserActivity mActivity;

	BackgroundColorClickListener(EraserActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View view) {
		// The flag lives on the activity; updateBackgroundStyle must run after the flip to apply
		// it.
		mActivity.mIsBright = !mActivity.mIsBright;
		mActivity.updateBackgroundStyle();
	}
}
