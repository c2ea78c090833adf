/*
 * Loads and shows a StartApp full-screen ad and turns its listener callbacks into the base class's
 * events. initialize posts the load to the UI thread, then waits for onReceiveAd or
 * onFailedToReceiveAd to set adProcessedWithSuccess. show uses the ad created in initialize, so it
 * must come after it. The display, click and hide callbacks drive the shown, become-modal,
 * monetized and leave-modal handlers.
 */
package in.calredex.util;

import android.app.Activity;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

public class StartAppExitMonetizationProvider extends MonetizationProvider
	implements AdEventListener, AdDisplayListener
{
	private StartAppAd ad;
	/**
	 * Null until a load callback arrives; volatile, so the thread waiting in initialize sees the
	 * listener's write.
	 */
	private volatile Boolean adProcessedWithSuccess;

	//
	// Constructor
	//
	public StartAppExitMonetizationProvider(Activity ctx, String appID, float eCPM,
		float outOfSightFactor, float outOfMindFactor)
	{
		super(ctx, appID, eCPM, outOfSightFactor, outOfMindFactor);
	}

	//
	// Getters and setters
	//
	@Override
	public String getProviderName()
	{
		return "StartappExit";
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
				ad.loadAd(StartAppExitMonetizationProvider.this);
			}
		});

		// Polls once a second for up to 20 seconds, blocking the calling thread; an interrupt is
		// ignored and polling goes on.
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

		// A timeout with no callback counts as a failed load.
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
				// Shown with this provider as its display listener, so the shown, clicked and
				// hidden callbacks below fire.
				ad.showAd(StartAppExitMonetizationProvider.this);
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
		// A click counts as monetization, which sets the out-of-mind skip turns.
		getOnMonetized().run();
	}

	@Override
	public void adDisplayed(Ad ad)
	{
		getOnShown().run();

		// The become-modal runnable is not wrapped, so it is checked for null here.
		if (getOnBecomeModal() != null)
			getOnBecomeModal().run();
	}

	@Override
	public void adHidden(Ad ad)
	{
		// The wrapper forwards only if adDisplayed already ran the shown handler.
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
