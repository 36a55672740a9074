/*
 * Drives MainActivity under Robolectric with its real layout and the ad classes under stubs.
 * start() resets the static fields the activity keeps, then builds the activity and picks up the
 * StrobeFragment it placed. Strobe checks sample my_view's background every few ms and idle the
 * main looper between samples so that posted UI work runs; a run counts as strobing when both
 * white and black appear. The @After hook interrupts and joins the strobe thread so that no loop
 * from one test paints into the next.
 */
package com.dalnovel.colorfulpartyligths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnovel.colorfulpartyligths.flash.CameraFlash;
import com.dalnovel.ledstrobo.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Runs what the app does from its start, MainActivity, by clicking its real views. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	ActivityController<MainActivity> controller;
	MainActivity activity;
	StrobeFragment fragment;

	/** Starts the app with no ad due unless adDue is true. */
	void start(boolean adDue) {
		// Static fields keep their values from test to test, so each start resets them. A time of
		// now puts the next ad AD_INTERVAL away, and 0 makes the first click show one.
		MainActivity.lastAdTime = adDue ? 0 : System.currentTimeMillis();
		MainActivity.flashEnabled = false;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// setup() drives the activity to resumed, which runs the pending fragment transaction, so
		// the fragment can be found at once.
		fragment = (StrobeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@After
	public void stopStrobe() throws InterruptedException {
		// fragment stays null when a test never called start.
		if (fragment != null && fragment.strobeThread != null) {
			fragment.strobeThread.interrupt();
			fragment.strobeThread.join();
		}
	}

	View view(int id) {
		return activity.findViewById(id);
	}

	int icon(int id) {
		// The shadow records which drawable resource the icon was made from, so icons are compared
		// by resource id.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	boolean keepsScreenOn() {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	/** Lets the strobe run for ms and collects what it paints on my_view (0 for the gradient). */
	Set<Integer> colours(long ms) throws InterruptedException {
		Set<Integer> seen = new HashSet<Integer>();
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			Thread.sleep(3);
			shadowOf(Looper.getMainLooper()).idle();
			Drawable background = view(R.id.my_view).getBackground();
			// 0 cannot be mistaken for black, since Color.BLACK is 0xFF000000.
			seen.add(background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0);
		}
		return seen;
	}

	boolean strobes() throws InterruptedException {
		// At the default 5 Hz a cycle takes 200 ms, so 600 ms covers about three cycles.
		return colours(600).containsAll(Arrays.asList(Color.WHITE, Color.BLACK));
	}

	@Test
	public void startStrobesAtOnceAndKeepsTheScreenOn() throws Exception {
		start(false);
		assertTrue(MainActivity.modeActive);
		assertEquals("Frecuency: 5 Hz", ((TextView) view(R.id.textView_velocity)).getText().toString());
		assertEquals(R.drawable.strobe, icon(R.id.imageView));
		assertEquals(R.drawable.stop, icon(R.id.fab1));
		assertTrue(keepsScreenOn());
		assertTrue(strobes());
	}

	@Test
	public void powerStopsTheStrobeAndStartsANewOne() throws Exception {
		start(false);
		Thread first = fragment.strobeThread;
		view(R.id.fab1).performClick();
		// Stopping puts the gradient back at once, before the thread has even ended.
		assertTrue(view(R.id.my_view).getBackground() instanceof GradientDrawable);
		// The thread is given up to a second to leave its loop after the stop.
		first.join(1000);
		assertFalse(first.isAlive());
		assertEquals(R.drawable.play, icon(R.id.fab1));
		assertEquals(View.VISIBLE, MainActivity.statusIndicator.getVisibility());
		assertFalse(MainActivity.strobeStopped);
		assertTrue(keepsScreenOn());

		view(R.id.fab1).performClick();
		// Resuming starts a new thread rather than reusing the stopped one.
		assertNotSame(first, fragment.strobeThread);
		assertEquals(R.drawable.stop, icon(R.id.fab1));
		assertEquals(View.INVISIBLE, MainActivity.statusIndicator.getVisibility());
		assertTrue(MainActivity.strobeStopped);
		assertFalse(keepsScreenOn());
		assertTrue(strobes());
	}

	@Test
	public void seekBarSetsTheFrequencyAndTheLoopFollowsIt() throws Exception {
		start(false);
		((SeekBar) view(R.id.seekBar)).setProgress(0);
		assertEquals("Frecuency: 1 Hz", ((TextView) view(R.id.textView_velocity)).getText().toString());
		// The cycle under way ends within 210 ms; the next one stays black for 1000 ms.
		colours(400);
		assertEquals(new HashSet<Integer>(Arrays.asList(Color.BLACK)), colours(500));
	}

	@Test
	public void seekBarButtonShowsAndHidesTheSeekBarAndATapHidesIt() {
		start(false);
		View seekBar = view(R.id.seekBar);
		assertEquals(View.INVISIBLE, seekBar.getVisibility());
		view(R.id.fab2).performClick();
		assertEquals(View.VISIBLE, seekBar.getVisibility());
		view(R.id.fab2).performClick();
		assertEquals(View.INVISIBLE, seekBar.getVisibility());
		view(R.id.fab2).performClick();
		// A tap on the strobe area hides the seek bar after the button has shown it.
		view(R.id.my_view).performClick();
		assertEquals(View.INVISIBLE, seekBar.getVisibility());
	}

	@Test
	public void screenButtonStopsAndResumesTheScreenFlashing() throws Exception {
		start(false);
		// Lets the work posted at start run before fab3 is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		view(R.id.fab3).performClick();
		assertEquals(R.drawable.screen, icon(R.id.fab3));
		// With screen flashing off, only the gradient (recorded as 0) is seen.
		assertEquals(new HashSet<Integer>(Arrays.asList(0)), colours(500));
		view(R.id.fab3).performClick();
		assertEquals(R.drawable.screen2, icon(R.id.fab3));
		assertTrue(strobes());
	}

	@Test
	public void backgroundFallsBackToTheSolidColourOnATinyScreen() {
		start(false);
		View view = view(R.id.my_view);
		fragment.applyBackground(view);
		assertTrue(view.getBackground() instanceof GradientDrawable);
		// A height of 10 is small enough to make applyBackground use the solid colour instead of
		// the gradient.
		fragment.screenHeight = 10;
		fragment.applyBackground(view);
		assertEquals(Color.parseColor("#232365"), ((ColorDrawable) view.getBackground()).getColor());
	}

	@Test
	public void leavingTheStrobeScreenStopsTheStrobeAndClearsModeActive() throws Exception {
		start(false);
		// With the screen flashing off, nothing else ends the loop once the screen is gone.
		view(R.id.fab3).performClick();
		Thread strobe = fragment.strobeThread;
		// Runs the activity through its full teardown, so the fragment's own teardown runs as
		// well.
		controller.pause().stop().destroy();
		assertFalse(MainActivity.modeActive);
		strobe.join(1000);
		assertFalse(strobe.isAlive());
	}

	@Test
	public void flashSwitchMakesThePulsesWorkTheCameraTorch() throws Exception {
		start(false);
		colours(300);
		// CameraFlash.camera is a shadowed camera; the preview starts only once the flash is on
		// and pulses run.
		assertFalse(shadowOf(CameraFlash.camera).isPreviewing());
		view(R.id.flashSwitch).performClick();
		assertTrue(MainActivity.flashEnabled);
		colours(300);
		assertTrue(shadowOf(CameraFlash.camera).isPreviewing());
	}

	@Test
	public void flashSwitchStaysOffWithoutAFlash() {
		start(false);
		// The test relies on dropping flash-mode from the camera parameters to make hasFlash
		// report no flash.
		CameraFlash.camera.getParameters().remove("flash-mode");
		CompoundButton flashSwitch = (CompoundButton) view(R.id.flashSwitch);
		flashSwitch.performClick();
		assertFalse(flashSwitch.isChecked());
		assertFalse(MainActivity.flashEnabled);
	}

	@Test
	public void dueAdDelaysTheClickUntilItCloses() {
		start(true);
		view(R.id.fab2).performClick();
		// The ad is due, so the click's action waits; the ad's close is posted to the main looper,
		// and idling it runs the action.
		assertEquals(View.INVISIBLE, view(R.id.seekBar).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, view(R.id.seekBar).getVisibility());
		// The ad was shown just now, so lastAdTime was set within the last second.
		assertTrue(System.currentTimeMillis() - MainActivity.lastAdTime < 1000);
		// A new ad is loaded after the close, ready for the next interval.
		assertTrue(MainActivity.interstitialAd.isLoaded());
		// The next ad is not due yet, so the next click acts at once.
		view(R.id.fab2).performClick();
		assertEquals(View.INVISIBLE, view(R.id.seekBar).getVisibility());
	}
}
