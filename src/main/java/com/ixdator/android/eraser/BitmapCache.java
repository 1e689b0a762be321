package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.util.LruCache;

/** The history bitmaps kept in memory, sized in bytes. */
class BitmapCache extends LruCache<String, Bitmap> {

	BitmapCache(EraserActivity activity, int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		// Entries are weighed in bytes, so maxBytes caps pixel memory rather than the number of
		// states.
		return bitmap.getByteCount();
	}
}
