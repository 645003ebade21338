/*
 * Activity screen that shows arrival times for one stop. The times come from those cached in the
 * MyApp application object, or from a PrihodiThread lookup by stop id (refresh) or by search
 * query. Each lookup shows a progress dialog, and the thread's mUpdateResults callback reads the
 * forecast, dismisses the dialog and passes the times to izberiPostajo. When the answer covers
 * several stops, izberiPostajo asks the user to pick one before handing rows to izpisCasov.
 * izpisCasov redraws the base screen and sets the favourite and map buttons for the current stop.
 */
package com.dalredor.trola;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class Prihodi extends PrihodiBase {

	private static final String TAG = "Prihodi";
	/**
	 * Request code for the map activity; nothing here assigns it, so it keeps int's default of 0,
	 * and onActivityResult ignores the reply.
	 */
	int CHOOSE_EL;
	Button priljubljenoButton;
	ImageButton backButton, refreshButton;
	RelativeLayout rlX;
	Button shortcutButton, kartaButton;
	
	private boolean pause = false;
	/**
	 * True while a lookup started from a search query is running; mUpdateResults resets it after
	 * every result, found or not.
	 */
	private boolean search = false;

	/**
	 * Passed to each PrihodiThread together with mHandler and run once its lookup ends. A null
	 * forecast means no times: the thread's message, if any, is shown, and a failed search reopens
	 * the search box so another query can be typed.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			String casi[][] = pt.getNapoved();
			if (casi != null) {
				izberiPostajo(PrihodiHelper.kolikoPostaj(casi), casi);
			} else {
				if (pt.getDialogMessage() != null) {
					BaseActivity.displayAlert(pt.getDialogMessage(), Prihodi.this);
				}
				if (search) { // ce je search in ni zadetka
					onSearchRequested();
				}
			}
			search = false;
			// Nulled after dismissing, so a later result finds no dialog and does not dismiss the
			// same one again.
			if (pDialog != null) {
				pDialog.dismiss();
				pDialog = null;
			}
		}
	};
	
	public Prihodi() {
		super(true);
	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.prihodi);

		tvPostaja = (TextView) findViewById(R.id.imepostaje);
		tvStPostaje = (TextView) findViewById(R.id.st_postaje);
		tvPrihodi = (TextView) findViewById(R.id.prihodi);

		priljubljenoButton = (Button) findViewById(R.id.odstranipriljubljeno);
		backButton = (ImageButton) findViewById(R.id.nazaj);
		refreshButton = (ImageButton) findViewById(R.id.osvezi);
		shortcutButton = (Button) findViewById(R.id.bliznjica);
		kartaButton = (Button) findViewById(R.id.prikazkarta);
		
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		// Reloads the current stop by id; the new thread replaces pt, and its result arrives
		// through mUpdateResults. If starting it throws, the error is only reported to FlurryAgent
		// and no times change.
		refreshButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					pDialog = ProgressDialog.show(Prihodi.this, "", "Osvežujem, počakaj...", true, true);
					pt = new PrihodiThread(mHandler, idPostaje, mUpdateResults);
					pt.start();
				} catch (Exception ex) {
					FlurryAgent.onError("Telargo", ex.toString(), "Prihodi");
				}
			}
		});

		priljubljenoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doPriljubljeno();
			}
		});
		
		kartaButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(Prihodi.this, KartaActivity.class);
				myIntent.putExtra("idPostaje", idPostaje);
				startActivityForResult(myIntent, CHOOSE_EL);
			}
		});
		
		// Asks the launcher to add a home-screen icon that opens PrihodiLite for this stop,
		// labelled with the stop name and id. The toast is shown before the broadcast and does not
		// confirm that a launcher handled it.
		shortcutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent shortcutIntent = new Intent();
				shortcutIntent.setClass(Prihodi.this, PrihodiLite.class);
				shortcutIntent.putExtra("com.dalredor.trola.postajaId", idPostaje);

				Intent intent = new Intent();
				intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
				intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, imePostaje + " " + idPostaje);
				intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(
						Prihodi.this, R.drawable.icon_shortcut));
				intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
				Toast.makeText(Prihodi.this, getString(R.string.bliznjica), Toast.LENGTH_LONG).show();
				sendBroadcast(intent);
			}
		});

		pause = true;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both onCreate and onPause set the flag, so each resume after creation or a pause reloads
		// once. A search intent takes the place of the cached times until it has shown a stop.
		if (pause) {
			pause = false;
			if (!checkSearch()) {
				checkMyAppForData();
			}
		}
	}
	
	private void kartaPic() {
		// This only disables the button; izpisCasov enables it first.
		if (!myDbHelper.isKoordinate(idPostaje)) {
			kartaButton.setEnabled(false);
		}
	}
	
	/**
	 * If MyApp holds no cached times, the screen is left as it is and no lookup is started.
	 */
	private void checkMyAppForData() {
		MyApp aApp = (MyApp) getApplicationContext();
		String casi[][] = aApp.getPrihodi();
		if (casi != null) {
			izpisCasov(casi);
		}
	}

	@Override
	protected void izpisCasov(String casi[][]) {
		super.izpisCasov(casi);
		// For an unknown stop, both the favourite and map buttons are disabled and the favourite
		// label is reset.
		if (!idPostaje_neznan) {
			// check, ce je postaja priljubljena in nastavi gumbe
			if (checkPriljubljeno()) {
				priljubljenoButton.setText("Odstrani");
				priljubljenoButton.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.i_fav_remove), null, null, null);
			} else {
				priljubljenoButton.setText("Dodaj");
				priljubljenoButton.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.i_fav), null, null, null);
			}
			priljubljenoButton.setEnabled(true);
			kartaButton.setEnabled(true);
			kartaPic();
		} else {
			priljubljenoButton.setText("Dodaj");
			priljubljenoButton.setEnabled(false);
			kartaButton.setEnabled(false);
		}
	}

	/**
	 * The reply from the map activity is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * A suggestion arrives as ACTION_VIEW with the query in the data string, and a typed search as
	 * ACTION_SEARCH with it in the QUERY extra. Returns true when a lookup was started, or when
	 * the search already shows a stop, which it keeps.
	 */
	private boolean checkSearch() {
		String query = null;
		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			HashMap<String, String> myHashMap = new HashMap<String, String>();
			myHashMap.put("suggestion", intent.getDataString());
			FlurryAgent.onEvent("Prihodi", myHashMap);
			query = intent.getDataString();
		} else if (Intent.ACTION_SEARCH.equals(action)) {
			query = intent.getStringExtra(SearchManager.QUERY);
			HashMap<String, String> myHashMap = new HashMap<String, String>();
			myHashMap.put("query", query);
			FlurryAgent.onEvent("Prihodi", myHashMap);
		}
		// A search intent whose stop is already shown keeps it, so coming back to this screen does
		// not repeat the lookup. idPostaje must be non-null here, since length() is called on it.
		if (query != null && idPostaje.length() > 0) {
			return true;
		}
		if (query != null) {
			search = true;
			pDialog = ProgressDialog.show(Prihodi.this, "", "Osvežujem, počakaj...", true, true);
			pt = new PrihodiThread(mHandler, query, mUpdateResults);
			pt.start();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * vrne true, ce je postaja med priljubljenimi
	 */
	private boolean checkPriljubljeno() {
		return SharedPrefsUtils.isPriljubljena(getBaseContext(), idPostaje);
	}

	private void doPriljubljeno() {
		int isCenter = 0;
		// Stored with the favourite as 1 or 0, taken from the stop's isCenter flag in the
		// database.
		if (myDbHelper.isCenter(idPostaje)) {
			isCenter = 1;
		} else {
			isCenter = 0;
		}
		// dodajBrisiPriljubljena toggles the favourite; a true result is shown with the remove
		// icon and a false one with the add icon.
		if (SharedPrefsUtils.dodajBrisiPriljubljena(getBaseContext(), idPostaje, imePostaje, isCenter)) {
			priljubljenoButton.setText("Odstrani");
			priljubljenoButton.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.i_fav_remove), null, null, null);
		} else {
			priljubljenoButton.setText("Dodaj");
			priljubljenoButton.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.i_fav), null, null, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause = true;
	}
	
	/**
	 * Same lookup as the search branch of checkSearch, but only for ACTION_SEARCH and without
	 * checking whether a stop is already shown.
	 */
	protected void doSearchWithIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			search = true;
			pDialog = ProgressDialog.show(Prihodi.this, "", "Osvežujem, počakaj...", true, true);
			pt = new PrihodiThread(mHandler, query, mUpdateResults);
			pt.start();
		}
	}
	
	/* pokaze dialog za izbiro postaje, ce je moznost vec postaj s tem stevilko */
	private void izberiPostajo(final ArrayList<String[]> katerePostaje, final String[][]casi) {
		// Each entry of katerePostaje is one candidate stop: fields 0 and 1 feed Postaje, and
		// fields 2 and 3 are the first and last row of that stop's block in casi. With fewer than
		// two entries, the whole table is shown unchanged.
		if (katerePostaje.size() >= 2) {
			openDatabase(); // the answer may come after onPause closed it
			ArrayList<Postaje> postaje = new ArrayList<Postaje>(katerePostaje.size());
			for (int i = 0; i < katerePostaje.size(); i++) {
				// The isCenter flag is looked up with field 1 of each entry.
				postaje.add(new Postaje(katerePostaje.get(i)[1], katerePostaje.get(i)[0], myDbHelper.isCenter(katerePostaje.get(i)[1])));
			}
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Izberi postajo");
			ListAdapter adapter = new PostajeListAdapter(Prihodi.this, postaje, R.layout.listitem,
					new String[] { Postaje.KEY_IME, Postaje.KEY_STEVILKA },
					new int[] { R.id.firstLine, R.id.secondLine });
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The 'which' argument contains the index position
					// of the selected item
					int stVrst = Integer.parseInt(katerePostaje.get(which)[3]) - Integer.parseInt(katerePostaje.get(which)[2]) + 3;
					String izbranaLinija[][] = new String[stVrst][3];
					int k = 0;
					for (int i = Integer.parseInt(katerePostaje.get(which)[2]); i <= Integer.parseInt(katerePostaje.get(which)[3]); i++) {
						for (int j = 0; j < 3; j++) {
							izbranaLinija[k][j] = casi[i][j];
						}
						k++;
					}
					// The trailing rows follow the last stop's block, so they are looked for just
					// after the last entry's end row, whichever stop was picked. Only rows whose
					// third column is cas or n are appended, at most two.
					int fromPos = Integer.parseInt(katerePostaje.get(katerePostaje.size()-1)[3]);
					for (int i = 1; i < 3; i++) {
						// doda vrstici "cas" in "n", ce obstajata
						if (casi[fromPos+i][2] != null && (casi[fromPos+i][2].equals("cas") || casi[fromPos+i][2].equals("n"))) {
							izbranaLinija[k] = casi[fromPos+i];
							k++;
						}
					}
					izpisCasov(izbranaLinija);
				}
			});
	
			AlertDialog alert = builder.create();
			alert.show();
	
			// The dismiss listener does nothing, so closing the dialog without a choice leaves the
			// screen as it was.
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
	
				@Override
				public void onDismiss(DialogInterface arg0) {
				}
			});
		} else {
			izpisCasov(casi);
		}
	}
	
}
