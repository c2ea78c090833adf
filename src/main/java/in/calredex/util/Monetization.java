/*
 * Callers register providers with add(), which also keeps a running eCPM total. initialize() ranks
 * and filters the providers, sorts them and appends at most one backup. A background thread then
 * calls each provider's blocking initialize() in turn. The first provider that succeeds becomes
 * selectedProvider and receives the stored callbacks; each provider that fails is destroyed.
 * show() either displays that provider at once or waits on another thread until the search ends.
 * initializeMaybe() throttles the whole search with skip counters persisted per id, and exit()
 * stops both loops through the volatile exiting flag.
 */
package in.calredex.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.appbrain.AppBrain;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Initializes and manages different monetization providers, trying them in order of their
 * ranking, which is based on the eCPM values given for the providers. Also records failures and
 * successes of the providers, which feed into the ranking.
 * 
 */
public class Monetization {

    /**
     * Every instance uses this one preferences file; its keys are prefixed with the id, so each id
     * keeps its own skip counters.
     */
    private static final String SHARED_PREFS_FILE = "monetization_prefs";

    /** You define the monetization ids. */
    private String id;

    private Activity ctx;
    private EasyTracker tracker;

    private ArrayList<MonetizationProvider> allProviders = new ArrayList<MonetizationProvider>();
    private ArrayList<MonetizationProvider> selectedProviders;
    /**
     * The sum of getECPM() over allProviders; it is passed to each provider's calculateRankings.
     */
    private float totalECPM = 0;
    private Runnable onFailedToInitialize;
    private Runnable onShown;
    private Runnable onBecomeModal;
    private Runnable onLeaveModal;
    private Runnable onMonetized;
    private Boolean targetingMale;
    private Date targetingBirhDate;

    /**
     * Written by the worker thread and read by show(), showIfLoaded() and exit() on other threads,
     * hence volatile.
     */
    private volatile MonetizationProvider selectedProvider = null;
    /**
     * Set when the worker runs out of providers or when initializeMaybe() skips; it tells show()
     * to stop waiting.
     */
    private volatile boolean noProvidersInitialized = false;
    private volatile boolean exiting = false;
    private boolean testAdsEnabled;

