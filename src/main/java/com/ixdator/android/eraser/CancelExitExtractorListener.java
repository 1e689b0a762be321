package com.ixdator.android.eraser;

import android.content.DialogInterface;

/** Cancel in the exit-extractor dialog: the dialog closes and the extractor stays as it was. */
class CancelExitExtractorListener implements DialogInterface.OnClickListener {

	CancelExitExtractorListener(EraserActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismissing is all it does, so the extractor stays open and selected with its marks.
		dialog.dismiss();
	}
}
