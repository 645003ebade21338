package com.dalredor.trola;

import static com.dalredor.trola.StartTest.idleUntil;
import static com.dalredor.trola.StartTest.nextStarted;
import static com.dalredor.trola.StartTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalredor.trola.stub.ArrivalsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VozniRedListTest {

	@Test
	public void linesFromTheApiListTheFavouritesThatOpenTheTimetable() throws Exception {
		ArrivalsServer server = ArrivalsServer.startForApp();
		try {
			startApp();
			VozniRedList timetables = Robolectric.buildActivity(VozniRedList.class).setup().get();
			idleUntil(() -> timetables.lw.getAdapter() != null, 5000);
			assertEquals(2, timetables.lw.getAdapter().getCount());
			assertEquals("Bavarski dvor", ((Postaje) timetables.lw.getAdapter().getItem(1)).ime);
			timetables.lw.performItemClick(null, 1, 1);
			assertEquals(VozniRed.class.getName(), nextStarted(1000).getComponent().getClassName());
		} finally {
			server.stop();
		}
	}

	@Test
	public void failedApiCallGivesABadConnectionToast() throws Exception {
		startApp();
		System.setProperty(Api.URL_PROPERTY, "http://127.0.0.1:1");
		try {
			VozniRedList timetables = Robolectric.buildActivity(VozniRedList.class).setup().get();
			String badConnection = timetables.getString(R.string.bad_connection);
			idleUntil(() -> badConnection.equals(ShadowToast.getTextOfLatestToast()), 5000);
			assertNull(timetables.lw.getAdapter());
		} finally {
			System.clearProperty(Api.URL_PROPERTY);
		}
	}
}
