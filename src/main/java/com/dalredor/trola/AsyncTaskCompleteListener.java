package com.dalredor.trola;

/**
 * Receives the result of an ApiThread on the UI thread.
 */
public interface AsyncTaskCompleteListener<T> {
	void onTaskComplete(T result);
}
