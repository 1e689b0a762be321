package com.ixdator.android.eraser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

/** Saves the edited image as a PNG in the app's own storage and returns it. */
class DoneClickListener implements View.OnClickListener {

	private final EraserActivity mActivity;

	DoneClickListener(EraserActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View view) {
		// The name is fixed, so each save overwrites the previous result in the app's files
		// folder.
		File file = new File(mActivity.getFilesDir(), "erased.png");
		// When the write fails, nothing happens and the activity stays open.
		if (HistoryStore.write(file, mActivity.mEditBitmap)) {
			mActivity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			mActivity.finish();
		}
	}
}
