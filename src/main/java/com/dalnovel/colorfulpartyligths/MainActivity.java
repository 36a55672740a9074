/*
 * Builds the main screen, creates the camera torch helper and the interstitial ad, then places the
 * strobe fragment in the container. Its state lives in public static fields, so it outlives any
 * one activity instance, and the fragment and the tests read and set it directly. The surface
 * callbacks pass the preview holder and its later changes on to cameraFlash, and onDestroy
 * releases the camera.
 */
package com.dalnovel.colorfulpartyligths;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dalnovel.colorfulpartyligths.flash.CameraFlash;
import com.dalnovel.ledstrobo.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The start: shows the strobe screen under the Flash switch and holds what StrobeFragment shares
 * with it, the camera torch, the interstitial ad and the status indicator.
 */
public class MainActivity extends AppCompatActivity implements SurfaceHolder.Callback {

	/** Shortest time between two interstitial ads, in ms. */
	static final long AD_INTERVAL = 60000;
	public static boolean modeActive = false;
	public static boolean flashEnabled = false;
	public static boolean strobeStopped = false;
	/**
	 * The start value 0 makes the first ad due at once, because currentTimeMillis() minus 0 is far
	 * above AD_INTERVAL.
	 */
	public static long lastAdTime = 0;
	public static CameraFlash cameraFlash;
	public static InterstitialAd interstitialAd;
	public static View statusIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		statusIndicator = findViewById(R.id.statusIndicator);
		cameraFlash = new CameraFlash(findViewById(R.id.surfaceView), this);
		// The Flash switch turns on only while the camera reports a flash.
		((Switch) findViewById(R.id.flashSwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Calling setChecked inside the listener fires it again only when the state
				// changes; that second pass gets isChecked false, sets flashEnabled false and
				// changes nothing more, so it cannot loop.
				flashEnabled = isChecked && cameraFlash.hasFlash(MainActivity.this);
				button.setChecked(flashEnabled);
			}
		});
		interstitialAd = new InterstitialAd(this);
		loadInterstitial();
		// commit() runs the transaction later on the main looper, so the fragment starts after
		// onCreate returns, when every static field here, modeActive included, is already set.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, new StrobeFragment()).commit();
		modeActive = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cameraFlash is static, so the camera must be released here or it stays held after the
		// activity is gone.
		cameraFlash.releaseCamera();
	}

	public static void loadInterstitial() {
		// Must run again after each show, because a shown ad no longer reports isLoaded().
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/** Shows the ad and answers true when one is loaded and AD_INTERVAL has passed since the last. */
	public static boolean showInterstitialIfReady() {
		// This check does not set lastAdTime; the caller must do that. Example: with lastAdTime
		// 10000 and the clock at 65000, 55000 is under 60000, so nothing shows and false is
		// returned.
		if (interstitialAd.isLoaded() && System.currentTimeMillis() - lastAdTime >= AD_INTERVAL) {
			interstitialAd.show();
			return true;
		}
		return false;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		cameraFlash.setPreviewHolder(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		cameraFlash.onSurfaceChanged();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		cameraFlash.onSurfaceDestroyed();
	}
}
