/*
 * Shows a web page in a full-screen WebView with JavaScript enabled. The page loads in onCreate
 * and again on any resume that follows a pause, so returning to the screen shows fresh content.
 */
package com.dalredor.trola;

import android.os.Bundle;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;

public class Novice extends BaseActivity {
	private WebView browser;
	private static final String TAG = "Novice";
	/**
	 * False until the first pause, so the first onResume after onCreate does not load the page a
	 * second time.
	 */
	private boolean reload = false;
	public Novice() {
        super(true);
    }
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		browser = new WebView(this);
		browser.getSettings().setJavaScriptEnabled(true);
		setContentView(browser);
        browser.loadUrl("http://news.appmaker.example/");
        reload = false;
	}
	protected void onResume() {
		super.onResume();
		if (reload) {
			browser.loadUrl("http://news.appmaker.example/");
			reload = false;
		}
	}
	protected void onPause() {
		super.onPause();
		reload = true;
	}
	@Override
	public void onStop()
	{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}
}
