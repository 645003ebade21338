package com.dalredor.trola;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Runs an ApiFunction in the background and hands its result, null on failure, to the listener.
 */
public class ApiThread extends AsyncTask<ApiFunction, Void, JSONObject> {
	private final Context context;
	private final AsyncTaskCompleteListener<JSONObject> listener;

	public ApiThread(Context context, AsyncTaskCompleteListener<JSONObject> listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected JSONObject doInBackground(ApiFunction... functions) {
		return functions[0].function();
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		listener.onTaskComplete(result);
	}
}
