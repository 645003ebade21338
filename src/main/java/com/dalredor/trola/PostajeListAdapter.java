/*
 * SimpleAdapter over a list of Postaje stops: the superclass fills each row from the from/to
 * mapping, which reads values through Postaje.get. getView then sets the image in R.id.thirdLine
 * to the center icon when the stop's center flag is true and clears it otherwise. Every image
 * click goes to this adapter's onClick.
 */
package com.dalredor.trola;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PostajeListAdapter extends SimpleAdapter implements View.OnClickListener {
	List<Postaje> postaje;
	Context ctx;
	private int[] colors = new int[] { 0x30FFFFFF, 0x30808080 };
	private int[] bck = new int[] { R.drawable.list_background, R.drawable.header  };

	public PostajeListAdapter(Context context, ArrayList<Postaje> postaje,
			int resource, String[] from, int[] to) {
		
		super(context, postaje, resource, from, to);
		this.postaje = postaje;
		ctx = context;
	}
	
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass may return a reused row, so the image must be cleared in the else branch
        // or a recycled row would keep a previous stop's icon.
        View view = super.getView(position, convertView, parent);

        ImageView btn = (ImageView)view.findViewById(R.id.thirdLine);
        // The same listener is attached to every row's image, so onClick cannot tell which stop
        // was pressed.
        btn.setOnClickListener(this);
        Postaje p = postaje.get(position);
        if (p.getCenter()) {
        	btn.setImageResource(R.drawable.i_center);
        } else {
        	btn.setImageDrawable(null);
        }
        return view;
    }

	/**
	 * v is not read, so every click shows the same toast whatever row it came from.
	 */
	public void onClick(View v) {
		Toast.makeText(ctx , "Proti centru", Toast.LENGTH_LONG).show();
		Log.d("PIJA", "testiraml listenr");
		
	}
}
