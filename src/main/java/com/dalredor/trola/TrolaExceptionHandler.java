package com.dalredor.trola;

import com.flurry.android.FlurryAgent;

/**
 * Reports an uncaught error, then hands it on to the handler that was the default before.
 */
public class TrolaExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler previous;

	public TrolaExceptionHandler() {
		previous = Thread.getDefaultUncaughtExceptionHandler();
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		FlurryAgent.onError("Uncaught", ex.toString(), thread.getName());
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
