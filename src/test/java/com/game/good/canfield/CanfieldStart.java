/*
 * Helpers that the other tests share to run Canfield under Robolectric. launch builds the activity
 * and polls waitFor until the panel is set up, has finished its pending redraw and the first
 * foundation holds a card. start returns the activity from that controller. waitFor and idle sleep
 * in real time, which lets the panel's own thread run, and then drain the main looper so that
 * posted UI work is applied between checks. surface and titleBar read back what a player would
 * see.
 */
package com.game.good.canfield;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;

/*
 * Starts Canfield under Robolectric on a portrait phone screen, waits for the deal,
 * writes what the game surface shows to target/canfield.png and prints the title bar.
 * Run with: mvn -q test -Dtest=CanfieldStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = ShadowCanvasSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanfieldStart {

	public static Canfield start() {
		return launch().get();
	}

	// Starts Canfield and waits until the panel thread has dealt or restored a game
	public static ActivityController<Canfield> launch() {
		ActivityController<Canfield> controller = Robolectric.buildActivity(Canfield.class).setup();
		Canfield activity = controller.get();
		// The deal puts a card on foundation 0, so a non-empty first foundation shows that a
		// layout exists. A false initDrawViewFlg shows that the redraw it asked for has been done.
		waitFor(() -> activity.main.vPanel.initFlg && !activity.main.vPanel.initDrawViewFlg
				&& activity.main.engine.getCardLayout().getFoundation()[0].size() > 0);
		return controller;
	}

	public static void waitFor(java.util.function.BooleanSupplier condition) {
		// After 20 seconds of wall time the test fails with an AssertionError instead of hanging.
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			idle(10);
		}
		// The extra 100 ms idle after the condition holds lets drawing that follows the change
		// finish before callers read pixels.
		idle(100);
	}

	public static void idle(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
		// Runs the tasks posted to the main looper in the meantime, such as those from the panel
		// thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Bitmap surface(Canfield activity) {
		Main main = activity.main;
		ShadowCanvasSurfaceView shadow = Shadow.extract(main);
		// The copy is made while holding the holder's monitor, so code that draws under the same
		// monitor cannot change it part way through. The copy is cropped to the canvas size.
		synchronized (main.getHolder()) {
			return Bitmap.createBitmap(shadow.getBitmap(), 0, 0, main.getCanvasWidth(), main.getCanvasHeight());
		}
	}

	public static String titleBar(Canfield activity, int id) {
		return String.valueOf(((TextView)activity.findViewById(id)).getText());
	}

	@Test
	public void run() throws Exception {
		Canfield activity = start();
		File file = new File("target/canfield.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			surface(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Canfield is running; the game surface is in " + file.getPath());
		System.out.println("Title bar: [" + titleBar(activity, R.id.left_text) + "] ["
				+ titleBar(activity, R.id.center_text) + "] [" + titleBar(activity, R.id.right_text) + "]");
	}
}
