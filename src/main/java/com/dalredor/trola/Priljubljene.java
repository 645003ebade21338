/*
 * Shows the favourite stations kept in shared preferences, plus an optional search box. Tapping a
 * favourite or searching starts a PrihodiThread behind a cancellable progress dialog. When the
 * thread finishes, mUpdateResults runs on the UI thread. With one station in the answer it opens
 * Prihodi with the whole table; with several, kolikoPostaj splits the table and showMyDialog lets
 * the user pick one block; on failure it shows an alert or a toast. The database helper is opened
 * by createAdapter on resume and closed on pause.
 */
package com.dalredor.trola;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Priljubljene extends BaseActivity {
	private static final String TAG = "Priljubljene";
	DataBaseHelper myDbHelper;
	/**
	 * Filled by kolikoPostaj with one row per station found: columns 0 and 1 come from that
	 * station's first "pos" row, and columns 2 and 3 are the first and last row index of its block
	 * in result.
	 */
	String[][] katerePostaje;
	String[][] result;
	String[][] resultX;

	/**
	 * n and cas hold the indices of the last "n" and "cas" rows in result; showMyDialog appends
	 * both rows after the chosen block.
	 */
	int n;
	int cas;

	AlertDialog alert;
	
	ArrayList<Postaje> postaje2;
	ArrayList<Postaje> postaje;

	ListView lw;
	EditText searchPos;
	TextView tvIsciPostajo;
	ListAdapter adapter;
	ProgressDialog pDialog;
	ImageButton searchButton;
	ImageView iw_center;
	final Handler mHandler = new Handler();

	/**
	 * mUpdateResults reads its answer from the thread held here, which is the one started most
	 * recently.
	 */
	PrihodiThread pt;
	/**
	 * Set by the progress dialog's cancel paths, and read and reset by mUpdateResults.
	 */
	boolean cancled;

	int postajaFlag = -1;

	public static final String ARRAYS_COUNT = "com.dalredor.trola.ARRAYS_COUNT";
	public static final String ARRAY_INDEX = "com.dalredor.trola.ARRAY_INDEX";

	public Priljubljene() {
		super(true);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starting from null makes the first onResume call createAdapter.
		myDbHelper = null;
		cancled = false;

		setContentView(R.layout.priljubljene);

		lw = (ListView) findViewById(R.id.list);
		searchButton = (ImageButton) findViewById(R.id.okpostaja);
		searchPos = (EditText) findViewById(R.id.insertpostaja);
		tvIsciPostajo = (TextView) findViewById(R.id.labelpostaja);
		searchPos.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key down counts, so one Enter press starts one search, not a second one on
				// key up.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					search();
					return true;
				}
				return false;
			}
		});

		TelephonyManager tmanager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The current mobile network type is sent to Flurry as an event parameter.
		Map params = new HashMap();
		params.put("network",
				String.valueOf(tmanager.getNetworkType()));
		FlurryAgent.onEvent("Priljubljene", params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		searchPos.setText("");
		// onPause nulls the helper, so every resume reopens the database and rebuilds the list
		// from the stored favourites.
		if (myDbHelper == null)
			createAdapter();
		
		// Hidding serch bar based on shared prefs
		if (SharedPrefsUtils.getNastavitevSearch(this) == false) {
			searchButton.setVisibility(View.GONE);
			searchPos.setVisibility(View.GONE);
			tvIsciPostajo.setVisibility(View.GONE);
		}
		else {
			searchButton.setVisibility(View.VISIBLE);
			searchPos.setVisibility(View.VISIBLE);
			tvIsciPostajo.setVisibility(View.VISIBLE);
		}
		MyApp app = (MyApp) this.getApplicationContext();
        app.buildMap();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (myDbHelper != null) {
			myDbHelper.close();
			myDbHelper = null;
		}
        // Hides the soft keyboard left open by the search field.
        InputMethodManager imm = (InputMethodManager) getSystemService(
        	      INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchPos.getWindowToken(), 0);

	}

	private void showProgressDialog(String msg) {
		// A new dialog is built for each lookup; pDialog keeps only the latest one, and
		// mUpdateResults dismisses it.
		pDialog = new ProgressDialog(this);

		pDialog.setMessage(msg);
		pDialog.setCancelable(true);
		pDialog.setButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel, like the back key, only marks the request; the worker keeps running
				// and its result is dropped in mUpdateResults.
				cancled = true;
			}
		});
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				cancled = true;
			}
		});
		pDialog.show();
	}

	private void search() {
		String q = searchPos.getText().toString();
		// Queries shorter than two characters start no thread and only change the label, so "5" is
		// rejected and "14" is searched.
		if (q.length() < 2) {
			tvIsciPostajo
			.setText("Vpiši številko ali ime postaje:\n - prekratko -");
		} else {
			tvIsciPostajo.setText("Vpiši številko ali ime postaje:");
			showProgressDialog("Iščem, počakaj...");
			pt = new PrihodiThread(mHandler, q, mUpdateResults);
			pt.start();
			Map params = new HashMap();
			params.put("query", searchPos.getText().toString());
			FlurryAgent.onEvent("Priljubljene", params);
		}

	}

	private void setTextClicker() {

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});
	}

	private void setListClicker() {
		lw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				// The station number is zero-padded to three digits before the lookup, so "7"
				// becomes "007"; a non-numeric number makes parseInt throw.
				String postajaId = String.format("%03d", Integer.parseInt(postaje
						.get(position).stevilka));

				showProgressDialog("Zbiram podatke, počakaj...");
				pt = new PrihodiThread(mHandler, postajaId, mUpdateResults);
				pt.start();

			}
		});

		lw.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

	}
	
	
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			// Runs on the UI thread because mHandler was created with the activity. The dialog is
			// dismissed before the branch is chosen, so it closes in every case.
			result = pt.getNapoved();

			pDialog.dismiss();
			// A cancelled answer is dropped, and the flag is reset so the next lookup is shown.
			if (cancled)
				cancled = false;
			else if (result != null) { // ce ima dostop do interneta ampak ni rezultatov? ne bo avtomatsko pokazal dialoga. to je jasno.. nimamo rezultatov;)
				// Besides returning whether there is at most one station, kolikoPostaj fills
				// katerePostaje, cas and n, which showMyDialog needs.
				if (kolikoPostaj(result) == true) {
					Intent intent = new Intent(Priljubljene.this, Prihodi.class);
					((MyApp) getApplicationContext()).setPrihodi(result);
					startActivityForResult(intent, CHOOSE_EL);
				} else {
					// prikaz dialoga z postajo, da si uporabnik izbere postjo
					showMyDialog();
				}
			} else if (pt.getDialogMessage() != null){
				BaseActivity.displayAlert(pt.getDialogMessage(),Priljubljene.this);
			} else {
				Toast.makeText(Priljubljene.this,
						getString(R.string.brez_zadetkov), Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	private void showMyDialog() {
		// a previous selection must not be opened when this dialog is dismissed without a choice
		resultX = null;
		// The answer may come after onPause closed the database; a helper of its own serves then.
		DataBaseHelper db = myDbHelper != null ? myDbHelper : new DataBaseHelper(this);
		
		// This local list hides the postaje field, so the favourites list and its click positions
		// stay as they were.
		ArrayList<Postaje> postaje = new ArrayList<Postaje>(katerePostaje.length);

		for (int i = 0; i < katerePostaje.length; i++) {
			// Each entry is built from columns 1 and 0 of the station row, and the center flag is
			// looked up by column 1.
			postaje.add(new Postaje(katerePostaje[i][1],
					katerePostaje[i][0], db
							.isCenter(katerePostaje[i][1])));
		}
		if (db != myDbHelper) {
			db.close();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Izberi postajo");

		ListAdapter adapter = new PostajeListAdapter(this, postaje, R.layout.listitem,
				new String[] { Postaje.KEY_IME, Postaje.KEY_STEVILKA }, new int[] {
					R.id.firstLine, R.id.secondLine });
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// pregelniti result

				resultX = new String[Integer.parseInt(katerePostaje[which][3])
						- Integer.parseInt(katerePostaje[which][2]) + 3][3];

				int i, j, k = 0;
				for (i = Integer.parseInt(katerePostaje[which][2]); i <= Integer
				.parseInt(katerePostaje[which][3]); i++, k++) {
					for (j = 0; j < 3; j++) {
						// Only the first three columns of each block row are copied.
						resultX[k][j] = result[i][j];
					}
				}

				// The cas and n rows are placed by reference, so they share their arrays with
				// result.
				resultX[k] = result[cas];

				k++;
				resultX[k] = result[n];

				// Dismissing here fires the dismiss listener below, which opens Prihodi with
				// resultX.
				alert.dismiss();
			}
		});
		alert = builder.create();

		alert.show();
		// The listener also fires when the dialog is closed without a choice; resultX stays null
		// then, so nothing opens.
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (resultX != null) {
					Intent intent = new Intent(Priljubljene.this, Prihodi.class);
					((MyApp) getApplicationContext()).setPrihodi(resultX);
					startActivityForResult(intent, CHOOSE_EL);
				}

			}
		});
	}

	/**
	 * Scans the rows by the tag in column 2. A "pos" row starts a new station when columns 0 and 1
	 * are set and column 1 differs from the previous station's, and it closes the previous station
	 * at i - 1. A "cas" row also closes the open station at i - 1 and records cas; an "n" row
	 * records n. Example: rows pos A, pos A, pos B, cas, n give A at 0..1 and B at 2..2, with cas
	 * 3, n 4 and two stations, so the result is false.
	 */
	private boolean kolikoPostaj(String[][] casi) {
		int i, j = 0;

		String tmp = "";
		ArrayList<String[]> najdenePostaje = new ArrayList<String[]>();

		for (i = 0; i < casi.length; i++) {
			if (casi[i][2] != null) {
				if (casi[i][2].equals("pos")) {
					if (casi[i][0] != null && casi[i][1] != null
							&& !casi[i][1].equals(tmp)) {
						if (najdenePostaje.size() != 0) {
							// torej je tu treba updejtat stevec ker se je potem ko je
							// preveril ta string
							// resil za trenutno se najdeno postajo
							najdenePostaje.get(j - 1)[3] = String.valueOf(i - 1);
						}
						String[] postaja = { casi[i][0],
								casi[i][1], String.valueOf(i), "" };
						// row
						najdenePostaje.add(postaja);
						tmp = casi[i][1];
						j++;

					}
				} else if (casi[i][2].equals("cas")) {
					if (najdenePostaje.size() != 0) {
						// torej je tu treba updejtat stevec ker se je potem ko je
						// preveril ta string
						// resil za trenutno se najdeno postajo
						najdenePostaje.get(j - 1)[3] = String.valueOf(i - 1);
					}

					cas = i;
				} else if (casi[i][2].equals("n")) {
					n = i;
				}

			}
		}

		katerePostaje = new String[najdenePostaje.size()][4];

		for (i = 0; i < najdenePostaje.size(); i++) {
			katerePostaje[i][0] = najdenePostaje.get(i)[0];// ime

			katerePostaje[i][1] = najdenePostaje.get(i)[1];// st

			katerePostaje[i][2] = najdenePostaje.get(i)[2];// od

			katerePostaje[i][3] = najdenePostaje.get(i)[3];// do

		}

		// The result is true for zero or one station, so an answer with no "pos" rows also opens
		// Prihodi directly.
		return j <= 1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * If opening the database fails, the failure is only reported to Flurry and the list is still
	 * built, because the favourites come from shared preferences.
	 */
	private void createAdapter() {

		try {
			// DATABASE HELPER
			myDbHelper = new DataBaseHelper(this);
			myDbHelper.openDataBase();
			// ! DATABASE HELPER ENDS
		} catch (Exception ex) {
			FlurryAgent.onError("OpenDb", ex.toString(), "Priljubljene");
		}
		postaje = getPriljubljene();

		ListAdapter adapter = new PostajeListAdapter(this, postaje, R.layout.listitem,
				new String[] { Postaje.KEY_IME, Postaje.KEY_STEVILKA }, new int[] {
					R.id.firstLine, R.id.secondLine });

		lw.setAdapter(adapter);
		registerForContextMenu(lw);
		setListClicker();

		setTextClicker();

	}
	
	/**
	 * Returns favorite postaje
	 */
	private ArrayList<Postaje> getPriljubljene() {
		return SharedPrefsUtils.getPriljubljene(this);
	}
	
	
	/**
	 * Item ids for the context menu, matched in onContextItemSelected.
	 */
	private final int PRIKAZI_KARTA = 1;
	private final int ZBRISI_PRILJ = 2;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Postaje postaja = (Postaje) lw.getAdapter().getItem(info.position);
		menu.setHeaderTitle(postaja.ime);

		menu.add(0, PRIKAZI_KARTA, 0, "Pokaži na karti");
		menu.add(0, ZBRISI_PRILJ, 0, "Zbriši iz priljubljenih");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
			case PRIKAZI_KARTA:

				Postaje postaja = (Postaje) lw.getAdapter().getItem(menuInfo.position);

				Intent intent = new Intent(this, KartaActivity.class);
				intent.putExtra("idPostaje", postaja.getStevilka());
				startActivityForResult(intent, CHOOSE_EL);

				return true;

			case ZBRISI_PRILJ:

				postaja = (Postaje) lw.getAdapter().getItem(menuInfo.position);
				// The entry is removed from the in-memory list first, then the stored favourite is
				// deleted and the list rebuilt.
				postaje.remove(menuInfo.position);
				brisiPriljubljeno(postaja);

				return true;

			default:
				Toast.makeText(this, "default", Toast.LENGTH_LONG).show();
				return super.onContextItemSelected(item);
		}

	}
	
	/**
	 * Deletes a favorite station
	 * 
	 * 
	 * @param postaja
	 */
	private void brisiPriljubljeno(Postaje postaja) {
		// The number is zero-padded the same way as for lookups, so it matches the form the
		// favourite is deleted by.
		String postajaId = String.format("%03d",Integer.parseInt(postaja.stevilka));
		SharedPrefsUtils.deletePriljubljena(this.getBaseContext(), postajaId);
		refreshPostajeListItems();
	}
	
	/**
	 * Refresh favorite list after deletion of station
	 */
	private void refreshPostajeListItems() {

		// The adapter is rebuilt from the in-memory list, which no longer holds the removed entry,
		// rather than being reread from preferences.
		ListAdapter adapter = new PostajeListAdapter(this, postaje, R.layout.listitem,
				new String[] { Postaje.KEY_IME, Postaje.KEY_STEVILKA }, new int[] {
					R.id.firstLine, R.id.secondLine });
		lw.setAdapter(adapter);
	}
}
