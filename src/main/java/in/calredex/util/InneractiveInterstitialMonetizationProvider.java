/*
 * Loads an Inneractive interstitial as one MonetizationProvider and shows it full screen on
 * request. initialize() posts creation, gender and age targeting and the load request to the UI
 * thread. It then checks adProcessedWithSuccess once a second for up to 20 seconds, until a load
 * callback sets it. show() only posts showAd(). The SDK's shown callback then runs onShown and
 * onBecomeModal, and dismissal runs onLeaveModal, so these callbacks follow the ad's own
 * lifecycle.
 */
package in.calredex.util;

import android.app.Activity;

import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveInterstitialView;

public class InneractiveInterstitialMonetizationProvider extends MonetizationProvider
        implements InneractiveInterstitialView.InneractiveInterstitialAdListener {

    /**
     * Decides whether a default interstitial counts as a successful load; it is set through
     * enableTestAds before initialize().
     */
    private boolean testMode;
    private String appID;
    private InneractiveInterstitialView mInterstitial;
    /**
     * Stays null until a load callback reports. It is volatile so that the waiting thread in
     * initialize() sees the callback's write.
     */
    private volatile Boolean adProcessedWithSuccess;

    public InneractiveInterstitialMonetizationProvider(Activity ctx, String appID,
            float eCPM, float outOfSightFactor, float outOfMindFactor) {
        super(ctx, appID, eCPM, outOfSightFactor, outOfMindFactor);

        this.appID = appID;
    }

    @Override
    public String getProviderName() {
        return "InneractiveInterstitial";
    }

    @Override
    public boolean initialize() {

        ctx.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mInterstitial = new InneractiveInterstitialView(ctx, appID);
                if (getTargetingMale() != null) {
                    mInterstitial.setGender(getTargetingMale() ? InneractiveAdView.Gender.MALE
                            : InneractiveAdView.Gender.FEMALE);
                }
                if (getTargetingAge() != null) {
                    mInterstitial.setAge(getTargetingAge());
                }
                mInterstitial.setInterstitialAdListener(InneractiveInterstitialMonetizationProvider.this);

                mInterstitial.loadAd();
            }
        });

        // Wait up to 20 seconds for the ad listener to report a result
        int sleeps = 0;
        // At most 20 one-second sleeps; any non-null result ends the wait early, and a timeout
        // makes the return below false.
        while (sleeps < 20 && adProcessedWithSuccess == null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            sleeps++;
        }

        return adProcessedWithSuccess != null ? adProcessedWithSuccess : false;
    }

    @Override
    public void show() {
        ctx.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Needs the mInterstitial created by initialize(); Monetization calls show() only
                // on a provider whose initialize() returned true.
                mInterstitial.showAd();
            }
        });
    }

    @Override
    public void onDestroy() {
        ctx.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The check covers a provider that is destroyed before the posted creation step
                // has run.
                if (mInterstitial != null) {
                    mInterstitial.destroy();
                }
            }
        });
    }

    @Override
    public void enableTestAds(boolean on) {
        this.testMode = on;
    }

    @Override
    public void inneractiveInterstitialClicked(InneractiveInterstitialView view) {
        getOnMonetized().run();
    }

    @Override
    public void inneractiveInterstitialDismissed(InneractiveInterstitialView view) {
        getOnLeaveModal().run();
    }

    @Override
    public void inneractiveInterstitialFailed(InneractiveInterstitialView view,
            InneractiveAdView.InneractiveErrorCode errorCode) {
        adProcessedWithSuccess = false;
    }

    @Override
    public void inneractiveInterstitialLoaded(InneractiveInterstitialView view) {
        adProcessedWithSuccess = true;
    }

    @Override
    public void inneractiveDefaultInterstitialLoaded(InneractiveInterstitialView view) {
        // A default interstitial is accepted only in test mode.
        adProcessedWithSuccess = testMode;
    }

    @Override
    public void inneractiveAdWillOpenExternalApp(InneractiveAdView view) {

    }

    @Override
    public void inneractiveInternalBrowserDismissed(InneractiveAdView view) {

    }

    @Override
    public void inneractiveInterstitialShown(InneractiveInterstitialView view) {
        // onShown is tied to the SDK's shown event rather than to show(), so it fires only once
        // the ad is actually on screen.
        getOnShown().run();

        if (getOnBecomeModal() != null) {
            getOnBecomeModal().run();
        }
    }
}
