package com.appbrain;

/** Stand-in for AppBrain's banner listener (an ad service, not rebuilt). */
public interface BannerListener {

	void onAdRequestDone(boolean success);

	void onClick();
}
