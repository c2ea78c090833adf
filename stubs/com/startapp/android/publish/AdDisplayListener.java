package com.startapp.android.publish;

/** Stand-in for StartApp's display listener (an ad service, not rebuilt). */
public interface AdDisplayListener {

	void adDisplayed(Ad ad);

	void adClicked(Ad ad);

	void adHidden(Ad ad);
}
