/*
 * Shows a large bundled image in a web view with built-in zoom controls, opening an analytics
 * session in onCreate and closing it in onStop.
 */
package com.dalredor.trola;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;

public class Shema extends Activity {
	private static final String TAG = "Shema";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		setContentView(R.layout.shema);
		loadHTML();
		Log.d(TAG, "..on create Shema");
	}
	
	@Override
	public void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	public void loadHTML(){
		WebView wv = (WebView)findViewById(R.id.shemapicweb);
		// The HTML gives the image a fixed 1626 by 1090 pixel size, which the zoom controls then
		// scale and scroll across.
		wv.loadDataWithBaseURL("fake://not/needed","<img src=\"file:///android_asset/shema.png\" width=\"1626px\" height=\"1090px\" />",
				"text/html", "utf-8", "");
		wv.getSettings().setBuiltInZoomControls(true);
	}
}