    public Monetization(Activity ctx, String id) {
        this.id = id;
        this.ctx = ctx;
        this.tracker = EasyTracker.getInstance(ctx);

        AppBrain.init(ctx);
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Runnable getOnFailedToInitialize() {
        return onFailedToInitialize;
    }

    public void setOnFailedToInitialize(Runnable onFailedToInitialize) {
        this.onFailedToInitialize = onFailedToInitialize;
    }

    public Runnable getOnShown() {
        return onShown;
    }

    public void setOnShown(Runnable onShown) {
        this.onShown = onShown;
    }

    public Runnable getOnBecomeModal() {
        return onBecomeModal;
    }

    public void setOnBecomeModal(Runnable onBecomeModal) {
        this.onBecomeModal = onBecomeModal;
    }

    public Runnable getOnLeaveModal() {
        return onLeaveModal;
    }

    public void setOnLeaveModal(Runnable onLeaveModal) {
        this.onLeaveModal = onLeaveModal;
    }

    public Runnable getOnMonetized() {
        return onMonetized;
    }

    public void setOnMonetized(Runnable onMonetized) {
        this.onMonetized = onMonetized;
    }

    public Boolean getTargetingMale() {
        return targetingMale;
    }

    public void setTargetingMale(Boolean targetingMale) {
        this.targetingMale = targetingMale;
    }

    public Date getTargetingBirhDate() {
        return targetingBirhDate;
    }

    public void setTargetingBirhDate(Date targetingBirhDate) {
        this.targetingBirhDate = targetingBirhDate;
    }

    /**
     * The id is copied into the provider now, so a later setId() does not reach providers that
     * were already added.
     */
    public void add(MonetizationProvider provider) {
        provider.setMonetizationID(id);
        allProviders.add(provider);
        totalECPM += provider.getECPM();
    }

    public MonetizationProvider getSelectedProvider() {
        return selectedProvider;
    }

    public void initialize() {
        selectedProviders = new ArrayList<MonetizationProvider>();

        MonetizationProvider backupProvider = null;

        for (MonetizationProvider provider : allProviders) {
            // Test mode is handed over here, so setTestAds() must be called before initialize() to
            // take effect.
            provider.enableTestAds(testAdsEnabled);

            provider.calculateRankings(totalECPM, allProviders.size());
            // Providers with zero eCPM are never tried. An out-of-sight provider is tried only as
            // the backup, and when several qualify, the last one in allProviders wins.
            if (provider.getECPM() != 0) {
                if (!provider.isOutOfSight()) {
                    selectedProviders.add(provider);
                } else if (provider.isBackupProvider()) {
                    backupProvider = provider;
                }
            }
        }

        // Order follows MonetizationProvider's natural ordering; the backup is appended after
        // sorting, so it is always tried last.
        Collections.sort(selectedProviders);

        if (backupProvider != null) {
            selectedProviders.add(backupProvider);
        }

        // The search runs off the calling thread because each provider's initialize() can block
        // for many seconds.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // A 1-based position in the tried order, logged as the event value; for example,
                // if the first two providers fail and the third succeeds, 3 is logged.
                int order = 1;
                for (MonetizationProvider provider : selectedProviders) {
                    // Checked only between providers, so a provider already waiting in
                    // initialize() finishes its wait first.
                    if (exiting) {
                        return;
                    }

                    provider.setTargetingBirhDate(targetingBirhDate);
                    provider.setTargetingMale(targetingMale);
                    if (provider.initialize()) {
                        selectedProvider = provider;
                        // Callbacks are copied only onto the winning provider, so setters called
                        // after this point do not reach it.
                        selectedProvider.setOnShown(onShown);
                        selectedProvider.setOnBecomeModal(onBecomeModal);
                        selectedProvider.setOnLeaveModal(onLeaveModal);
                        selectedProvider.setOnMonetized(onMonetized);
                        provider.registerSuccess();

                        logAnalytics("provider_selected", selectedProvider.getProviderName(),
                                (long)order);

                        return;
                    } else {
                        provider.registerFailure();
                        // A failed provider is destroyed so that its SDK view does not linger.
                        provider.onDestroy();
                    }

                    order++;
                }

                // Reached when every provider failed or none was selected; onFailedToInitialize
                // then runs on this worker thread.
                logAnalytics("no_provider_initialized", null, null);

                noProvidersInitialized = true;
                if (onFailedToInitialize != null) {
                    onFailedToInitialize.run();
                }
            }
        }).start();
    }

    /**
     * Initializes the provider only if the specified frequencies of skipping initialization are
     * met.
     * 
     * @param initialSkip Number of initial skips before showing ads
     * @param skipAfterEach Number of skips between each subsequent ad show. Zero means "show every
     *        time"
     */
    public void initializeMaybe(int initialSkip, int skipAfterEach) {
        if (shouldInitialize(initialSkip, skipAfterEach)) {
            initialize();
        } else {
            logAnalytics("skipping_initialization", null, null);
            noProvidersInitialized = true;
        }
    }

    /**
     * Counts calls persistently. Example with initialSkip 2 and skipAfterEach 1: calls 1 and 2
     * return false, call 3 returns true and ends the initial phase, call 4 returns false and call
     * 5 returns true. A skipAfterEach of 0 makes every call after the initial phase return true.
     */
    private boolean shouldInitialize(int initialSkip, int skipAfterEach) {
        String prefix = getId();
        SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);

        int skipped = prefs.getInt(prefix + "skipped", 0) + 1;

        boolean initialPhase = prefs.getBoolean(prefix + "initial", true);
        boolean should = false;
        if (initialPhase) {
            if (skipped > initialSkip) {
                should = true;

                initialPhase = false;
                skipped = 0;
            }
        } else {
            if (skipped > skipAfterEach) {
                should = true;

                skipped = 0;
            }
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(prefix + "skipped", skipped);
        editor.putBoolean(prefix + "initial", initialPhase);
        // commit() writes synchronously, so the updated counter is stored before the decision is
        // returned.
        editor.commit();

        return should;
    }

    public boolean isInitialized() {
        return selectedProvider != null;
    }

    /**
     * If a provider is already selected, it is shown at once. If the search is still running, a
     * thread checks once a second until a provider appears, the search fails or exit() is called.
     * If the search already failed or was skipped, nothing happens.
     */
    public void show() {
        if (isInitialized()) {
            selectedProvider.show();
        } else if (!noProvidersInitialized) {
            // Wait in the background until a provider is ready or all have failed
            new Thread(new Runnable() {

                @Override
                public void run() {
                    while (!noProvidersInitialized) {
                        if (isInitialized()) {
                            selectedProvider.show();
                            break;
                        }

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }

                        if (exiting) {
                            break;
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Unlike show(), this never waits for a search that is still in progress.
     */
    public void showIfLoaded() {
        if (isInitialized()) {
            selectedProvider.show();
        }
    }

    /**
     * Only the selected provider is destroyed here; failed providers were already destroyed by the
     * worker thread.
     */
    public void exit() {
        exiting = true;
        if (isInitialized()) {
            selectedProvider.onDestroy();
        }
    }

    public void setTestAds(boolean on) {
        this.testAdsEnabled = on;
    }

    /**
     * Events are grouped under the category "monetization_" plus the id; the label and value may
     * be null.
     */
    private void logAnalytics(String action, String label, Long value) {
        if (tracker != null) {
            tracker.send(MapBuilder.createEvent("monetization_" + getId(), action, label, value)
                    .build());
        }
    }
}
