package com.dalredor.trola;

import org.json.JSONObject;

/**
 * One API request, run by ApiThread off the UI thread.
 */
public interface ApiFunction {
	JSONObject function();
}
