/*
 * Loads and shows a StartApp interstitial, optionally in a chosen AdMode, and maps its callbacks
 * onto the base class's events. initialize creates and loads the ad on the UI thread, then blocks
 * while it polls for the load result that onReceiveAd or onFailedToReceiveAd records. show needs
 * the ad object created by initialize. A display fires the shown and become-modal handlers, a
 * click the monetized handler, and hiding the leave-modal handler.
 */
package in.calredex.util;

import android.app.Activity;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

public class StartAppInterstitialMonetizationProvider extends MonetizationProvider
	implements AdEventListener, AdDisplayListener
{
	private StartAppAd ad;
	/**
	 * Stays null when the shorter constructor is used, in which case initialize loads with
	 * StartApp's default mode.
	 */
	private StartAppAd.AdMode adMode;
	/**
	 * Null means no load callback yet; volatile makes the listener's write visible to the polling
	 * loop.
	 */
	private volatile Boolean adProcessedWithSuccess;

	//
	// Constructor
	//
	public StartAppInterstitialMonetizationProvider(Activity ctx, String appID,
		StartAppAd.AdMode adMode, float eCPM, float outOfSightFactor,
		float outOfMindFactor)
	{
		super(ctx, appID, eCPM, outOfSightFactor, outOfMindFactor);

		this.adMode = adMode;
	}

	public StartAppInterstitialMonetizationProvider(Activity ctx, String appID,
		float eCPM, float outOfSightFactor, float outOfMindFactor)
	{
		super(ctx, appID, eCPM, outOfSightFactor, outOfMindFactor);
	}

	//
	// Getters and setters
	//
	@Override
	public String getProviderName()
	{
		return "StartappInterstitial";
	}

	//
	// Load and display methods
	//
	@Override
	public boolean initialize()
	{
		ctx.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ad = new StartAppAd(ctx);

				// With no mode chosen, the single-argument load is used.
				if (adMode != null)
					ad.loadAd(adMode, StartAppInterstitialMonetizationProvider.this);
				else
					ad.loadAd(StartAppInterstitialMonetizationProvider.this);
			}
		});

		// Checks once a second for at most 20 seconds on the calling thread; an interrupt does not
		// end the wait.
		for (int i = 0; i < 20; i++)
		{
			if (adProcessedWithSuccess != null)
				break;

			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
			}
		}

		// No callback within the wait is reported as failure.
		return adProcessedWithSuccess == null ? false : adProcessedWithSuccess.booleanValue();
	}

	@Override
	public void show()
	{
		ctx.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ad.showAd(StartAppInterstitialMonetizationProvider.this);
			}
		});
	}

	//
	// Overrides
	//
	@Override
	public void onDestroy()
	{
		ctx.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});
	}

	@Override
	public void enableTestAds(boolean on)
	{
	}

	//
	// StartApp listener methods
	//
	@Override
	public void adClicked(Ad ad)
	{
		// A click is treated as monetization and logs the success percentage.
		getOnMonetized().run();
	}

	@Override
	public void adDisplayed(Ad ad)
	{
		getOnShown().run();

		// onBecomeModal is returned unwrapped and may be null.
		if (getOnBecomeModal() != null)
			getOnBecomeModal().run();
	}

	@Override
	public void adHidden(Ad ad)
	{
		// Forwards to the caller's runnable only if the ad was shown first.
		getOnLeaveModal().run();
	}

	@Override
	public void onFailedToReceiveAd(Ad ad)
	{
		adProcessedWithSuccess = false;
	}

	@Override
	public void onReceiveAd(Ad ad)
	{
		adProcessedWithSuccess = true;
	}
}
