/*
 * Both methods only log the context's simple class name under the tag session.
 */
package com.a.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for an analytics SDK's session calls, whose library can't be had here. It sends
 * nothing; it only logs where a session starts (onResume) and ends (onPause).
 */
public class b {
	public static void a(Context context) {
		Log.d("session", "start " + context.getClass().getSimpleName());
	}

	public static void b(Context context) {
		Log.d("session", "end " + context.getClass().getSimpleName());
	}
}
