package com.dalredor.trola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void newsLoadsItsPageAndReloadsItOnReturn() {
		ActivityController<Novice> controller = Robolectric.buildActivity(Novice.class).setup();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		WebView browser = (WebView) content.getChildAt(0);
		String news = shadowOf(browser).getLastLoadedUrl();
		assertTrue(news.startsWith("http"));
		browser.loadUrl("about:blank"); // the reader followed a link
		controller.pause().stop().restart().start().resume();
		assertEquals(news, shadowOf(browser).getLastLoadedUrl());
	}

	@Test
	public void schemeShowsTheNetworkImageFromTheAssets() throws Exception {
		Shema shema = Robolectric.buildActivity(Shema.class).setup().get();
		WebView view = shema.findViewById(R.id.shemapicweb);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(view).getLastLoadDataWithBaseURL();
		assertTrue(page.data.contains("file:///android_asset/shema.png"));
		shema.getAssets().open("shema.png").close();
		assertTrue(view.getSettings().getBuiltInZoomControls());
	}

	@Test
	public void optionsMenuOpensMapSchemeTimetablesAndSettings() {
		ShadowActivity news = shadowOf(Robolectric.buildActivity(Novice.class).setup().get());
		int[] items = {R.id.menukarta, R.id.menushema, R.id.menulinije, R.id.menunastavitve};
		Class<?>[] screens = {KartaPostaje.class, Shema.class, VozniRedList.class, Nastavitve.class};
		for (int i = 0; i < items.length; i++) {
			assertTrue(news.clickMenuItem(items[i]));
			assertEquals(screens[i].getName(), news.getNextStartedActivity().getComponent().getClassName());
		}
	}
}
