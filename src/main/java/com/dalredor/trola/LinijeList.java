/*
 * Shows an expandable list whose groups are lines and whose children are stops, both read as
 * JSONArray rows from the MyApp application object when the adapter is built. Tapping a stop
 * formats its number, opens a cancelable progress dialog and starts a PrihodiThread, handing it
 * mHandler and mUpdateResults. mUpdateResults then reads the thread's result and either opens the
 * Prihodi activity, shows the thread's message or shows a toast. The cancled flag is shared
 * between the dialog's listeners and mUpdateResults, so a request the user cancelled is dropped
 * once its result arrives.
 */
package com.dalredor.trola;

import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LinijeList extends ExpandableListActivity {
    /**
     * Request code for startActivityForResult; nothing in this class assigns it, so it stays 0.
     */
    int CHOOSE_EL;
	ExpandableListAdapter mAdapter;
	public static final String ARRAYS_COUNT = "com.dalredor.trola.ARRAYS_COUNT";
	public static final String ARRAY_INDEX = "com.dalredor.trola.ARRAY_INDEX";
	String TAG = "LinijeList";
	ProgressDialog pDialog;
	PrihodiThread pt;
	final Handler mHandler = new Handler();
	/**
	 * Set by the dialog's button or back-key cancel, and read and reset in mUpdateResults; the
	 * thread itself keeps running, only its result is ignored.
	 */
	boolean cancled = false;
	
	/**
	 * Reads the latest pt's result; pt is replaced on each tap, so only the most recent request is
	 * consulted here.
	 */
	final Runnable mUpdateResults = new Runnable() {
        public void run() {
        	//dobim odgovor iz thread
        	String[][] result = pt.getNapoved();
        	if (cancled) {
        		// Reset here so the next request is not treated as cancelled too.
        		cancled = false;
        		pDialog.dismiss();
        		
        	} else if (result != null) {
        		Intent intent = new Intent(LinijeList.this, Prihodi.class);
         		((MyApp) getApplicationContext()).setPrihodi(result);
        		startActivityForResult(intent, CHOOSE_EL);
        		
        	} else {
        		//preveri ce imam sporocilo iz threada (npr. ni interneta..)
        		if (pt.getDialogMessage() != null)  {
        			BaseActivity.displayAlert(pt.getDialogMessage(), LinijeList.this);	
        		} else {
        			Toast.makeText(LinijeList.this, getString(R.string.brez_prihodov), Toast.LENGTH_LONG).show();
        		}
        		
        	}
        	// Runs on every path, so the dialog is closed whatever the outcome.
        	pDialog.dismiss();
        }
    };
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Analytics session; it is closed again in onStop.
    	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        mAdapter = new MyExpandableListAdapter();
        setListAdapter(mAdapter);
        ExpandableListView elw = getExpandableListView();
        // Alpha 0 makes the divider fully transparent, so the 1 pixel divider height is kept only
        // as spacing between rows.
        ColorDrawable dw = new ColorDrawable(0x00FFFFFF);
        elw.setDivider(dw);
        elw.setDividerHeight(1);
        elw.setChildDivider(dw);
        registerForContextMenu(elw);
        
    }
    @Override
	public void onStop()
	{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ExpandableListView.ExpandableListContextMenuInfo info =
                (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();

        // Every row is a TextView built by getGenericView, so the cast holds for both groups and
        // children.
        String title = ((TextView) info.targetView).getText().toString();

        // The packed position carries the row type plus group and child indexes; a child row
        // yields both indexes, a group row only the group index.
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
            Toast.makeText(this, title + ": Child " + childPos + " clicked in group " + groupPos,
                    Toast.LENGTH_SHORT).show();
            return true;
        } else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            Toast.makeText(this, title + ": Group " + groupPos + " clicked", Toast.LENGTH_SHORT)
                    .show();
            return true;
        }

        // Returning false lets other handlers process items that are neither group nor child rows.
        return false;
    }
    
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
    		int childPosition, long id) {
    	String postaja=null;
    	try {
    		// Index 0 of the stop row is its number, padded to three digits: 7 becomes "007", 123
    		// stays "123". If getInt fails, the dialog and thread are skipped and the error is
    		// only logged.
    		postaja = String.format("%03d", ((JSONArray)mAdapter.getChild(groupPosition, childPosition)).getInt(0));
    		showProgressDialog("Zbiram podatke, počakaj...");
        	// A fresh thread per tap; the reference in pt is what mUpdateResults later reads.
        	pt = new PrihodiThread(mHandler, postaja, mUpdateResults);
        	pt.start();
    	} catch (JSONException je) {
    		FlurryAgent.onError("JSON error", je.toString(), TAG);
    	}
    	
    	
    	// The click is reported as handled even when the JSON row could not be read.
    	return true;
    }
    
    private void showProgressDialog(String msg) {
    	// A new dialog is created each time and stored in pDialog, which mUpdateResults dismisses.
    	pDialog = new ProgressDialog(this);
        pDialog.setMessage(msg);
        // Cancelable, so the back key fires the OnCancelListener below and sets the same flag as
        // the button.
        pDialog.setCancelable(true);
        pDialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface arg0, int arg1) {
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
    
    /**
     * Groups come from linije and the children of group i from linije_postaje at index i, so the
     * two lists must be kept in the same order and length. Both are fetched from MyApp when the
     * adapter is created in onCreate.
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {
    	private static final String TAG = "MyExpandableListAdapter"; 
    	ArrayList<JSONArray> linije = ((MyApp) getApplicationContext()).getLinijeJson();
        ArrayList<ArrayList<JSONArray>> linije_postaje = ((MyApp) getApplicationContext()).getLinijePostajeJson();

        public Object getChild(int groupPosition, int childPosition) {
            return linije_postaje.get(groupPosition).get(childPosition);
        }

        /**
         * Ids are just positions; with hasStableIds returning true they stay valid only while the
         * lists do not change.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            return linije_postaje.get(groupPosition).size();
        }
        /**
         * Builds a new 64dp-high row each call; convertView is not reused by the callers. dp
         * values are converted with the screen density and truncated, e.g. 40dp at density 1.5
         * gives a 60px left padding.
         */
        public TextView getGenericView() {
			// Layout parameters for the ExpandableListView
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, (int) TypedValue.applyDimension(
                    		TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics()));

            TextView textView = new TextView(LinijeList.this);
            
            textView.setBackgroundResource(R.drawable.lw_item_clicked);
            textView.setLayoutParams(lp);
            // Center the text vertically
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // Set the text starting position
    		int pLeft = (int) TypedValue.applyDimension(
            		TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    		int pRight = (int) TypedValue.applyDimension(
            		TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            textView.setPadding(pLeft, 0, pRight, 0);
            return textView;
        }
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {

            TextView textView = getGenericView();
            JSONArray ja = (JSONArray) getChild(groupPosition, childPosition); 
            String item;
			try {
				// Row text is the padded stop number and the name at index 1, e.g. [42, "X"] gives
				// "042 X". On a JSON error the row is returned without text.
				item = String.format("%03d", ja.getInt(0)) + " " + ja.getString(1);
				textView.setText(item);
				textView.setTextColor(Color.parseColor("#868686"));
	            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18); 
			} catch (JSONException je) {
				FlurryAgent.onError("JSON error", je.toString(), TAG);
			}
            
            return textView;
        }

        public Object getGroup(int groupPosition) {
            return linije.get(groupPosition);
        }

        public int getGroupCount() {
            return linije.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
		                ViewGroup parent) {
			TextView textView = getGenericView();
			JSONArray ja = (JSONArray) getGroup(groupPosition);
			String item;
			try {
				// Group rows use indexes 0 and 1 as plain strings, with no padding of the number.
				item = ja.getString(0) +" "+ ja.getString(1);
				textView.setText(item);
				textView.setTextColor(Color.parseColor("#f4c42b"));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			} catch (JSONException je) {
				FlurryAgent.onError("JSON error", je.toString(), TAG);
			}
		    return textView;
		}


        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public boolean hasStableIds() {
            return true;
        }

    }
}
