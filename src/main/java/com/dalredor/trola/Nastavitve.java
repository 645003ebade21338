/*
 * Settings screen with two checkboxes and a shake-sensitivity spinner. Each change is written at
 * once through SharedPrefsUtils and reported as an analytics event. onResume reads the stored
 * values back into the widgets, mapping thresholds 1, 2, 3 and 1000 to spinner positions 0 to 3,
 * the reverse of the mapping in onItemSelected.
 */
package com.dalredor.trola;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Nastavitve extends Activity {
	CheckBox cb;
	CheckBox cbRelative;
	Spinner spinnerAcc;
	TextView link;
	private static final String TAG = "Nastavitve";
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Analytics session; it is closed again in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		setContentView(R.layout.nastavitve);
		cb = (CheckBox) findViewById(R.id.nastavitveodstrani);
		cbRelative = (CheckBox) findViewById(R.id.nastavitverelative);
		spinnerAcc = (Spinner) findViewById(R.id.nastavitvespinner);
		link = (TextView) findViewById(R.id.nastavitveavtorlink);
        Pattern pattern = Pattern.compile("appmaker.example");
        Linkify.addLinks(link, pattern, "http://");
        
        //polnim spinner z moznostmi za nastavitev shake threasholda
        String[] items = { "Zelo", "Srednje", "Malo", "Izključi" };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAcc.setAdapter(adapter);
        // Stores 1 when checked and 0 when not, and logs the new state under the key home_search.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					spremeniNastavitevSearch(1);
					Map<String, String> fp = new HashMap<String, String>();
					fp.put("home_search", "true");
					FlurryAgent.onEvent("Nastavitve", fp);
				} else {
					spremeniNastavitevSearch(0);
					Map<String, String> fp = new HashMap<String, String>();
					fp.put("home_search", "false");
					FlurryAgent.onEvent("Nastavitve", fp);
				}
			}
		});
        // Same scheme as the first checkbox, stored as the relative setting.
        cbRelative.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					spremeniNastavitevRelative(1);
					Map<String, String> fp = new HashMap<String, String>();
					fp.put("relative", "true");
					FlurryAgent.onEvent("Nastavitve", fp);
				} else {
					spremeniNastavitevRelative(0);
					Map<String, String> fp = new HashMap<String, String>();
					fp.put("relative", "false");
					FlurryAgent.onEvent("Nastavitve", fp);
				}
			}
		});
        
        spinnerAcc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
			
				double proveri;
				// Position maps to a threshold: 0 to 1, 1 to 2, 2 to 3, and the last entry
				// (position 3) to 1000.
				switch (selectedItemPosition) {
				case 0: proveri = 1;
						break;
				case 1:	proveri = 2;
						break;
				case 2: proveri = 3;
						break;
				case 3: proveri = 1000;
						break;
				// With four entries no other position occurs; anything else would store 2.
				default: proveri = 2;
						break;
				}
				spremeniNastavitevAcc(proveri);
				Map<String, String> fp = new HashMap<String, String>();
				fp.put("shake", String.valueOf(proveri));
				FlurryAgent.onEvent("Nastavitve", fp);
			}
			public void onNothingSelected(AdapterView<?> parent) {} 
        	});
	}
	@Override
	public void onStop()
	{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}
	private void spremeniNastavitevAcc(double shakeTreshold) {
		SharedPrefsUtils.setShakeTreshold(this, shakeTreshold);
	}
	private void spremeniNastavitevSearch(int i) {
		SharedPrefsUtils.setNastavitevSearch(this, i);
	}
	private void spremeniNastavitevRelative(int i) {
		SharedPrefsUtils.setNastavitevRelative(this, i);
	}
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the widgets reflect what is stored, even if it was changed
		// elsewhere.
		setNastavitev();
		
	}
	private void setNastavitev() {
        // setChecked calls the listener when the state actually changes, so restoring a value
        // writes it back and logs an event.
        if (SharedPrefsUtils.getNastavitevSearch(this)) {
        	cb.setChecked(true);
        } else {
        	cb.setChecked(false);
        }
        if (SharedPrefsUtils.getNastavitevRelative(this)) {
        	cbRelative.setChecked(true);
        } else {
        	cbRelative.setChecked(false);
        }
        // The stored double is truncated to int before matching, so 2.5 would match case 2 and
        // select position 1.
        int proveri = (int) SharedPrefsUtils.getShakeTreshold(this);
        int selected;
        switch (proveri) {
        case 1: selected = 0;
				break;
        case 2:	selected = 1;
        		break;
        case 3: selected = 2;
        		break;
        case 1000: selected = 3;
        		break;
        // Any other stored value selects position 2, which stands for threshold 3, not the 2 used
        // as the default in onItemSelected.
        default: selected = 2;
        		break;
        }
        spinnerAcc.setSelection(selected);
		
		
	}
}
