// Stand-in for the Appodeal ad SDK, which no registry serves: it shows no ads. It keeps what it is
// given; an interstitial that was initialized and cached is ready, and showing it tells the
// registered callbacks. What a person does in an ad reaches the app through those callbacks.
package com.appodeal.ads;

import android.app.Activity;

public class Appodeal {
	public static final int INTERSTITIAL = 1;
	public static final int BANNER = 64;

	static String appKey;
	static int initialized;
	static boolean interstitialReady;
	static InterstitialCallbacks interstitialCallbacks;
	static int bannerViewId;

	public static void initialize(Activity activity, String key, int adTypes) {
		appKey = key;
		initialized |= adTypes;
	}

	public static void cache(Activity activity, int adTypes) {
		if ((adTypes & INTERSTITIAL) != 0 && (initialized & INTERSTITIAL) != 0) {
			interstitialReady = true;
		}
	}

	public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
		interstitialCallbacks = callbacks;
	}

	public static boolean show(Activity activity, int adTypes) {
		if (adTypes == INTERSTITIAL && interstitialReady) {
			if (interstitialCallbacks != null) {
				interstitialCallbacks.onInterstitialShown();
			}
			return true;
		}
		return false;
	}

	public static void setBannerViewId(int id) {
		bannerViewId = id;
	}
}
