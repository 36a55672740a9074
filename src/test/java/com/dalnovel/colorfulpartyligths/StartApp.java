/*
 * Starts the app once with native graphics so that drawing gives real pixels, lets the strobe run,
 * prints the frequency label and writes the whole window as a PNG at full quality.
 */
package com.dalnovel.colorfulpartyligths;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalnovel.ledstrobo.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start command (mvn -q test -Dtest=StartApp): runs the app, prints its label, saves target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The sleep lets the strobe thread run, and the idle then applies what it posted to the
		// main looper.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(((TextView) activity.findViewById(R.id.textView_velocity)).getText());
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream fails if target does not exist; under Maven the build creates it before
		// the tests run.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
