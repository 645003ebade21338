package com.dalredor.trola;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Helper class for doing the actual interaction with the Telargo website.
 */

public final class PrihodiHelper {
    private static final String TAG = "PrihodiHelper";
    private static final String URL_STRING = "http://bus.telargo.com/wap.aspx?culture=sl-SI";
    /** System property that points the requests at another server; URL_STRING is the default. */
    static final String URL_PROPERTY = "trola.prihodi.url";
    private static final String ENCODING = "UTF-8";
    private static final int POSTAJE_LIMIT = 128;
    
    static String CRLF = "\r\n";
    static String TWO_HYPHENS = "--";
    static String BOUNDARY = "*****mgd*****";
    
    /**
     * Requires an internet connection.
     * Returns an array of [st. linije, destinacija, cas prihoda], with an additional
     * sometimes-text in there as well.
     * If null is returned, no information is available from Telargo
     * right now.
     * 
     * @param postaja a String object containing the stop id
     * @return a 128x3 String array of the parsed data
     * 
     * @throws Exception on anything
     */
    public static String[][] napovedPrihoda(String postaja) throws Exception  {
    	try
    	{ 
    		StringBuilder url = new StringBuilder();
    		String data = "";
    		url.append(System.getProperty(URL_PROPERTY, URL_STRING));
    		
    		URL the_url = new URL(url.toString());
    	    HttpURLConnection uc = (HttpURLConnection) the_url.openConnection();

    	    uc.setDoInput(true);
    	    uc.setDoOutput(true);
    	    uc.setUseCaches(false);
    	    uc.setRequestMethod("POST");
    	    uc.setRequestProperty("Connection", "Keep-Alive");
    	    uc.setRequestProperty("Content-Type", "multipart/form-data;boundary="+BOUNDARY);

    	    DataOutputStream dataStream = new DataOutputStream(uc.getOutputStream());

    	    writeFormField(dataStream, "__ET", "");	    
    	    // Check if the string contains any numbers
    	    // and only numbers. Then if its length is less than
    	    // 3, add a leading 0.
    	    if (postaja.replaceAll("\\d+", "").length() == 0) {
    	    	if (postaja.length() < 3) {
    	    		postaja = "0" + postaja;
    	    	}
    	    }
    	    writeFormField(dataStream, "tb_postaja", postaja);
    	    writeFormField(dataStream, "b_send", "Prikaži");
    	    // The closing boundary, "--" + BOUNDARY + "--", ends the multipart body. It must use
    	    // the same BOUNDARY as the Content-Type header and writeFormField.
    	    dataStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF);
    	    dataStream.flush();
    	    dataStream.close();

    	    InputStream is = null;
    	    try {
	    	    is = uc.getInputStream();
	    	    data = toString(is);
	    	    return izlusciPostaje(data);
    	    } finally {
    	    	if (is != null) {
    	    		is.close();
    	    	}
    	    	if (uc.getErrorStream() != null) {
    	    		uc.getErrorStream().close();
    	    	}
    	    }
    	}
    	catch (Exception ex)
    	{
    		throw ex;
    	}
    }
    
    private static String[][] izlusciPostaje(String data) throws Exception {
    	String[][] postaje = new String[POSTAJE_LIMIT][3];
    	String[] temp_array;
    	String[] bus;
    	String tempStr;
    	
    	//Just in case something drastically changes in the future
    	if (data.indexOf("PRIHODOV ZA") != -1) {
    		//First remove all the whitespace before the first occurrence of 'PRIHODOV ZA',
    		//then leave out the part of the string after the last bus time.
    		//Into an array of times we bind you.
    		tempStr = data.substring(data.indexOf("PRIHODOV ZA"));
    		// Offset 12 skips "PRIHODOV ZA" and the space after it. The text ends at the first "<a
    		// h" after that point, which must be present. A limit of 127 pieces keeps every index
    		// within the 128 rows.
    		temp_array = tempStr.substring(12, tempStr.indexOf("<a h")).split("<br>", POSTAJE_LIMIT-1);
    	}
    	else {
    		return null;
    	}
    	for (int i=0; i<temp_array.length; i++) {
    		//Get rid of possible extra <br> tags and complain about things in the Exception
	    	//thrown.
    		if (temp_array[i].length() < 2) {
    			continue;
    		}
	    	// Bus rows start with a digit and contain '-' or ':'. Every other row is a header,
	    	// note, "no forecast" text or stop line.
	    	if (!temp_array[i].trim().matches("\\d.*") ||
	    		(!temp_array[i].contains("-") && 
	    		 !temp_array[i].contains(":"))) {
	    		//Not the case that the line starts with a digit or there's nothing to be found.
	    		//These are the other (crazy) possibilities:
	    		if  (temp_array[i].trim().startsWith("Napo")) {
	    			//Napoved v prihodnjem casu, other text
	    		    postaje[i][0] = temp_array[i].trim();
				    postaje[i][1] = null;				    
				    postaje[i][2] = "cas";
	    		}
	    		else if (temp_array[i].trim().startsWith("Časi")) {
	    			//st. linije, destinacija napovedani odhodi so v okvirih
				    postaje[i][0] = temp_array[i].trim().replace("s črko n", "z *");
				    postaje[i][1] = null;				    
				    postaje[i][2] = "n";
	    		} else if (temp_array[i].trim().startsWith("Ni ")){
	    			//Ni napovedi
				    postaje[i][0] = temp_array[i].trim();
				    postaje[i][1] = null;				    
				    postaje[i][2] = "n/a";
	    		} else {
 		
	    			//Postaja
			    	bus = temp_array[i].split("\\(", 2);
			    	if (bus.length != 2) {
			    		throw new Exception("Problem parsing '"+temp_array[i]+"'");
			    	}
			    	// The id is the text after the first "(", with the ")" removed. For example,
			    	// "Center (0203)" gives the name "Center" and the id "0203".
			    	postaje[i][1] = bus[1].replace(")", "");	    	
			    	postaje[i][0] = bus[0].replace("NAPOVED PRIHODOV ZA ", "").trim();
			    	postaje[i][2] = "pos";
	    		}
	    		continue;
	    	}
	    	
	    	// Requires ": " to be present; if it is missing, bus[1] does not exist.
	    	bus = temp_array[i].trim().split(": ");
	    	postaje[i][0] = bus[0].trim();
	    	// "n " becomes "*", matching the note text rewritten from "s črko n" to "z *".
	    	postaje[i][1] = bus[1].trim().replace("n ", "*");
	    	postaje[i][2] = "bus";
    		
    	}
    	return postaje;
    }
    
    public static String toString(InputStream inputStream) throws Exception {
    	StringBuilder outputBuilder = new StringBuilder();

    	if (inputStream != null) {
    		try  {
	    		BufferedReader reader = 
	    			new BufferedReader(new InputStreamReader(inputStream, 
	    			ENCODING), 2048);
	    	    String string;
	    	    // Line breaks are normalised to '\n'. A read error is reported and thrown on, so no
	    	    // partial text is returned.
	    	    while ((string = reader.readLine()) != null) {
	    	        outputBuilder.append(string).append('\n');
	    	    }
    		} catch (Exception ex) {
    			FlurryAgent.onError("ResponseStream", ex.toString(), "PrihodiHelper");
    			throw ex;
    		}
    	}

    	return outputBuilder.toString();
    }
    
    /**
	 * Method to write POST field data to the OutputStream.
	 * 
	 * @param dataStream the stream to write POST data to.
	 * @param fieldName name of the parameter
	 * @param fieldValue value of the parameter
	 */
	private static void writeFormField(DataOutputStream dataStream,
			String fieldName, String fieldValue) {
		try {
			dataStream.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF);
			dataStream
					.writeBytes("Content-Disposition: form-data; name=\"" + fieldName
							+ "\"" + CRLF);
			dataStream.writeBytes(CRLF);
			dataStream.write(fieldValue.getBytes(ENCODING));
			dataStream.writeBytes(CRLF);
		} catch (Exception ex) {
			FlurryAgent.onError("POST data", ex.toString(), "PrihodiHelper");
		}
	}
	
	/**
	 * Returns one entry per stop: name, id, first row index and last row index. The last index
	 * stays "" until a later "pos" or "cas" row closes that stop.
	 */
	public static ArrayList<String[]> kolikoPostaj(String[][] casi) {
		ArrayList<String[]> najdenePostaje = new ArrayList<String[]>();
		int j=0;
		String[] postaja;
		String tmp="";
		for (int i=0; i<casi.length; i++) {
			if (casi[i][2] == null) {
				continue;
			}
			if (casi[i][2].equals("pos")) {
				//postaja
				if ( casi[i][0] == null || casi[i][1] == null || casi[i][1].equals(tmp)) {
					continue;
				}
				if (najdenePostaje.size() != 0) {
					// j-1 is always the last index of najdenePostaje.
					najdenePostaje.get(j-1)[3] = String.valueOf(i-1);
				}
				//ime postaje, id postaje, zacetni indeks te postaje, last index te postaje
				postaja = new String[]{casi[i][0], casi[i][1], String.valueOf(i), ""};
				najdenePostaje.add(postaja);
				tmp = casi[i][1];
				j++;
			}
			else if (casi[i][2].equals("cas")) {
				if (najdenePostaje.size() != 0) {
					najdenePostaje.get(j-1)[3] = String.valueOf(i-1);
				}				
			}
			else if (casi[i][2].equals("n")) {
			}
		}
		return najdenePostaje;
	}
}
