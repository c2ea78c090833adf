/*
 * Launches Numeroscope under Robolectric and checks its native ad, Facebook share link, options
 * menu and back-press ads. It reads the results from views, from dialogs and from ShadowLog lines.
 * Native ads come from StartAppNativeAd's static ads list, which a test fills before launch. The
 * Start helpers do the idling, birthday picking and log matching. Each ad network's dialog is
 * recognised by its title.
 */
package bg.braravo.horoscope;

import static bg.braravo.horoscope.Start.idle;
import static bg.braravo.horoscope.Start.logged;
import static bg.braravo.horoscope.Start.idleUntil;
import static bg.braravo.horoscope.Start.pickBirthday;
import static bg.braravo.horoscope.Start.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs 5 to 8: the native ad, the Facebook share, the options menu and the exit ad. */
@RunWith(RobolectricTestRunner.class)
public class NumeroscopeAdsTest {

	@After
	public void clearNativeAds() {
		// The ads list is static, so without this the batch from one test would still be there
		// when the next test's activity loads its native ad.
		StartAppNativeAd.ads.clear();
	}

	/**
	 * Returns null when no AlertDialog has been shown, so a caller can compare titles without a
	 * null check.
	 */
	private static String latestDialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void aNativeAdFromTheBatchFillsTheViewAndCountsItsClick() {
		// The é is dropped; the text is cut at the last space that leaves room for "...".
		String description = "Caf\u00e9 " + "abcdefghi ".repeat(30);
		// Two ads go in before launch because the activity reads the batch while it is being set
		// up.
		StartAppNativeAd.ads.addAll(Arrays.asList(new NativeAdDetails("First", description, Start.bitmap()),
				new NativeAdDetails("Second", description, Start.bitmap())));
		Numeroscope activity = Robolectric.setupActivity(Numeroscope.class);
		idle();

		View adView = activity.findViewById(R.id.native_ad);
		String title = text(activity, R.id.native_title);
		assertEquals(View.VISIBLE, adView.getVisibility());
		// The test does not fix which of the two ads is used, so the title is only checked to be
		// one of them and is then used to match the log lines.
		assertTrue(Arrays.asList("First", "Second").contains(title));
		// The expected text is 256 characters: "Caf " (4), 24 words with their spaces (240), one
		// more word (9) and "..." (3).
		assertEquals("Caf " + "abcdefghi ".repeat(24) + "abcdefghi...", text(activity, R.id.native_text));
		assertEquals("TAP TO INSTALL", text(activity, R.id.native_action_callout));
		assertTrue(logged("StartApp", "native impression " + title));
		assertTrue(logged("GoogleAnalytics", "action=ad_displayed, label=" + title));

		// The click must be logged by both StartApp and analytics, under the same title as the
		// impression.
		adView.performClick();
		assertTrue(logged("StartApp", "native click " + title));
		assertTrue(logged("GoogleAnalytics", "action=ad_clicked, label=" + title));
	}

	@Test
	public void anEmptyNativeAdListIsAFailureAndLeavesTheViewGone() {
		// No ads are added here, so the list is empty and the activity must log failed_to_receive
		// and leave the ad view gone.
		Numeroscope activity = Robolectric.setupActivity(Numeroscope.class);
		idle();

		assertTrue(logged("GoogleAnalytics", "action=failed_to_receive"));
		assertEquals(View.GONE, activity.findViewById(R.id.native_ad).getVisibility());
	}

	@Test
	public void theShareLinkPresentsTheDaysTextInTheFacebookApp() {
		// Registers a com.facebook.katana package so the activity finds the app; the next test
		// shows that without it the link stays hidden.
		Start.installFacebookApp();
		Numeroscope activity = Robolectric.setupActivity(Numeroscope.class);
		TextView share = activity.findViewById(R.id.facebook_share);
		// Before any birthday is picked there is no text of the day to share, so the link starts
		// hidden.
		assertEquals(View.GONE, share.getVisibility());
		pickBirthday(activity, 1985, 6, 14);

		assertEquals(View.VISIBLE, share.getVisibility());
		assertEquals("SHARE ON FACEBOOK", share.getText().toString());
		share.performClick();

		assertEquals("Sharing...", share.getText().toString());
		// The click starts an activity in the Facebook package whose extras carry the same title
		// and text that the screen shows.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.facebook.katana", started.getPackage());
		assertEquals(text(activity, R.id.text), started.getStringExtra("description"));
		assertEquals(text(activity, R.id.fancy_text), started.getStringExtra("name"));
	}

	@Test
	public void withoutTheFacebookAppTheShareLinkStaysHidden() {
		Numeroscope activity = Robolectric.setupActivity(Numeroscope.class);
		pickBirthday(activity, 1985, 6, 14);

		assertEquals(View.GONE, activity.findViewById(R.id.facebook_share).getVisibility());
	}

	@Test
	public void theMenuItemOpensTheOfferWall() {
		Numeroscope activity = Robolectric.setupActivity(Numeroscope.class);
		RoboMenu menu = new RoboMenu(activity);
		// The menu is built directly on a RoboMenu so its single item can be clicked without an
		// action bar.
		activity.onCreateOptionsMenu(menu);

		assertEquals(1, menu.size());
		assertEquals(AppBrain.getAds().getOfferWallButtonLabel(activity), menu.getItem(0).getTitle().toString());
		((RoboMenuItem) menu.getItem(0)).click();
		idle();
		assertEquals("AppBrain offer wall", latestDialogTitle());
	}

	@Test
	public void backBeforeABirthdayShowsAppBrainsInterstitial() {
		Numeroscope activity = Robolectric.setupActivity(Numeroscope.class);
		// No birthday has been picked, so back goes to AppBrain's interstitial, which appears as a
		// dialog titled "AppBrain".
		activity.onBackPressed();
		idle();

		assertTrue(activity.isFinishing());
		assertEquals("AppBrain", latestDialogTitle());
	}

	@Test
	public void backOnThe13thLaunchShowsTheExitChainsSelectedAd() {
		// Twelve full launch cycles raise the saved launch count, so the activity created next is
		// the 13th launch, when the exit chain initialises.
		for (int launch = 1; launch <= 12; launch++) {
			Robolectric.buildActivity(Numeroscope.class).setup().pause().stop().destroy();
		}
		Numeroscope activity = Robolectric.setupActivity(Numeroscope.class);
		pickBirthday(activity, 1985, 6, 14);
		// The picker is kept so it can be told apart from the ad dialog that back is expected to
		// open.
		final AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		activity.onBackPressed();
		// Selection finishes off the main thread, so the loop idles until both a new dialog and
		// the selection log line appear.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != picker
				&& logged("GoogleAnalytics", "action=provider_selected"));

		String selected = ShadowLog.getLogsForTag("GoogleAnalytics").stream()
				.filter(item -> item.msg.contains("action=provider_selected")).findFirst().get().msg;
		String network = latestDialogTitle();
		// The dialog title must name the selected provider, ignoring case. For example, the title
		// "StartApp" matches "label=StartappInterstitialstartapp".
		assertTrue(selected, selected.toLowerCase().contains("label=" + network.toLowerCase()));
	}
}
