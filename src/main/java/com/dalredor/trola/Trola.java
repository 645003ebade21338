/*
 * Hosts the main screen as four tabs, each running a separate activity named by class: favourites,
 * nearby stations, lines, and detours and news. The tabs are added in that order, so index 0
 * passed to setDefaultTab is the favourites tab. Each TabSpec takes a tag, an intent for its
 * activity, and a label with an icon.
 */
package com.dalredor.trola;

import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TabHost;

public class Trola extends TabActivity {
	private static final String TAG = "Trola";
	 protected boolean active = true;
     protected int splashTime = 1000;
     final Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        TabHost tabHost = getTabHost();
          drawTabs(tabHost);
    }
    
    protected void drawTabs(TabHost tabs){
    	TabHost.TabSpec tab;

        tab = tabs.newTabSpec("Priljubljene");
		// The component names are plain strings, so renaming or moving these activity classes or
		// the package breaks the tabs without any compile error.
		ComponentName priljubljeneActivity = new ComponentName("com.dalredor.trola",
				"com.dalredor.trola.Priljubljene");
		// The tab's content is the activity launched by this intent; the tag set in newTabSpec
		// identifies the tab, and the indicator gives the label shown.
		tab.setContent(new Intent().setComponent(priljubljeneActivity));
		tab.setIndicator("Priljubljene", getResources().getDrawable(
				R.drawable.ic_tab_home));
		tabs.addTab(tab);
		
		tab = tabs.newTabSpec("Bliznje");
		ComponentName bliznjeActivity = new ComponentName("com.dalredor.trola",
				"com.dalredor.trola.Bliznje");
		tab.setContent(new Intent().setComponent(bliznjeActivity));
		tab.setIndicator("Bližnje", getResources().getDrawable(
				R.drawable.ic_tab_mylocation));
		tabs.addTab(tab);
		
		tab = tabs.newTabSpec("Linije");
		ComponentName linijeActivity = new ComponentName("com.dalredor.trola",
				"com.dalredor.trola.LinijeList");
		tab.setContent(new Intent().setComponent(linijeActivity));
		tab.setIndicator("Linije", getResources().getDrawable(
				R.drawable.ic_tab_postaje));
		tabs.addTab(tab);
		
		tab = tabs.newTabSpec("Novice");
		ComponentName noviceActivity = new ComponentName("com.dalredor.trola",
				"com.dalredor.trola.Novice");
		tab.setContent(new Intent().setComponent(noviceActivity));
		tab.setIndicator("Obvozi in Novice", getResources().getDrawable(
				R.drawable.ic_tab_info_details));
		tabs.addTab(tab);
		

		// Selects the first tab added, favourites.
		setDefaultTab(0);
		tabs.setVisibility(View.VISIBLE);
    }
}
