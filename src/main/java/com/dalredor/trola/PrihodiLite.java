/*
 * Shows the arrival times for a single stop in a compact layout. onCreate links the views and
 * buttons, then reads the launching intent. If it carries pre-parsed rows, they are drawn at once
 * with izpisCasov. Otherwise a stop id or query is fetched on a PrihodiThread behind a progress
 * dialog, and the result comes back through mUpdateResults. The activity closes itself when it
 * loses focus to anything other than its own dialogs.
 */
package com.dalredor.trola;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class PrihodiLite extends PrihodiBase {
	
	private static final String TAG = "PrihodiLite";

	public PrihodiLite() {
		super(false);
	}
	
	ImageButton backButton;
	ImageButton refreshButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prihodilite);
		alertDlg = null;
		tvPostaja = (TextView) findViewById(R.id.imepostaje);
		tvStPostaje = (TextView) findViewById(R.id.st_postaje);
		tvPrihodi = (TextView) findViewById(R.id.prihodi);
		
		backButton = (ImageButton) findViewById(R.id.nazaj);
		refreshButton = (ImageButton) findViewById(R.id.osvezi);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				Intent intent = new Intent(PrihodiLite.this, Trola.class);
				intent.setAction(Intent.ACTION_MAIN);
				PrihodiLite.this.startActivity(intent);
			}
		});
		
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Fetches again for idPostaje, which holds the id from the last izpisCasov and
					// is empty until one has run.
					pDialog = ProgressDialog.show(PrihodiLite.this, "", "Osvežujem, počakaj...", true, true, PrihodiLite.this);
			    	pt = new PrihodiThread(mHandler, idPostaje, mUpdateResults);
			    	pt.start();
				} catch (Exception ex) {
					Log.e(TAG, "Couldn't retrieve data from Telargo.", ex);
					FlurryAgent.onError("Telargo", ex.toString(), "PrihodiLite");
				}
			}
        });
		
		Bundle extras = getIntent().getExtras(); 
		if(extras !=null)
		{
			String id = extras.getString("com.dalredor.trola.postajaId");
			String query = extras.getString("com.dalredor.trola.query");
			String[][] casi = null;
			//get the array count
			int count = extras.getInt("com.dalredor.trola.ARRAYS_COUNT");
			// Each row is stored under its own key, so a count of 3 reads ARRAY_INDEX0,
			// ARRAY_INDEX1 and ARRAY_INDEX2; a count of 0 means no rows were passed.
			if (count != 0) {
				ArrayList<String [] > arrays = new ArrayList<String []>(count);
			    for (int i = 0; i < count; i++) {
			        arrays.add(extras.getStringArray("com.dalredor.trola.ARRAY_INDEX" + i));
			    }
			    casi = arrays.toArray(new String[0][]);
			}
			if (casi != null || (id==null && query==null)) {
				izpisCasov(casi);
			}
			else {
				// When both are present, the stop id is used and the query is ignored.
				String inbound = id;
				if (id == null) {
					inbound = query;
				}
					pDialog = ProgressDialog.show(this, "", "Osvežujem, počakaj...", true, true, this);
			    	pt = new PrihodiThread(mHandler, inbound, mUpdateResults);
			    		 pt.start();
				}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus) {
			// Focus lost to the progress dialog or the error dialog keeps the activity open; any
			// other loss of focus finishes it.
			if (pDialog == null || !pDialog.isShowing()) {
				if (alertDlg == null || !alertDlg.isShowing()) {
					finish();
				}
			}
		}
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean superres;
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
        	// Back and home send the task to the background instead of finishing, and first drop
        	// the progress dialog.
        	if (pDialog != null) {
        		pDialog.dismiss();
        		pDialog = null;
        	}
    		moveTaskToBack(true);
    		superres = true;
        }
        else {
        	superres = super.onKeyDown(keyCode, event);
        }
		return superres;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the progress dialog ends the activity.
		finish();
		moveTaskToBack(true);
	}
}
