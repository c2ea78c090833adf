/*
 * Shows a StartApp banner inside a given FrameLayout. initialize adds the banner view on the UI
 * thread and resizes the layout; show makes the layout visible and reports the show through the
 * base class's shown handler.
 */
package in.calredex.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.startapp.android.publish.banner.Banner;

public class StartAppBannerMonetizationProvider extends MonetizationProvider
{
	private FrameLayout adLayout;

	//
	// Constructor
	//
	public StartAppBannerMonetizationProvider(Activity ctx, String appID, FrameLayout adLayout, float eCPM,
		float outOfSightFactor, float outOfMindFactor)
	{
		super(ctx, appID, eCPM, outOfSightFactor, outOfMindFactor);

		this.adLayout = adLayout;
	}

	//
	// Getters and setters
	//
	@Override
	public String getProviderName()
	{
		return "StartappBanner";
	}

	//
	// Load and display methods
	//
	@Override
	public boolean initialize()
	{
		// Returns true at once, since the banner is created later on the UI thread and no load
		// result is awaited.
		ctx.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Banner adView = new Banner(ctx);
				int width = getScreenWidth();

				// Height is the width divided by 6.4, so 720 px wide gives 112 px.
				adLayout.setLayoutParams(new LinearLayout.LayoutParams(
					width, (int) (width / 6.4)));
				adLayout.addView(adView);
			}
		});

		return true;
	}

	@Override
	public void show()
	{
		ctx.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				adLayout.setVisibility(View.VISIBLE);
			}
		});

		// Runs on the calling thread right after posting, so the out-of-sight skip turns are set
		// before the layout is necessarily visible.
		getOnShown().run();
	}

	/**
	 * Private helper methods
	 */
	@SuppressWarnings("deprecation")
	private int getScreenWidth()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();

		ctx.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// The smaller side is the portrait width, whatever the current orientation.
		return Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
	}
}
