package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;

/**
 * Stand-in for the full-screen ad service. It caches and shows no ad.
 */
public class AdBuddiz {

	public static void setPublisherKey(String publisherKey) {
	}

	public static void cacheAds(Activity activity) {
	}

	public static void showAd(Activity activity) {
	}
}
