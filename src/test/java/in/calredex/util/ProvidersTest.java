/*
 * Runs each banner and interstitial provider on its own through Monetization and checks that its
 * network's ad appears in the right place and fires the callbacks. select registers three shared
 * counters as callbacks and waits for a new provider_selected line. It compares against the count
 * taken before, so earlier selections in the same test cannot end the wait. Banner checks look for
 * a TextView reading the network name plus " ad" inside the caller's layout. Interstitial checks
 * read the latest AlertDialog's title and click its positive button.
 */
package in.calredex.util;

import static bg.braravo.horoscope.Start.count;
import static bg.braravo.horoscope.Start.find;
import static bg.braravo.horoscope.Start.idle;
import static bg.braravo.horoscope.Start.idleUntil;
import static bg.braravo.horoscope.Start.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAdSize;
import com.startapp.android.publish.StartAppAd;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 10 and 11: each banner and interstitial provider loads and shows its network's ad. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);
	/**
	 * Shared by every provider in a test; each assertion resets the counter with getAndSet(0), so
	 * the next provider starts from zero.
	 */
	private final AtomicInteger shown = new AtomicInteger(), monetized = new AtomicInteger(),
			left = new AtomicInteger();

	private Monetization select(MonetizationProvider provider) {
		Monetization monetization = new Monetization(activity, "providers");
		monetization.setOnShown(shown::incrementAndGet);
		monetization.setOnMonetized(monetized::incrementAndGet);
		monetization.setOnLeaveModal(left::incrementAndGet);
		monetization.add(provider);
		// The count before initialize is the baseline, because provider_selected lines from
		// earlier providers stay in the log.
		long selections = count("GoogleAnalytics", "action=provider_selected");
		monetization.initialize();
		// The callbacks are handed to the provider just after it is set, then the selection is logged.
		idleUntil(() -> count("GoogleAnalytics", "action=provider_selected") > selections);
		return monetization;
	}

	private void assertBannerShows(String network, FrameLayout adLayout, MonetizationProvider provider,
			boolean clickable) {
		select(provider).show();
		idle();

		assertEquals(View.VISIBLE, adLayout.getVisibility());
		View banner = find(adLayout,
				view -> view instanceof TextView && ((TextView) view).getText().toString().equals(network + " ad"));
		// isShown is also false while any ancestor is not visible, so this fails if the layout was
		// left GONE.
		assertTrue(network, banner != null && banner.isShown());
		assertEquals(1, shown.getAndSet(0));
		// StartApp's banner is passed false, so its click is not checked.
		if (clickable) {
			banner.performClick();
			assertEquals(network, 1, monetized.getAndSet(0));
		}
	}

	/**
	 * A new content view for each banner, so no earlier banner can match. The layout starts GONE
	 * to prove the provider makes it visible.
	 */
	private FrameLayout hiddenLayout() {
		LinearLayout root = new LinearLayout(activity);
		activity.setContentView(root);
		FrameLayout adLayout = new FrameLayout(activity);
		adLayout.setVisibility(View.GONE);
		root.addView(adLayout);
		return adLayout;
	}

	@Test
	public void bannersLoadIntoTheCallersLayoutAndShowThere() {
		FrameLayout layout = hiddenLayout();
		assertBannerShows("AppBrain", layout, new AppBrainBannerMonetizationProvider(activity, layout, 1f, 0f, 0f),
				true);
		layout = hiddenLayout();
		assertBannerShows("Flurry", layout, new FlurryBannerMonetizationProvider(activity, "key", "space",
				FlurryAdSize.BANNER, layout, 1f, 0f, 0f), true);
		layout = hiddenLayout();
		assertBannerShows("Inneractive", layout,
				new InneractiveBannerMonetizationProvider(activity, "app", layout, 1f, 0f, 0f), true);
		layout = hiddenLayout();
		assertBannerShows("StartApp", layout, new StartAppBannerMonetizationProvider(activity, "app", layout, 1f, 0f, 0f),
				false);
	}

	private void assertInterstitialShows(String network, MonetizationProvider provider) {
		select(provider).show();
		idle();

		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(network, shadowOf(ad).getTitle().toString());
		assertEquals(1, shown.getAndSet(0));
		ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, monetized.getAndSet(0));
		assertEquals(1, left.getAndSet(0));
	}

	@Test
	public void interstitialsAreSelectedShownClickedAndClosed() {
		assertInterstitialShows("Inneractive",
				new InneractiveInterstitialMonetizationProvider(activity, "app", 1f, 0f, 0f));
		assertInterstitialShows("StartApp", new StartAppInterstitialMonetizationProvider(activity, "app",
				StartAppAd.AdMode.FULLPAGE, 1f, 0f, 0f));
		// The explicit FULLPAGE mode must reach loadAd; the constructor without a mode logs "mode
		// null" instead.
		assertTrue(logged("StartApp", "loadAd, mode FULLPAGE"));
		assertInterstitialShows("StartApp", new StartAppInterstitialMonetizationProvider(activity, "app", 1f, 0f, 0f));
		assertTrue(logged("StartApp", "loadAd, mode null"));
		assertInterstitialShows("StartApp", new StartAppExitMonetizationProvider(activity, "app", 1f, 0f, 0f));
	}
}
