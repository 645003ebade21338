/*
 * Tests of the arrivals screen Prihodi and of its shortcut form PrihodiLite; each test starts by
 * tapping the first favourite. Before each test the ArrivalsServer is started for the app, an
 * accelerometer is added to Robolectric's sensor manager so that Prihodi has a sensor for shakes,
 * and Trola is set up from startApp's intent. After each test the server is stopped. Refresh
 * checks first blank the station name and then idle until the name is written back, which shows
 * that a new answer has arrived.
 */
package com.dalredor.trola;

import static com.dalredor.trola.PriljubljeneTest.latestAlert;
import static com.dalredor.trola.StartTest.idleUntil;
import static com.dalredor.trola.StartTest.nextStarted;
import static com.dalredor.trola.StartTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalredor.trola.stub.ArrivalsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrihodiTest {
	private ArrivalsServer server;
	private Sensor accelerometer;

	@Before
	public void startApplication() throws Exception {
		server = ArrivalsServer.startForApp();
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(accelerometer);
		Robolectric.buildActivity(Trola.class, startApp()).setup();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Taps the first favourite, Konzorcij 201, and opens the arrivals screen that it starts. */
	private Prihodi openFirstFavourite() throws InterruptedException {
		Priljubljene tab = Robolectric.buildActivity(Priljubljene.class).setup().get();
		((ListView) tab.findViewById(R.id.list)).performItemClick(null, 0, 0);
		// nextStarted gives the intent that the tap started, so the Prihodi built from it gets the
		// same extras a real launch would.
		return Robolectric.buildActivity(Prihodi.class, nextStarted(5000)).setup().get();
	}

	/**
	 * Some views are looked up by plain numeric ids rather than R.id constants, so this takes a
	 * raw int.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void arrivalsShowTheStationsLinesInRelativeOrAbsoluteTimes() throws Exception {
		Prihodi relative = openFirstFavourite();
		assertEquals("Konzorcij", text(relative, R.id.imepostaje));
		assertEquals("201", text(relative, R.id.st_postaje));
		// In the first line block, view 2 holds the line number, view 3 the line's name and view 4
		// its times.
		assertEquals("1", text(relative, 2));
		assertEquals("Mestni log", text(relative, 3));
		// Relative mode lists three times in minutes, and the third carries a leading star in both
		// modes.
		assertTrue(text(relative, 4).matches("\\d+min, \\d+min, \\*\\d+min"));
		assertTrue(text(relative, R.id.prihodi).startsWith(relative.getString(R.string.relativni_prihodi)));

		// Setting relative to 0 is stored in the preferences, so the next Prihodi opened shows
		// clock times and the absolute heading.
		SharedPrefsUtils.setNastavitevRelative(relative, 0);
		Prihodi absolute = openFirstFavourite();
		assertTrue(text(absolute, 4).matches("\\d{1,2}:\\d\\d, \\d{1,2}:\\d\\d, \\*\\d{1,2}:\\d\\d"));
		assertTrue(text(absolute, R.id.prihodi).contains(absolute.getString(R.string.absolutni_prihodi)));
	}

	@Test
	public void refreshButtonAndShakeFetchAgainAndBackCloses() throws Exception {
		final Prihodi prihodi = openFirstFavourite();
		final TextView name = (TextView) prihodi.findViewById(R.id.imepostaje);
		ViewGroup blocks = (ViewGroup) prihodi.findViewById(R.id.RLayoutPrihodiInner3);
		int lines = blocks.getChildCount();
		name.setText("");
		prihodi.findViewById(R.id.osvezi).performClick();
		idleUntil(() -> name.getText().toString().equals("Konzorcij"), 5000);
		assertEquals(lines, blocks.getChildCount()); // the new times take the old ones' place

		// Exactly one listener shows that Prihodi registered once for the accelerometer.
		List<android.hardware.SensorEventListener> listeners = shadowOf(prihodi.mSensorManager).getListeners();
		assertEquals(1, listeners.size());
		// A reading of 30 on the x axis, with y and z at 0, is the shake that is handed straight
		// to the listener.
		android.hardware.SensorEvent shake = SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 30f, 0f, 0f }).build();
		// The URL property is pointed at port 1 on the local host so that the next request cannot
		// connect and the weak-connection alert appears; the saved value is put back after the
		// check.
		String url = System.getProperty(PrihodiHelper.URL_PROPERTY);
		System.setProperty(PrihodiHelper.URL_PROPERTY, "http://127.0.0.1:1/wap.aspx");
		listeners.get(0).onSensorChanged(shake);
		assertTrue(shadowOf(latestAlert()).getMessage().toString().contains("Slaba povezava"));
		System.setProperty(PrihodiHelper.URL_PROPERTY, url);
		name.setText(""); // a failed refresh does not stop the next shake
		listeners.get(0).onSensorChanged(shake);
		idleUntil(() -> name.getText().toString().equals("Konzorcij"), 5000);

		prihodi.findViewById(R.id.nazaj).performClick();
		// The back button finishes the screen instead of starting another one.
		assertTrue(prihodi.isFinishing());
	}

	@Test
	public void favouriteButtonRemovesAndAddsTheStation() throws Exception {
		// Odstrani removes station 201 from the favourites and turns the label into Dodaj; a
		// second press adds the station back and restores the label.
		Prihodi prihodi = openFirstFavourite();
		Button button = (Button) prihodi.findViewById(R.id.odstranipriljubljeno);
		assertEquals("Odstrani", button.getText().toString());
		button.performClick();
		assertEquals("Dodaj", button.getText().toString());
		assertFalse(SharedPrefsUtils.isPriljubljena(prihodi, "201"));
		button.performClick();
		assertEquals("Odstrani", button.getText().toString());
		assertTrue(SharedPrefsUtils.isPriljubljena(prihodi, "201"));
	}

	@Test
	public void shortcutOpensTheLightArrivalsScreenForThatStation() throws Exception {
		Prihodi prihodi = openFirstFavourite();
		prihodi.findViewById(R.id.bliznjica).performClick();
		assertEquals(prihodi.getString(R.string.bliznjica), ShadowToast.getTextOfLatestToast());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The shortcut request is the newest broadcast, and its EXTRA_SHORTCUT_INTENT is the
		// intent that a launcher would start.
		Intent install = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

		final PrihodiLite lite = Robolectric.buildActivity(PrihodiLite.class, shortcut).setup().get();
		final TextView name = (TextView) lite.findViewById(R.id.imepostaje);
		idleUntil(() -> name.getText().toString().equals("Konzorcij"), 5000);
		assertEquals("Mestni log", text(lite, 3));
		name.setText("");
		lite.findViewById(R.id.osvezi).performClick();
		idleUntil(() -> name.getText().toString().equals("Konzorcij"), 5000);

		lite.findViewById(R.id.nazaj).performClick();
		// Unlike Prihodi, the back button of PrihodiLite starts Trola.
		assertEquals(Trola.class.getName(), shadowOf(lite).getNextStartedActivity().getComponent().getClassName());
	}
}
