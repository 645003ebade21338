/*
 * Runs one arrival lookup for a query on a background thread through PrihodiHelper.napovedPrihoda,
 * and keeps either the returned table or the failure details in fields. It then posts the callback
 * to the given Handler, so the caller reads getNapoved, getError and getDialogMessage on that
 * handler's thread. The callback is posted only after the fields have been written.
 */
package com.dalredor.trola;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.UnknownHostException;

public final class PrihodiThread extends Thread
{
	
	Handler mHandler;
	Runnable callback;
    String query;
    String message;
    String error; 
    private static final String TAG = "PrihodiThread";
    
    private String napoved[][];    

    public PrihodiThread(Handler h,String query, Runnable callback)
    {
    	mHandler = h;
    	this.callback = callback;
    	this.query = query;
    	error = null;
    	message = null;
    }

    public String[][] getNapoved()
    {
        return napoved;
    }

    public String getError() {
    	return error;
    }
    public String getDialogMessage() {
    	return message;
    }
    
    
    /**
     * On a caught failure, napoved is cleared so the callback sees null. message is set only for
     * I/O failures and stays null for any other exception.
     */
    private void errorWhileGettingData(Exception ex) {
  	  
  	  if(ex instanceof UnknownHostException || ex instanceof IOException) {
  		  message = "Trola ne mora dostopati do podatkov na internetu. Slaba povezava?";
  	  }
  	  napoved = null;
  	  error = ex.getMessage();
  	  Writer result = new StringWriter();
  	  PrintWriter printWriter = new PrintWriter(result);
  	  ex.printStackTrace(printWriter);
  	  printWriter.close();
  	  
    }
    
    public void run()
    {
  		try
  		{  		
  	         
  			napoved = PrihodiHelper.napovedPrihoda(query);
  	        if (napoved != null) {
  	        	// This reads the first cell of the first row. An empty table throws here, and the
  	        	// catch below then treats it as a failed lookup.
  	        	Log.d(TAG, napoved[0][0]);
  	        }
  		}
  		catch(Exception ex)
  		{
  	        errorWhileGettingData(ex);
  	        
  	        Log.d(TAG, "Error");
  		}
  		// The callback is posted both on success and after any caught exception, so the caller
  		// always gets exactly one callback per started thread.
  		mHandler.post(callback);
    }

}
