package com.ixdator.android.eraser;

import android.content.DialogInterface;

/** Cancel in the stop-editing dialog: the dialog closes and editing goes on as it was. */
class CancelStopEditingListener implements DialogInterface.OnClickListener {

	CancelStopEditingListener(EraserActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismissing is all it does: no result is set and the activity keeps running.
		dialog.dismiss();
	}
}
