package com.startapp.android.publish.nativead;

/** Stand-in for StartApp's native ad request (an ad service, not rebuilt). */
public class NativeAdPreferences {

	public enum NativeAdBitmapSize {
		SIZE72X72
	}

	int adsNumber = 1;

	public NativeAdPreferences setAdsNumber(int adsNumber) {
		this.adsNumber = adsNumber;
		return this;
	}

	public NativeAdPreferences setAutoBitmapDownload(boolean auto) {
		return this;
	}

	public NativeAdPreferences setImageSize(NativeAdBitmapSize size) {
		return this;
	}
}
