/*
 * Lists the user's favourite stations once a network request for lines finishes. Each onResume
 * shows a cancellable progress dialog and runs Api.getLines through ApiThread, which reports back
 * in onTaskComplete. That method dismisses the dialog and then either fills the list or shows a
 * connection toast. The rows come from the stored favourites, not from the response, which is only
 * logged.
 */
package com.dalredor.trola;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class VozniRedList extends BaseActivity implements
		AsyncTaskCompleteListener<JSONObject> {
	private static final String TAG = "VozniRedList";
	ProgressDialog pDialog;
	boolean cancled;
	ArrayList<Postaje> postaje;
	ListAdapter adapter;
	ArrayList<Postaje> postaje2;
	ListView lw;
	ImageView iw_center;

	public VozniRedList() {
		super(true);
	}

	@Override
	public void onCreate(Bundle bs) {
		super.onCreate(bs);
		// The analytics session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		setContentView(R.layout.vozniredlist);
		lw = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showProgressDialog(getString(R.string.refreshing));
		// Runs on every resume, so the request repeats each time the screen comes back to the
		// front.
		new ApiThread(this, this).execute(new ApiFunction() {
			@Override
			public JSONObject function() {
				return Api.getLines();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// onResume shows a new dialog, so this one must not stay behind.
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private void showProgressDialog(String msg) {
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(msg);
		pDialog.setCancelable(true);
		pDialog.setButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancled = true;
					}
				});
		pDialog.show();
	}

	private void setListClicker() {
		lw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// Every row opens the same timetable screen; neither the position nor the id goes
				// into the intent.
				Intent intent = new Intent().setClass(VozniRedList.this,
						VozniRed.class);
		        intent.setAction(Intent.ACTION_MAIN);
		        startActivity(intent);
			}
		});
		lw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
	}

	private void createAdapter() {
		// Reads the favourites afresh, so each completed request shows the current saved list; the
		// adapter binds the name and number keys to the row's two text lines.
		postaje = getPriljubljene();
		ListAdapter adapter = new PostajeListAdapter(this, postaje,
				R.layout.listitem, new String[] { Postaje.KEY_IME,
						Postaje.KEY_STEVILKA }, new int[] { R.id.firstLine,
						R.id.secondLine });
		lw.setAdapter(adapter);
		registerForContextMenu(lw);
		setListClicker();
	}

	private ArrayList<Postaje> getPriljubljene() {
		return SharedPrefsUtils.getPriljubljene(this);
	}

	@Override
	public void onTaskComplete(JSONObject result) {
		// The dialog may already be gone if onPause dismissed it first, hence the null check.
		if(pDialog != null){
			pDialog.dismiss();
			pDialog = null;
		}
		
		if(result != null){
			Log.d(TAG, result.toString());
			createAdapter();
		} else {
			Log.w(TAG, "No JSON response from lines.");
			Toast.makeText(this, getString(R.string.bad_connection), Toast.LENGTH_LONG).show();
		}
	}
}
