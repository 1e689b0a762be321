package com.ixdator.android.eraser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.InputStream;

/**
 * Decodes the image at the Intent's data Uri off the main thread, then sets up the bitmaps and
 * canvases, the history and the tools. Without a readable image the activity is cancelled.
 */
class InitialLoadTask extends AsyncTask<Void, Void, Bitmap> {

	private final EraserActivity mActivity;
	private final Uri mUri;

	InitialLoadTask(EraserActivity activity) {
		mActivity = activity;
		// Read once, at construction; a missing data Uri makes the load give null, and the
		// activity is cancelled.
		mUri = activity.getIntent().getData();
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		if (mUri == null) {
			return null;
		}
		try (InputStream in = mActivity.getContentResolver().openInputStream(mUri)) {
			// decodeStream gives null for data that is not an image, which also cancels.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		EraserActivity a = mActivity;
		if (bitmap == null) {
			a.setResult(Activity.RESULT_CANCELED);
			a.finish();
			return;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		a.mOriginalBitmap = bitmap;
		// The original stays untouched for repair; edits go to a mutable ARGB_8888 copy, which has
		// alpha to erase into.
		a.mEditBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		a.mEraserCanvas = new Canvas(a.mEditBitmap);
		// The snapshot and the marker match the image size, so their pixels line up one to one
		// with it.
		a.mSnapshotBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		a.mSnapshotCanvas = new Canvas(a.mSnapshotBitmap);
		a.mMarkerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		a.mExtractorCanvas = new Canvas(a.mMarkerBitmap);
		a.mImageWidth = width;
		a.mImageHeight = height;
		a.mEraserImage.setOriginalBitmap(a.mOriginalBitmap);
		a.mEraserImage.setEditBitmaps(a.mEditBitmap, a.mMarkerBitmap);

		// After a recreation the history is already there: its current states are drawn instead.
		if (a.mEraserUndoList.isEmpty()) {
			a.pushEraserHistory();
		} else {
			a.redrawEraserState();
			EraserActivity.enableEraserUndoRedo(a);
		}
		if (a.mExtractorUndoList.isEmpty()) {
			a.pushExtractorHistory();
		} else {
			a.redrawExtractorState();
			EraserActivity.enableExtractorUndoRedo(a);
		}
		// The tools are selected only once the bitmaps and both histories exist.
		a.selectToolButton(a.mSelectedEraserButtonId, a.mSelectedExtractorButtonId);
		// Title/back and Done become clickable only now, so neither acts before an image is
		// loaded.
		a.mTitleAndBackButton.setClickable(true);
		a.mDoneButton.setClickable(true);
	}
}
