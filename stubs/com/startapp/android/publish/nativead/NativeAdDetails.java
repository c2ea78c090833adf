package com.startapp.android.publish.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

/** Stand-in for one StartApp native ad (an ad service, not rebuilt); see StartAppNativeAd.ads. */
public class NativeAdDetails {

	private final String title;
	private final String description;
	private final Bitmap imageBitmap;

	public NativeAdDetails(String title, String description, Bitmap imageBitmap) {
		this.title = title;
		this.description = description;
		this.imageBitmap = imageBitmap;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	/**
	 * Only logs here; StartApp's sendImpression and sendClick report the event to StartApp.
	 */
	public void sendImpression(Context ctx) {
		Log.i("StartApp", "native impression " + title);
	}

	public void sendClick(Context ctx) {
		Log.i("StartApp", "native click " + title);
	}
}
