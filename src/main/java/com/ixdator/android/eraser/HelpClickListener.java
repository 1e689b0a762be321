/*
 * Opens a dialog with the help title and message and a single OK button; its null listener means
 * the button only closes the dialog. Wrapping the activity in a ContextThemeWrapper applies the
 * app's alert style.
 */
package com.ixdator.android.eraser;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.cut.image.nicoletucker.R;

/** Shows the help text in a dialog. */
class HelpClickListener implements View.OnClickListener {

	private final EraserActivity mActivity;

	HelpClickListener(EraserActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View view) {
		new AlertDialog.Builder(new ContextThemeWrapper(mActivity, R.style.AppAlertDialog))
				.setTitle(R.string.help)
				.setMessage(R.string.help_message)
				.setPositiveButton(R.string.ok, null).show();
	}
}
