/*
 * Shows an AppBrain interstitial as a backup source. Nothing is loaded ahead, so initialize
 * reports success at once, and show asks AppBrain to display the interstitial on the UI thread.
 */
package in.calredex.util;

import android.app.Activity;

import com.appbrain.AppBrain;

public class AppBrainInterstitialMonetizationProvider extends MonetizationProvider {
	
	public AppBrainInterstitialMonetizationProvider(Activity ctx, float eCPM, float outOfSightFactor, float outOfMindFactor) {
		super(ctx, "", eCPM, outOfSightFactor, outOfMindFactor);
		
	}

	@Override
	public String getProviderName() {
		return "AppBrainInterstitial";
	}
	
	@Override
	public boolean isBackupProvider() {
		return true;
	}
	
	@Override
	public boolean initialize() {
		return true;
	}

	@Override
	public void show() {
		ctx.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Shown and modal callbacks fire only when AppBrain reports it displayed an
				// interstitial; onBecomeModal may be null.
				if(AppBrain.getAds().showInterstitial(ctx)) {
					getOnShown().run();
					if (getOnBecomeModal() != null) {
						getOnBecomeModal().run();
					}
				}
			}
		});

	}
}
