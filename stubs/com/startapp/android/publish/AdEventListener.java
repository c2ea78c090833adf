package com.startapp.android.publish;

/** Stand-in for StartApp's load listener (an ad service, not rebuilt). */
public interface AdEventListener {

	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad);
}
