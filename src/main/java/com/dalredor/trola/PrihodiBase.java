package com.dalredor.trola;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.SQLException;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract public class PrihodiBase extends BaseActivity implements DialogInterface.OnCancelListener {
	private static final String TAG = "PrihodiBase";
	
	protected static DataBaseHelper myDbHelper;
	
	String imePostaje;
	String idPostaje;
	boolean idPostaje_neznan = false;
	protected SensorManager mSensorManager;
	/** acceleration apart from gravity */
	protected float mAccel;
	/** current acceleration including gravity */
	protected float mAccelCurrent; 
	/** last acceleration including gravity */
	protected float mAccelLast; 
	/** minimum acceleration needed to count as a shake movement */
	protected double shakeTreshold;
	/** TextView to display the stop name */
	TextView tvPostaja;
	/** TextView to display the stop's id number */
	TextView tvStPostaje;
	/** TextView to display the arrival times */
    TextView tvPrihodi;	
    /** progress dialog */
	ProgressDialog pDialog;
	/** thread that does the work */
	PrihodiThread pt;
	/** error dialog window */
	AlertDialog alertDlg;

	public PrihodiBase(boolean findPos) {
		super(findPos);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myDbHelper = null;
		openDatabase();
		// Shake refresh stays off until the first izpisCasov has run and set idPostaje, or the
		// first request has failed.
		refreshing = true;
		imePostaje = "";
		idPostaje = "";
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		mAccel = 0.00f;
	    mAccelCurrent = SensorManager.GRAVITY_EARTH;
	    mAccelLast = SensorManager.GRAVITY_EARTH;
	}
	
	  @Override
	  protected void onPause() {
		  mSensorManager.unregisterListener(mSensorListener);
		  super.onPause();
		  
		  // Closing here, then reopening in onResume, izpisCasov or the stop chooser, avoids keeping
		  // the database open while the activity is paused.
		  if (myDbHelper != null) {
			  myDbHelper.close();
			  myDbHelper = null;
		  }
		  if (pDialog != null) {
			  pDialog.dismiss();
			  pDialog = null;
		  }
	  }
	  
	  @Override
	  protected void onResume() {
		  super.onResume();
		  openDatabase();
		  mSensorManager.registerListener(mSensorListener,
		  mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
		  SensorManager.SENSOR_DELAY_NORMAL);
		  shakeTreshold = SharedPrefsUtils.getShakeTreshold(this);
	  }
	  
	  @Override
	  protected void onDestroy() {
	    super.onDestroy();
	    if (pDialog != null) {
			  pDialog.dismiss();
		  }
	  }
	  
	  private final SensorEventListener mSensorListener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent se) {
				float x = se.values[0];
			    float y = se.values[1];
			    float z = se.values[2];
			    mAccelLast = mAccelCurrent;
			    mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);
			    float delta = mAccelCurrent - mAccelLast;
			    // Low-cut filter: each reading keeps 90% of the previous value and adds the latest
			    // change in magnitude. When the phone is held still, delta is 0 and mAccel decays
			    // toward 0, so only sudden jolts push it past shakeTreshold.
			    mAccel = mAccel * 0.9f + delta; // perform low-cut filter
				if (mAccel > shakeTreshold) {
					// refreshing stays true from the start of a refresh until izpisCasov finishes
					// or the request fails, so repeated shake events start only one PrihodiThread
					// at a time.
					if (!refreshing) {
						refreshing = true;
						pDialog = ProgressDialog.show(PrihodiBase.this, "", "Osvežujem, počakaj...", true, true, PrihodiBase.this);
				    	pt = new PrihodiThread(mHandler, idPostaje, mUpdateResults);
				    	pt.start();
					 }
				}
			}
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
	
	/**
	 * Does nothing while myDbHelper is set. The helper is static and shared by every instance, and
	 * onPause closes it and clears it to null.
	 */
	protected void openDatabase() {
		if (myDbHelper == null) {
		myDbHelper = new DataBaseHelper(this);
		try {
	        myDbHelper.createDataBase();
	        myDbHelper.openDataBase();
	 		}
	 	catch (SQLException sqle){
	 		throw sqle;
	 	}
	 	catch (IOException ioe) {
	 		throw new Error("Unable to create database");
	 	}
		}
	}
	
	private boolean refreshing;
	
	final Handler mHandler = new Handler();
	
	String izracunCasa = "00:00:00";
	String trenutniCas = "";
	Date date_izracunCasa;

	/*
	 * Find time on the top of the list of bus times (absolute time)
	 */
	protected void findTime(String [][] casi) {
		// Scans from the end and uses the last row tagged "cas". If that row has no h:mm text,
		// izracunCasa is reset to "00:00:00", but date_izracunCasa keeps its previous value.
		for (int i=casi.length-1; i>=0; i--) {
			if (casi[i][2] != null && casi[i][2].equals("cas")) {
				//samo tam, kjer je cas pogledamo
				Pattern p = Pattern.compile("[0-9]{1,2}:[0-9]{1,2}");
				Matcher m = p.matcher(casi[i][0]);
				izracunCasa = "00:00:00";
				if (m.find()) {
					// Appending ":00" lets the HH:mm:ss parser read "7:05" as "7:05:00".
					izracunCasa = m.group() + ":00";
					trenutniCas = m.group() + ":00";
					SimpleDateFormat dateFormater = new SimpleDateFormat("HH:mm:ss");
					dateFormater.setTimeZone(TimeZone.getDefault()); 
					Log.d(TAG, "time zone = " + TimeZone.getDefault().getDisplayName());
					try {
						Date date = new Date();
						// Only hours and minutes are copied onto the current date, so the
						// reference and the arrivals share today's date.
						date.setHours(dateFormater.parse(izracunCasa).getHours());
						date.setMinutes(dateFormater.parse(izracunCasa).getMinutes());
						date_izracunCasa = date;
						Log.d(TAG, "date_izracunCasa = " + date_izracunCasa);
					} catch (ParseException ex) {
						FlurryAgent.onError("ParseException", ex.toString(), "PrihodiBase");
					}
				}
				break;
			}
		}
	}
	
	/*
	 * Find all the times that aren't on the top of the list and calculate the difference
	 */
	protected String switchTimes(String str) {
		Pattern p = Pattern.compile("[0-9]{1,2}:[0-9]{1,2}");
		Matcher m = p.matcher(str);
		SimpleDateFormat dateFormater = new SimpleDateFormat("HH:mm:ss");
		dateFormater.setTimeZone(TimeZone.getDefault());
		// m keeps scanning the original text, so the replacements below do not shift the positions
		// it finds. String.replace swaps every occurrence of the matched time at once.
		while (m.find()) {
			try {
				String prihod = m.group() + ":00";
				Date date_prihod = new Date();
				date_prihod.setHours(dateFormater.parse(prihod).getHours());
				date_prihod.setMinutes(dateFormater.parse(prihod).getMinutes());
				if (date_izracunCasa != null) {
					// An arrival earlier than the reference time is taken to be on the following
					// day.
					if (date_izracunCasa.getTime() > date_prihod.getTime()) {
						//naslednji dan!!
						Calendar c = Calendar.getInstance(TimeZone.getDefault());
						c.setTimeInMillis(date_prihod.getTime());
						c.add(Calendar.DATE, 1);
						date_prihod = new Date(c.getTimeInMillis());
					}	
					
					// The day roll-over above keeps the difference under one day (86,400,000 ms),
					// which fits in an int before dividing. For example, a reference of 23:50 and
					// an arrival of 00:05 gives 900 s, shown as "15min".
					int timeInSeconds = (int) (date_prihod.getTime() - date_izracunCasa.getTime()) / 1000 ;
					int hours, minutes;
					hours = timeInSeconds / 3600;
					timeInSeconds = timeInSeconds - (hours * 3600);
					minutes = timeInSeconds / 60;
					if (hours < 1) {
						str = str.replace(m.group(), minutes + "min");
					}
					else {
						str = str.replace(m.group(), hours + "h " + minutes + "min");
					}
				}
			} catch (ParseException ex) {
				FlurryAgent.onError("ParseException", ex.toString(), "PrihodiBase");
			}
		}
		return str;
	}
	
	protected void izpisCasov(String[][] casi) {
		openDatabase();
		RelativeLayout linLayout;
		linLayout = (RelativeLayout) findViewById(R.id.RLayoutPrihodiInner3);
		linLayout.removeAllViews();
		String izpis2 = "";
		boolean nova=true;
		boolean ena=true;	//da se bere naprej samo za eno izbrano postajo, preostale drugih pa naj se ne
		int j=1;
		String izpis = "";
		
		findTime(casi);			//contains the absolute time on the top of the list 
		
		for(int i=0; i < casi.length; i++){
			
			// Rows come from a fixed-size array. The first row with no text ends the list.
			if(casi[i][0] == null) {
				break;
			}
			if (i == 0 && !casi[0][2].equals("pos")) {
				izpis.concat("Error");
				break;
			}
			if (nova == false && casi[i][2].equals("pos"))
				ena = false;
			
			
			
			//[i][2]=pos				-> postaja
			//[i][2]=bus					-> bus
			//[i][2]=cas              ->cas
			//[i][2]=n                   -> opomba pod casi
			//[i][2]=n/a                -> Nobena napoved ne obstaja
			
			if(casi[i][2].equals("pos") && ena==true){
				imePostaje = casi[i][0];
				idPostaje = casi[i][1];
				try {
				// Parsing then printing drops leading zeros, so "0203" becomes "203". A
				// non-numeric id is kept unchanged and flagged with idPostaje_neznan.
				Integer idPostajeInt = Integer.valueOf(idPostaje);
				//Strip leading zeros etc
				idPostaje = idPostajeInt.toString();
				idPostaje_neznan = false;
				}
				catch (Exception e) {
					idPostaje_neznan = true;
					FlurryAgent.onError("Bad id postaje", idPostaje, "PrihodiBase");
				}
			}
			else if (casi[i][2].equals("bus") && ena==true)	{
				izpis = casi[i][0].concat("\n").concat(casi[i][1]);
				//RELATIVELAYOUT 1
				RelativeLayout rlX=new RelativeLayout(this);								
		        RelativeLayout.LayoutParams paramsX = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT); 
                rlX.setId(j);
                if (j!=1){
                	// Each bus block uses four ids in a row: container, number, destination and
                	// time. The previous container therefore has id j-4. For example, the first
                	// block uses ids 1 to 4, and block two (id 5) goes below id 1.
                	paramsX.addRule(RelativeLayout.BELOW, j-4);
                	rlX.setPadding(5, 2, 5, 2); // todo: Set padding in dp.
                }
                rlX.setBackgroundResource(R.drawable.prihodi_item_background);
			    rlX.setLayoutParams(paramsX);
			    j++;
			    //<< RELATIVELAYOUT 1

                String[] strParse = casi[i][0].split(" ",2);
                // When the destination starts with a single character and then a space, that
                // character is joined to the line number. For example, "6 B Center" becomes "6B"
                // and "Center". The split requires casi[i][0] to contain a space and a remainder
                // of at least two characters.
                if (strParse[1].charAt(1) == ' ') {
                	//Maybe a hack, but does do the trick well when there are lots 
                	//of buses from a stop on the same route
                	strParse[0] += strParse[1].charAt(0);
                	strParse[1] = strParse[1].substring(2);	
                }
                	
                //Stevilka avtobusa
                TextView etStev=new TextView(this);
                etStev.setId(j);                
			    RelativeLayout.LayoutParams paramsStev = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT); 
			    paramsStev.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			    paramsStev.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);			    
			    etStev.setWidth(40);
			    etStev.setLayoutParams(paramsStev);
			    etStev.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			    etStev.setTextColor(Color.parseColor("#f4c42b"));			    
			    etStev.setGravity(Gravity.CENTER);
			    etStev.setPadding(0, 8, 0, 0);
			    etStev.setText(strParse[0]);
			    rlX.addView(etStev);
			    j++;
			    //<< Stevilka avtobusa

			    //Destinacija avtobusa
			    TextView et=new TextView(this);	
                et.setId(j);
			    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			    params.addRule(RelativeLayout.RIGHT_OF, j-1);
			    params.addRule(RelativeLayout.CENTER_HORIZONTAL);	
			    et.setLayoutParams(params);
                et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                et.setTextColor(Color.parseColor("#868686"));
                et.setGravity(Gravity.BOTTOM);
			    et.setPadding(10, 8, 0, 0);
			    et.setText(strParse[1]);
			    rlX.addView(et);
			    j++;
			    //<< Destinacija avtobusa
			    
			    //Cas odprihoda avtobusa
			    TextView et2=new TextView(this);
			    et2.setId(j);
			    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			    // j-1 is the destination view and j-2 is the number view of this block.
			    params2.addRule(RelativeLayout.BELOW, j-1);
			    params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			    params2.addRule(RelativeLayout.RIGHT_OF, j-2);
			    et2.setLayoutParams(params2);

			    //If the setting is to display relative arrival times to the top row one, do that. 
			    et2.setTextColor(Color.WHITE);
			    et2.setGravity(Gravity.TOP);
			    et2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);			    
	            if(SharedPrefsUtils.getNastavitevRelative(this)){
	            	String prihodi = switchTimes(casi[i][1]);
	            	et2.setText(prihodi);
	            }
	            else {
	              //Simply use the absolute times to display the arrival times.
	            	et2.setText(casi[i][1]);
	            }
			    et2.setPadding(10, 0 , 0, 8);
			    rlX.addView(et2);
			    j++;
			    //<< Cas odprihoda avtobusa
			    
			    //the view is ready!; rlX is a relativelayout > [stevilka, linija, cas_prihoda]
			    linLayout.addView(rlX);
			} else if (casi[i][2].equals("cas")) {
				//dodamo na izpis, ki bo v textview
				if (SharedPrefsUtils.getNastavitevRelative(this) == true) {
					// Assigning here replaces izpis2, so the "cas" row must come before the "n"
					// rows that are appended to it below.
					izpis2 = getString(R.string.relativni_prihodi);
				}
				else {
					izpis2 = casi[i][0] + " " + getString(R.string.absolutni_prihodi);
				}
			} else if (casi[i][2].equals("n/a")) {
				//POSEBEN textview
				//ni napovedi
				TextView etV=new TextView(this);								
		        RelativeLayout.LayoutParams paramsV = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT); 
		        etV.setId(0);
			    etV.setLayoutParams(paramsV);
                etV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                etV.setTextColor(Color.WHITE);
                etV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			    etV.setPadding(6, 8, 0, 8);
			    etV.setText(casi[i][0]);
			    linLayout.addView(etV);
			} else if (casi[i][2].equals("n")) {
				//izpisi text pod casi
				izpis2 = izpis2.concat("\n\n").concat(casi[i][0]);
			}
		}
		tvStPostaje.setText(idPostaje);
		tvPostaja.setText(imePostaje);
        HashMap <String, String> params = new HashMap<String, String>();
        params.put("postaja", idPostaje + " " + imePostaje);
        FlurryAgent.onEvent("PrihodiBase", params);
	        
	    // SPANNABLE is required so that getText() can be cast to Spannable on the lines below.
	    tvPrihodi.setText(izpis2, TextView.BufferType.SPANNABLE);
	    
        Pattern p = Pattern.compile("[0-9]{1,2}:[0-9]{1,2}");
		Matcher m = p.matcher(tvPrihodi.getText());
		
		// Only the first time found in the header text is coloured.
		if (m.find()) {
			Spannable str = (Spannable)tvPrihodi.getText();
			str.setSpan(new ForegroundColorSpan(Color.WHITE), m.start(), m.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
        
	    refreshing = false;	
	}
	
	final Runnable mUpdateResults = new Runnable() {
        public void run() {
        	String [][] result = pt.getNapoved();
            if (pDialog != null) {
            	pDialog.dismiss();
            	pDialog = null;
            }
            // A null result with no dialog message shows nothing further.
            if (result != null) {
            	izpisCasov(result);
            } else {
            	refreshing = false;
            	if (pt.getDialogMessage() != null) {
            		alertDlg = BaseActivity.getAlertDialogBuilder(pt.getDialogMessage(), PrihodiBase.this).create();
            		alertDlg.show();
            	}
            }
        }
    };

    @Override
    public void onCancel(DialogInterface dialog) {
	}
}
