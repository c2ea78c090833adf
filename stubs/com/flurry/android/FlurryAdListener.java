package com.flurry.android;

/** Stand-in for Flurry's ad listener (an ad service, not rebuilt). */
public interface FlurryAdListener {

	void spaceDidReceiveAd(String adSpace);

	void spaceDidFailToReceiveAd(String adSpace);

	boolean shouldDisplayAd(String adSpace, FlurryAdType adType);

	void onRendered(String adSpace);

	void onRenderFailed(String adSpace);

	void onAdOpened(String adSpace);

	void onAdClicked(String adSpace);

	void onAdClosed(String adSpace);

	void onApplicationExit(String adSpace);

	void onVideoCompleted(String adSpace);
}
