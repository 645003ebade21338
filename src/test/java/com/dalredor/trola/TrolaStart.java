package com.dalredor.trola;

import static com.dalredor.trola.StartTest.startApp;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalredor.trola.stub.ArrivalsServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README: launches Splash as the launcher does, follows into Trola and
 * its shown tab, prints what the screen shows and saves target/trola.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrolaStart {

	@Test
	public void start() throws Exception {
		ArrivalsServer server = ArrivalsServer.startForApp();
		try {
			Intent intent = startApp();
			Trola trola = Robolectric.buildActivity(Trola.class, intent).setup().visible().get();
			// Robolectric's TabHost starts no tab activity: start the shown one as the tab would.
			Intent tabIntent = shadowOf(shadowOf(trola.getTabHost())
					.getSpecByTag(trola.getTabHost().getCurrentTabTag())).getContentAsIntent();
			Activity tab = Robolectric.buildActivity(Priljubljene.class, tabIntent).setup().visible().get();
			System.out.println("=== Trola ===");
			print(trola.getWindow().getDecorView());
			for (String tag : new String[] {"Priljubljene", "Bliznje", "Linije", "Novice"}) {
				System.out.println("tab: " + shadowOf(shadowOf(trola.getTabHost()).getSpecByTag(tag)).getIndicatorLabel());
			}
			System.out.println("=== " + trola.getTabHost().getCurrentTabTag() + " ===");
			print(tab.getWindow().getDecorView());
			save(tab.getWindow().getDecorView(), new File("target/trola.png"));
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}

	private static void save(View view, File file) throws Exception {
		int width = 480;
		int height = 800;
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file.getAbsolutePath());
	}
}
