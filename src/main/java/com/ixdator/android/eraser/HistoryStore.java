/*
 * Keeps history states as files in the cache directory. newKey makes a random UUID key and file
 * maps it to key.png. The save tasks call write, the load tasks call load and then toBitmap off
 * the main thread, and DiscardHistoryTask deletes the file at the same path.
 */
package com.ixdator.android.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/** Keeps each history state as a PNG file, named by its key, in the app's cache folder. */
final class HistoryStore {

	private HistoryStore() {
	}

	static String newKey() {
		return UUID.randomUUID().toString();
	}

	static File file(Context context, String key) {
		return new File(context.getCacheDir(), key + ".png");
	}

	static boolean write(File file, Bitmap bitmap) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so quality 100 has no effect and a reloaded state matches the saved
			// pixels exactly; a false result from compress reaches the caller in the same way as
			// an IOException.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return false;
		}
	}

	static byte[] load(Context context, String key) {
		try (InputStream in = new FileInputStream(file(context, key))) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	static Bitmap toBitmap(byte[] bytes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Asks the decoder for a mutable bitmap rather than the immutable one it would give by
		// default.
		options.inMutable = true;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}
}
