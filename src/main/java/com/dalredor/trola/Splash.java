/*
 * Shows a splash image while a background thread checks the local database, then opens or creates
 * it when needed. The finally block always finishes this activity and launches Trola, whether the
 * database was already current, was prepared, or failed with an IOException that is reported to
 * analytics.
 */
package com.dalredor.trola;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;

import java.io.IOException;

public class Splash extends Activity {
	private static final String TAG = "Splash";
	protected boolean _active = true;
	protected int _splashTime = 500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new TrolaExceptionHandler());
		ImageView iv = new ImageView(this);
		iv.setBackgroundResource(R.drawable.splash);
		setContentView(iv);

		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					DataBaseHelper dbh = new DataBaseHelper(Splash.this);
					// Returning here still runs finally, so an up-to-date database skips the wait
					// and goes straight to the main screen.
					if (dbh.checkDataBase() && !dbh.isNewVersion()) {
						dbh.close();
						return;
					}
					if (dbh.isNewVersion())
						dbh.openDataBase();
					else {
						dbh.createDataBase();
						dbh.copyPriljubljene();
					}
					dbh.close();
					int waited = 0;
					// Waits in 100 ms steps up to _splashTime; with 500 that is five sleeps. A
					// touch clears _active, which ends the wait after the current step.
					while (_active && (waited < _splashTime)) {
						sleep(100);
						if (_active)
							waited += 100;
					}
				} catch (IOException ioe) {
					FlurryAgent.onError("Create DB", ioe.toString(), "Splash");
				} catch (InterruptedException e) {
					// Nothing to do
				} finally {
					finish();
					Intent intent = new Intent().setClass(Splash.this,
							com.dalredor.trola.Trola.class);
					intent.setAction(Intent.ACTION_MAIN);
					startActivity(intent);
				}
			}
		};
		splashTread.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			_active = false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause ends the splash activity as well.
		finish();
	}
}
