/*
 * Shows the online timetable in a JavaScript-enabled web view, loading it in onCreate and again on
 * each return after a pause.
 */
package com.dalredor.trola;

import android.os.Bundle;
import android.webkit.WebView;

public class VozniRed extends BaseActivity
{
	private static final String TAG = "VozniRed";
	private WebView browser;
	private boolean reload = false;
	
	public VozniRed() {
        super(true);
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        browser = new WebView(this);
        browser.getSettings().setJavaScriptEnabled(true);
        setContentView(browser);
        browser.loadUrl("https://transit-api.example/timetable/?l=1");
        // Starts false so the onResume that follows onCreate doesn't load the page a second time;
        // onPause sets it so the next resume reloads.
        reload = false;
    }
    
    @Override
	protected void onResume(){
		super.onResume();
		if(reload){
			browser.loadUrl("https://transit-api.example/timetable/?l=1");
			reload = false;
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		reload = true;
	}
}
