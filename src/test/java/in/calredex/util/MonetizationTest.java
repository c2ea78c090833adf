/*
 * Exercises Monetization's provider ranking, loading, callbacks and skip counters against the ad
 * SDK classes on the test classpath. Tests switch those classes through the static fields
 * InneractiveAdView.fill, StartAppAd.fill and RemoteSettings.values. Each test builds a
 * Monetization on a bare activity, adds providers and calls initialize. Selection finishes off the
 * main thread, so tests then wait with idleUntil for the analytics line that marks its end. The
 * counters live in the monetization_prefs shared preferences under keys made of the provider name,
 * its id if it has one, and the counter name, which tests preset or read back.
 */
package in.calredex.util;

import static bg.braravo.horoscope.Start.count;
import static bg.braravo.horoscope.Start.idle;
import static bg.braravo.horoscope.Start.idleUntil;
import static bg.braravo.horoscope.Start.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.appbrain.RemoteSettings;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.startapp.android.publish.StartAppAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Job 9: the rules by which Monetization ranks, tries, shows and skips its providers. */
@RunWith(RobolectricTestRunner.class)
public class MonetizationTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh activity.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final SharedPreferences prefs = activity.getSharedPreferences("monetization_prefs", Context.MODE_PRIVATE);

	@After
	public void resetStandIns() {
		InneractiveAdView.fill = true;
		StartAppAd.fill = true;
		RemoteSettings.values.clear();
	}

	/**
	 * Returns the position in the full log, which is used to check call order, or -1 when the
	 * message is absent.
	 */
	private static int logIndex(String tag, String message) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (int i = 0; i < logs.size(); i++) {
			if (logs.get(i).tag.equals(tag) && logs.get(i).msg.contains(message)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void providersAreTriedInRankingOrderWithTheBackupLastAndTheirResultsCounted() {
		// No successes rank StartApp below Inneractive; AppBrain sits out a turn, so it is only the backup.
		prefs.edit().putInt("StartappInterstitialstartappsuccess_count", 0)
				.putInt("StartappInterstitialstartappfailure_count", 1)
				.putInt("AppBrainInterstitialsight_skip", 1).commit();
		// Both networks fail to fill, so the chain falls through to AppBrain as the backup.
		InneractiveAdView.fill = false;
		StartAppAd.fill = false;
		Monetization monetization = new Monetization(activity, "test");
		monetization.add(new AppBrainInterstitialMonetizationProvider(activity, 1f, 0f, 0f));
		monetization.add(new StartAppInterstitialMonetizationProvider(activity, "startapp", 1f, 0f, 0f));
		monetization.add(new InneractiveInterstitialMonetizationProvider(activity, "inneractive", 1f, 0f, 0f));

		monetization.initialize();
		// The success is counted, then the selection logged, just after the provider is set.
		idleUntil(() -> logged("GoogleAnalytics", "action=provider_selected"));

		assertTrue(monetization.getSelectedProvider() instanceof AppBrainInterstitialMonetizationProvider);
		int inneractive = logIndex("Inneractive", "loadAd");
		// Inneractive loads before StartApp, which shows that the ranking decides the order, not
		// the order of add.
		assertTrue(inneractive >= 0 && inneractive < logIndex("StartApp", "loadAd"));
		assertTrue(logged("GoogleAnalytics", "action=provider_selected, label=AppBrainInterstitial, value=3"));
		// Each failed load adds one to that provider's failure_count: Inneractive goes from 0 to 1
		// and StartApp from 1 to 2.
		assertEquals(1, prefs.getInt("InneractiveInterstitialinneractivefailure_count", 0));
		assertEquals(2, prefs.getInt("StartappInterstitialstartappfailure_count", 0));
		assertEquals(4, prefs.getInt("AppBrainInterstitialsuccess_count", 0));
	}

	@Test
	public void theRemoteECPMOverridesTheGivenOneAnECPMOf0IsNeverTriedAndAllFailingIsReported() {
		// Remote values replace the constructor eCPM. Inneractive's 5 becomes 0, so it is never
		// loaded; StartApp's 0 becomes 2, so it is tried.
		RemoteSettings.values.put("InneractiveInterstitial", "0");
		RemoteSettings.values.put("StartappInterstitial", "2");
		StartAppAd.fill = false;
		Monetization monetization = new Monetization(activity, "test");
		AtomicBoolean failed = new AtomicBoolean();
		// The only provider that is tried fails to fill, so this callback is the signal the wait
		// below ends on.
		monetization.setOnFailedToInitialize(() -> failed.set(true));
		monetization.add(new InneractiveInterstitialMonetizationProvider(activity, "inneractive", 5f, 0f, 0f));
		monetization.add(new StartAppInterstitialMonetizationProvider(activity, "startapp", 0f, 0f, 0f));

		monetization.initialize();
		idleUntil(failed::get);

		assertFalse(logged("Inneractive", "loadAd"));
		assertTrue(logged("StartApp", "loadAd"));
		assertEquals(1, prefs.getInt("StartappInterstitialstartappfailure_count", 0));
		assertTrue(logged("GoogleAnalytics", "action=no_provider_initialized"));
	}

	@Test
	public void aShownAndClickedProviderRunsTheCallbacksAndSitsOutItsTurns() {
		Monetization monetization = new Monetization(activity, "test");
		AtomicInteger shown = new AtomicInteger(), modal = new AtomicInteger(), monetized = new AtomicInteger(),
				left = new AtomicInteger();
		monetization.setOnShown(shown::incrementAndGet);
		monetization.setOnBecomeModal(modal::incrementAndGet);
		monetization.setOnMonetized(monetized::incrementAndGet);
		monetization.setOnLeaveModal(left::incrementAndGet);
		// The last two factors, 1 and 1.5, multiplied by the two providers give the sight_skip of
		// 2 and the mind_skip of 3 asserted below.
		monetization.add(new StartAppInterstitialMonetizationProvider(activity, "startapp", 1f, 1f, 1.5f));
		// Never tried, but it counts among the providers that the skip turns scale with.
		monetization.add(new InneractiveInterstitialMonetizationProvider(activity, "inneractive", 0f, 0f, 0f));
		monetization.initialize();
		// The callbacks are handed to the provider just after it is set, then the selection is logged.
		idleUntil(() -> logged("GoogleAnalytics", "action=provider_selected"));

		// show opens the StartApp dialog and fires onShown and onBecomeModal once each.
		monetization.show();
		idle();
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("StartApp", shadowOf(ad).getTitle().toString());
		assertEquals(1, shown.get());
		assertEquals(1, modal.get());
		// Clicking the positive button counts as a click: it fires onMonetized and onLeaveModal
		// and sets both skip counters.
		ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, monetized.get());
		assertEquals(1, left.get());
		assertEquals(2, prefs.getInt("StartappInterstitialstartappsight_skip", 0));
		assertEquals(3, prefs.getInt("StartappInterstitialstartappmind_skip", 0));
		assertTrue(logged("GoogleAnalytics", "action=StartappInterstitialstartapp, label=monetized, value=100"));

		// A new instance reads the same preferences, so StartApp is now sitting out a turn. loadAd
		// stays at its single earlier call, and with no other provider initialisation fails.
		Monetization next = new Monetization(activity, "test");
		AtomicBoolean failed = new AtomicBoolean();
		next.setOnFailedToInitialize(() -> failed.set(true));
		next.add(new StartAppInterstitialMonetizationProvider(activity, "startapp", 1f, 1f, 1.5f));
		next.initialize();
		idleUntil(failed::get);
		assertEquals(1, count("StartApp", "loadAd"));
	}

	@Test
	public void initializeMaybeSkipsAsCountedAcrossInstances() {
		List<Boolean> initialized = new ArrayList<Boolean>();
		// Every call builds a new instance, so the pattern shows the counter is kept across
		// instances, not per object.
		for (int call = 1; call <= 5; call++) {
			long skipped = count("GoogleAnalytics", "skipping_initialization");
			Monetization monetization = new Monetization(activity, "maybe");
			monetization.add(new AppBrainInterstitialMonetizationProvider(activity, 1f, 0f, 0f));
			monetization.initializeMaybe(2, 1);
			// True when this call logged no new skipping_initialization line, meaning it went on
			// to initialise.
			initialized.add(count("GoogleAnalytics", "skipping_initialization") == skipped);
		}
		assertEquals(Arrays.asList(false, false, true, false, true), initialized);
		// No selection may outlive the test.
		idleUntil(() -> count("GoogleAnalytics", "action=provider_selected") == 2);
	}

	@Test
	public void targetingReachesInneractiveAsAnAgeAndAGender() {
		Calendar birth = Calendar.getInstance();
		birth.add(Calendar.YEAR, -30);
		// Adding a day puts the 30th birthday tomorrow, so a correct age calculation gives 29, not
		// 30.
		birth.add(Calendar.DAY_OF_MONTH, 1);
		Monetization monetization = new Monetization(activity, "test");
		monetization.setTargetingBirhDate(birth.getTime());
		monetization.setTargetingMale(false);
		monetization.add(new InneractiveInterstitialMonetizationProvider(activity, "inneractive", 1f, 0f, 0f));

		monetization.initialize();
		idleUntil(() -> logged("GoogleAnalytics", "action=provider_selected"));

		// The 30th birthday is tomorrow.
		assertTrue(logged("Inneractive", "setAge 29"));
		assertTrue(logged("Inneractive", "setGender FEMALE"));
	}

	private Monetization initializeInneractive() {
		// Starts selection without waiting for it, so callers can test calls made while selection
		// is still running.
		Monetization monetization = new Monetization(activity, "test");
		monetization.add(new InneractiveInterstitialMonetizationProvider(activity, "inneractive", 1f, 0f, 0f));
		monetization.initialize();
		return monetization;
	}

	@Test
	public void showWaitsForTheSelectionShowIfLoadedDoesNotAndExitDestroysTheSelected() throws Exception {
		Monetization monetization = initializeInneractive();

		// showIfLoaded is called before selection ends and must show nothing. show waits and shows
		// once, and the sleep gives any late second show time to appear, so the count stays at 1.
		monetization.showIfLoaded();
		monetization.show();
		idleUntil(() -> logged("Inneractive", "interstitial shown"));
		Thread.sleep(1500);
		idle();
		assertEquals(1, count("Inneractive", "interstitial shown"));

		// exit reaches the selected Inneractive interstitial and logs its destroy.
		monetization.exit();
		idle();
		assertTrue(logged("Inneractive", "interstitial destroy"));
	}

	@Test
	public void exitEndsTheWaitOfShow() throws Exception {
		Monetization monetization = initializeInneractive();
		monetization.show();
		idleUntil(() -> logged("Inneractive", "loadAd"));

		// exit during the wait in show must end that wait: once selection finishes, showAd is
		// never logged.
		monetization.exit();
		idleUntil(monetization::isInitialized);
		Thread.sleep(1500);
		idle();
		assertFalse(logged("Inneractive", "showAd"));
	}
}
