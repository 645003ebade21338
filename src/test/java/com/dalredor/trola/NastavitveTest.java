/*
 * Saves settings through the Nastavitve screen, then checks that a second instance reads them back
 * and that the favourites tab and the arrivals screen follow them. Turning cb off hides the search
 * box, turning cbRelative off switches arrivals to clock times, and spinner position 3 sets the
 * shake threshold. The main looper is idled so that anything posted while the settings changed has
 * run before the next screen is built.
 */
package com.dalredor.trola;

import static com.dalredor.trola.StartTest.nextStarted;
import static com.dalredor.trola.StartTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalredor.trola.stub.ArrivalsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NastavitveTest {

	@Test
	public void savedSettingsHideTheSearchBoxAndChangeArrivals() throws Exception {
		ArrivalsServer server = ArrivalsServer.startForApp();
		try {
			startApp();
			Nastavitve settings = Robolectric.buildActivity(Nastavitve.class).setup().get();
			// Both checkboxes start out checked in a fresh install.
			assertTrue(settings.cb.isChecked() && settings.cbRelative.isChecked());
			settings.cb.setChecked(false);
			settings.cbRelative.setChecked(false);
			settings.spinnerAcc.setSelection(3); // "Izključi"
			ShadowLooper.idleMainLooper();

			Nastavitve again = Robolectric.buildActivity(Nastavitve.class).setup().get();
			assertFalse(again.cb.isChecked() || again.cbRelative.isChecked());
			assertEquals(3, again.spinnerAcc.getSelectedItemPosition());

			Priljubljene tab = Robolectric.buildActivity(Priljubljene.class).setup().get();
			// With cb off, the search field is GONE rather than invisible, so it also takes no
			// space in the layout.
			assertEquals(View.GONE, tab.findViewById(R.id.insertpostaja).getVisibility());
			((ListView) tab.findViewById(R.id.list)).performItemClick(null, 0, 0);
			Prihodi prihodi = Robolectric.buildActivity(Prihodi.class, nextStarted(5000)).setup().get();
			// Spinner position 3 gives a shake threshold of 1000, which is compared with a delta
			// of 0.
			assertEquals(1000, prihodi.shakeTreshold, 0);
			// With relative times off, the times start with a clock time such as 9:05 or 14:30.
			assertTrue(((TextView) prihodi.findViewById(4)).getText().toString().matches("\\d{1,2}:\\d\\d.*"));
		} finally {
			server.stop();
		}
	}
}
