package com.ixdator.android.eraser;

import android.app.Activity;

/** The base class of the app's activities; the eraser asks no more of it than Activity gives. */
public class BaseActivity extends Activity {
}
