/*
 * Base activity that ties analytics tracking to the start and stop lifecycle and owns an exit
 * interstitial built from three ad providers. Subclasses should set the birthday and gender
 * through the setters before calling initializeInterstitial, because those values are passed to
 * the Monetization object only at that point. showInterstitial and onDestroy both use the
 * interstitial created there, so initializeInterstitial must run first. analyticsEvent sends one
 * event through the shared tracker.
 */
package bg.braravo.horoscope;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.startapp.android.publish.StartAppAd;

import in.calredex.util.AppBrainInterstitialMonetizationProvider;
import in.calredex.util.FlurryInterstitialMonetizationProvider;
import in.calredex.util.Monetization;
import in.calredex.util.StartAppExitMonetizationProvider;

import java.util.Date;

public class MonetizationAnalyticsActivity extends FragmentActivity {

	/**
	 * Targeting values read only by initializeInterstitial; they stay null unless the setters are
	 * called.
	 */
	protected Date demographicsBirthday;
	protected Boolean demographicsMale;
	private Monetization interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StartAppAd.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID");
	}

	@Override
	protected void onStart() {
		super.onStart();

		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		interstitial.exit();
		super.onDestroy();
	}

	protected void analyticsEvent(String category, String action, String label, Long value) {
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent(category, action, label, value).build());
	}

	protected void initializeInterstitial() {
		interstitial = new Monetization(this, "exit");
		interstitial.setTargetingBirhDate(demographicsBirthday);
		interstitial.setTargetingMale(demographicsMale);
		interstitial.add(new AppBrainInterstitialMonetizationProvider(this, 1f, 0f, 1f));
		interstitial.add(new StartAppExitMonetizationProvider(this, "YOUR_STARTAPP_APP_ID", 1f, 0f, 1f));
		interstitial.add(new FlurryInterstitialMonetizationProvider(this, "YOUR_FLURRY_API_KEY",
				"NumerologyInterstitial", 1f, 0f, 1f));
		// Once built with its providers, the Monetization object is what showInterstitial displays
		// and onDestroy exits.
		interstitial.initializeMaybe(12, 5);
	}

	protected void showInterstitial() {
		interstitial.show();
	}

	protected void setMonetizationGenderMale(boolean male) {
		demographicsMale = male;
	}

	protected void setMonetizationBirthday(Date bDay) {
		demographicsBirthday = bDay;
	}

}
