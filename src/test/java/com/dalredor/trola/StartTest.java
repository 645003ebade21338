package com.dalredor.trola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Waits for an activity that the app started from a worker thread. */
	static Intent nextStarted(long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(20);
		}
		return null;
	}

	/** Idles the main looper until the condition holds, for results that a worker thread posts. */
	static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** Starts the app as the launcher does and returns the intent that opens Trola. */
	static Intent startApp() throws InterruptedException {
		Robolectric.buildActivity(Splash.class).setup();
		return nextStarted(5000);
	}

	@Test
	public void splashBuildsDatabaseAndOpensTrolaWithDefaultFavourites() throws Exception {
		Intent intent = startApp();
		assertNotNull(intent);
		assertEquals(Trola.class.getName(), intent.getComponent().getClassName());

		Trola trola = Robolectric.buildActivity(Trola.class, intent).setup().get();
		TabHost tabs = trola.getTabHost();
		assertEquals("Priljubljene", tabs.getCurrentTabTag());
		assertNotNull(shadowOf(tabs).getSpecByTag("Novice"));
		// Robolectric's TabHost keeps the specs but starts no tab activity: start the shown one.
		Intent tabIntent = shadowOf(shadowOf(tabs).getSpecByTag("Priljubljene")).getContentAsIntent();
		Priljubljene tab = Robolectric.buildActivity(Priljubljene.class, tabIntent).setup().get();
		ListView list = (ListView) tab.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Konzorcij", ((Postaje) list.getAdapter().getItem(0)).ime);
		assertEquals("205", ((Postaje) list.getAdapter().getItem(1)).stevilka);
	}
}
