/*
 * Prints and logs any uncaught exception, then ends the process with exit status -1.
 */
package com.veldelin.image;

import android.util.Log;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		Log.e("Error", String.valueOf(ex.getMessage()));
		System.exit(-1);
	}

}
