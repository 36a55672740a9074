// Stand-in for the ads SDK's AdListener, with only the member that this app calls.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
