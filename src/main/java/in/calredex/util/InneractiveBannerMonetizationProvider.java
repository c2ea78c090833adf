/*
 * Puts an Inneractive banner inside a caller-supplied FrameLayout, as one MonetizationProvider.
 * initialize() posts four steps to the UI thread: view creation, gender and age targeting,
 * attaching the view to the layout, and the load request. It then blocks its own thread, checking
 * once a second, until a load callback fills adProcessedWithSuccess or 15 checks pass. The SDK
 * listener methods below set that field and pass clicks, expansion and collapse on to the
 * runnables held by the base class. show() only makes the layout visible, because the view was
 * already added during initialize().
 */
package in.calredex.util;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.inneractive.api.ads.sdk.InneractiveAdView;

public class InneractiveBannerMonetizationProvider extends MonetizationProvider
        implements InneractiveAdView.InneractiveBannerAdListener {

    /**
     * Decides whether a default banner counts as a successful load; it must be set through
     * enableTestAds before initialize().
     */
    private boolean testMode;
    private String appID;
    private FrameLayout adLayout;
    InneractiveAdView iaView;
    /**
     * Stays null until a load callback reports. It is volatile so that the polling loop in
     * initialize() sees a write made by a callback.
     */
    private volatile Boolean adProcessedWithSuccess;

    public InneractiveBannerMonetizationProvider(Activity ctx, String appID, FrameLayout adLayout,
            float eCPM, float outOfSightFactor, float outOfMindFactor) {
        super(ctx, appID, eCPM, outOfSightFactor, outOfMindFactor);

        this.appID = appID;
        this.adLayout = adLayout;
    }

    @Override
    public String getProviderName() {
        return "InneractiveBanner";
    }

    @Override
    public boolean initialize() {

        ctx.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                iaView = new InneractiveAdView(ctx, appID, InneractiveAdView.AdType.Banner);
                if (getTargetingMale() != null) {
                    iaView.setGender(getTargetingMale() ? InneractiveAdView.Gender.MALE
                            : InneractiveAdView.Gender.FEMALE);
                }
                if (getTargetingAge() != null) {
                    iaView.setAge(getTargetingAge());
                }
                // The listener is registered before loadAd() so that the load result is sure to
                // reach adProcessedWithSuccess.
                iaView.setBannerAdListener(InneractiveBannerMonetizationProvider.this);
                adLayout.addView(iaView);
                iaView.loadAd();
            }
        });

        // Wait up to 15 seconds for the ad listener to report a result
        int sleeps = 0;
        // At most 15 one-second sleeps, so a load that never reports holds the caller for about 15
        // seconds; any non-null result ends the wait early.
        while (sleeps < 15 && adProcessedWithSuccess == null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            sleeps++;
        }

        // A timeout leaves the field null, and null is reported as failure.
        return adProcessedWithSuccess != null ? adProcessedWithSuccess : false;
    }

    @Override
    public void show() {
        ctx.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                adLayout.setVisibility(View.VISIBLE);
            }
        });

        // onShown runs on the calling thread right after the visibility change is posted, without
        // waiting for that change to take effect.
        getOnShown().run();
    }

    @Override
    public void enableTestAds(boolean on) {
        this.testMode = on;
    }

    @Override
    public void onDestroy() {
        ctx.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (iaView != null) {
                    iaView.destroy();
                }
            }
        });

        super.onDestroy();
    }

    @Override
    public void inneractiveBannerClicked(InneractiveAdView view) {
        getOnMonetized().run();
    }

    @Override
    public void inneractiveBannerFailed(InneractiveAdView view, InneractiveAdView.InneractiveErrorCode errorCode) {
        adProcessedWithSuccess = false;
    }

    @Override
    public void inneractiveBannerLoaded(InneractiveAdView view) {
        adProcessedWithSuccess = true;
    }

    @Override
    public void inneractiveDefaultBannerLoaded(InneractiveAdView view) {
        // A default banner is accepted only when test ads are enabled; otherwise initialize()
        // returns false.
        adProcessedWithSuccess = testMode;
    }

    @Override
    public void inneractiveAdWillOpenExternalApp(InneractiveAdView view) {

    }

    @Override
    public void inneractiveBannerExpanded(InneractiveAdView view) {
        // Expansion is forwarded as onBecomeModal, and only if one was set.
        if (getOnBecomeModal() != null) {
            getOnBecomeModal().run();
        }
    }

    @Override
    public void inneractiveBannerCollapsed(InneractiveAdView view) {
        getOnLeaveModal().run();
    }

    @Override
    public void inneractiveBannerResized(InneractiveAdView view) {
    }

    @Override
    public void inneractiveInternalBrowserDismissed(InneractiveAdView view) {
    }
}
