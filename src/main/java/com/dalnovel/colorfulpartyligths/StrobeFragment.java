/*
 * Runs a screen and camera-torch strobe: a background thread loops, briefly lighting the torch and
 * painting the shared view white, then turning both off and sleeping for a period set by the seek
 * bar. Three floating buttons start or stop the loop, show or hide the seek bar, and switch screen
 * flashing on or off. Each button defers its action until an interstitial ad closes when one is
 * shown. The loop reads the frequency and alternating fields and static flags on MainActivity. The
 * strobe starts as soon as the activity is created and is stopped in onDestroy.
 */
package com.dalnovel.colorfulpartyligths;

import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.dalnovel.ledstrobo.R;
import com.google.android.gms.ads.AdListener;

public class StrobeFragment extends Fragment {

	FloatingActionButton powerButton;
	FloatingActionButton screenButton;
	FloatingActionButton seekBarButton;
	TextView frequencyText;
	int screenWidth;
	int screenHeight;
	/**
	 * Holds seek bar progress, not hertz: the shown rate and the loop's period both use frequency
	 * + 1, so the default 4 means 5 Hz and progress 0 never divides by zero.
	 */
	int frequency = 4;
	/**
	 * Starts false even though onActivityCreated already starts the thread; the power handlers
	 * pass its current value to toggleStrobe and then flip it, so the first click stops the strobe
	 * and sets it true.
	 */
	Boolean running = false;
	/**
	 * Static, so it holds the view set by the most recent onActivityCreated; the strobe thread
	 * paints this view.
	 */
	private static View flashView = null;
	StrobeRunnable strobeTask;
	Thread strobeThread;
	/**
	 * Read by the strobe thread each cycle; when false the screen is left alone and only the torch
	 * flashes.
	 */
	boolean alternating = true;
	int blackColor = Color.BLACK;
	int whiteColor = Color.WHITE;
	public void disableMainFlag(){
		MainActivity.modeActive = false;
	}


	private void setStrobeColor(final int color){
		// The strobe thread is not the UI thread, so the color change is posted to the UI thread
		// and runs there in order.
		getActivity().runOnUiThread(new Runnable() {
	        public void run() {
	        	flashView.setBackgroundColor(color);
	        }
	    });
	}

	
	boolean seekBarVisible = false;
	/**
	 * Starting always builds a new runnable and thread; stopping only sets the flag, so the old
	 * thread finishes its current sleep before exiting, and a stop with no thread does nothing.
	 */
	private void toggleStrobe(boolean on) {
		if(on){    
			strobeTask = new StrobeRunnable();
			strobeThread = new Thread(strobeTask);
			strobeThread.start(); 
		}else if(!on && strobeThread != null) {
			strobeTask.stopRequested = true;
			strobeThread = null;    
		}
	}

	private class StrobeRunnable implements Runnable {

		boolean stopRequested = false;

		/**
		 * Period in milliseconds by integer division, e.g. 5 Hz gives 200 and 3 Hz gives 333.
		 */
		int delayFor(int frequency) {
			return 1000 / frequency;
		}

		@Override
		public void run() {
			// Any throwable, such as an interrupt or a failed call, ends the loop with nothing
			// reported.
			try {
				// One cycle lights the torch and screen, pauses 10 ms, turns both off, then waits
				// the period, so a 5 Hz setting takes about 210 ms per flash.
				while (!stopRequested ) {
					if (MainActivity.flashEnabled) {
						MainActivity.cameraFlash.turnOnTorch();					
					}
					if(alternating){
						setStrobeColor(whiteColor);
					}
					Thread.sleep(10);
					if (MainActivity.flashEnabled) {
						MainActivity.cameraFlash.turnOffTorch();
					}
					if(alternating){
						setStrobeColor(blackColor);
					}
					Thread.sleep(delayFor(frequency + 1));
				}
			} catch (Throwable t) {

			}
		}
	}

