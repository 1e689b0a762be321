// Stand-in for the obfuscated ad start-up call the activity makes: the ad service is not rebuilt
// here. a() gives the one instance; a(Context, String) does nothing.
package com.squareup.picasso;

import android.content.Context;

public class r {

	private static final r INSTANCE = new r();

	public static r a() {
		return INSTANCE;
	}

	public void a(Context context, String placementId) {
	}
}