	public void applyBackground(View view){
		// The gradient radius is the shorter screen side in pixels; a side of 10 pixels or less,
		// including the unset 0, falls back to the flat color.
		int mindim = Math.min(screenWidth, screenHeight);
		if(mindim <= 10){
			view.setBackgroundColor(Color.parseColor("#232365"));	
		}else{
			GradientDrawable gradient = new GradientDrawable(Orientation.TL_BR, new int[] {Color.parseColor("#232365"),Color.BLACK }); 
			gradient.setGradientType(GradientDrawable.RADIAL_GRADIENT);
			gradient.setGradientRadius(mindim);
			gradient.setGradientCenter(0.5f, 0.5f);
			view.setBackgroundDrawable(gradient);		
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Every lookup here goes through getView(), so the layout must already be inflated by
		// onCreateView.
		flashView = getView().findViewById(R.id.my_view);
		frequencyText = getView().findViewById(R.id.textView_velocity);
		frequencyText.setText("Frecuency: " + (frequency + 1) + " Hz");
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;			
		final SeekBar seekBar = getView().findViewById(R.id.seekBar);
		ImageView img = getView().findViewById(R.id.imageView);
		img.setImageResource(R.drawable.strobe);
		// Tapping the strobe area hides the seek bar and keeps seekBarVisible in step with it.
		flashView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				seekBar.setVisibility(View.INVISIBLE);
				seekBarVisible = false;
			}
		});
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Written on the UI thread and read by the strobe thread before its next wait, so
				// a change applies from the following period.
				frequency = progress;
				frequencyText.setText("Frecuency: " + (frequency + 1) + " Hz");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}	    	
		});

		powerButton = getView().findViewById(R.id.fab1);

		powerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When an interstitial is shown, the toggle runs only after it closes, and closing
				// also starts loading the next ad and records the time; otherwise the else branch
				// does the same toggle at once.
				if(MainActivity.showInterstitialIfReady()){
					MainActivity.interstitialAd.setAdListener(new AdListener(){
						@Override
				        public void onAdClosed(){
							MainActivity.loadInterstitial();
							MainActivity.lastAdTime = System.currentTimeMillis();
					        // Passes the old value first: true starts a new thread and false stops
					        // the current one; the screen-on flag, icon, status indicator and
					        // MainActivity.strobeStopped then follow the new state.
					        toggleStrobe(running);
							if(running){
						        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
								powerButton.setImageResource(R.drawable.stop);
								running = false;
								MainActivity.statusIndicator.setVisibility(View.INVISIBLE);
								MainActivity.strobeStopped = true;
							}else{
						        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
								powerButton.setImageResource(R.drawable.play);
								running = true;
								 MainActivity.statusIndicator.setVisibility(View.VISIBLE);
								MainActivity.strobeStopped = false;
							}
							// Restores the gradient, since stopping may leave the view on the last
							// flashed color.
							applyBackground(flashView);
				        }
					});
				}else{
					toggleStrobe(running);
					if(running){
				        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						powerButton.setImageResource(R.drawable.stop);
						running = false;
						MainActivity.statusIndicator.setVisibility(View.INVISIBLE);
						MainActivity.strobeStopped = true;
					}else{
				        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						powerButton.setImageResource(R.drawable.play);
						running = true;
						 MainActivity.statusIndicator.setVisibility(View.VISIBLE);
						MainActivity.strobeStopped = false;
					}
					applyBackground(flashView);
				}
			}
		});


		seekBarButton = getView().findViewById(R.id.fab2);
		seekBarButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same ad gating as the power button; the seek bar visibility flips either at once
				// or when the ad closes.
				if(MainActivity.showInterstitialIfReady()){
					MainActivity.interstitialAd.setAdListener(new AdListener(){
						@Override
				        public void onAdClosed(){
							MainActivity.loadInterstitial();
							MainActivity.lastAdTime = System.currentTimeMillis();
							if(!seekBarVisible){
								seekBar.setVisibility(View.VISIBLE);
								seekBarVisible = true;
							}else{
								seekBar.setVisibility(View.INVISIBLE);
								seekBarVisible = false;
							}

				        }
					});
				}else{
					if(!seekBarVisible){
						seekBar.setVisibility(View.VISIBLE);
						seekBarVisible = true;
					}else{
						seekBar.setVisibility(View.INVISIBLE);
						seekBarVisible = false;
					}


				}
			}
		});

		screenButton = getView().findViewById(R.id.fab3);
		screenButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(MainActivity.showInterstitialIfReady()){
					MainActivity.interstitialAd.setAdListener(new AdListener(){
						@Override
				        public void onAdClosed(){
							MainActivity.loadInterstitial();
							MainActivity.lastAdTime = System.currentTimeMillis();
							// Turning screen flashing off repaints the gradient over whatever
							// color the loop left; turning it on needs no repaint because the next
							// cycle paints the view.
							if(alternating){
								alternating = false;
								screenButton.setImageResource(R.drawable.screen);
								applyBackground(flashView);
							}else{
								screenButton.setImageResource(R.drawable.screen2);
								alternating = true;
							}
				        }
					});
				}else{
					if(alternating){
						alternating = false;
						screenButton.setImageResource(R.drawable.screen);
						applyBackground(flashView);
					}else{
						screenButton.setImageResource(R.drawable.screen2);
						alternating = true;
					}

				}

			}
		});


		applyBackground(flashView);
		// The strobe starts on creation with the stop icon and the screen kept on, while running
		// stays false.
		toggleStrobe(true);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		powerButton.setImageResource(R.drawable.stop);
		seekBar.getProgressDrawable().setColorFilter(Color.WHITE,Mode.SRC_IN);
		// SeekBar.getThumb() exists only from Jelly Bean on, so older devices keep the default
		// thumb color.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			seekBar.getThumb().setColorFilter(Color.WHITE,Mode.SRC_IN);
		}				
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_mode, container, false);
    }

	@Override
	public void onDestroy() {
		// Stops the strobe and clears the activity's mode flag when this fragment goes away.
		toggleStrobe(false);
		disableMainFlag();
		super.onDestroy();
	}	

}
