/*
 * Serves both as a runnable scene that prints Numeroscope's screen to standard output and as the
 * helper library the other tests import statically. start first prepares the device: a Facebook
 * package, two native ads and a placed widget. It then launches the activity, picks the birthday
 * from the "birthday" system property if one is given, and prints each view, the widget, the menu
 * and the tagged log lines. Last it presses back. The helpers idle the main looper after each
 * click, so posted work has run before results are read.
 */
package bg.braravo.horoscope;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.simonvt.widget.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not run by `mvn test`: `mvn -q test -Dtest=Start [-Dbirthday=YYYY-MM-DD]` launches
 * Numeroscope under Robolectric and prints what the screen shows. It plays the host's part: the
 * device has the Facebook app, a widget is placed, StartApp holds two native ads. The tests share
 * its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Only log lines with these tags are printed. Analytics and every ad network used by the app
	 * log under them.
	 */
	static final List<String> STAND_IN_TAGS = Arrays.asList("AppBrain", "StartApp", "Flurry", "Inneractive",
			"Facebook", "GoogleAnalytics");

	@Test
	public void start() {
		installFacebookApp();
		StartAppNativeAd.ads.add(new NativeAdDetails("Lucky Stars", "Your daily horoscope, free.", bitmap()));
		StartAppNativeAd.ads.add(new NativeAdDetails("Moon Phases", "See tonight's moon at a glance.", bitmap()));
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int widgetId = widgets.createWidget(Widget.class, R.layout.widget);

		ActivityController<Numeroscope> controller = Robolectric.buildActivity(Numeroscope.class).setup();
		Numeroscope activity = controller.get();
		idle();
		// Defaults to empty, in which case no birthday is picked and the screen stays in its
		// welcome state.
		String birthday = System.getProperty("birthday", "");
		if (!birthday.isEmpty()) {
			LocalDate date = LocalDate.parse(birthday);
			// LocalDate months run from 1 to 12 while the picker takes 0 to 11, hence the -1. For
			// example, 1985-07-14 becomes updateDate(1985, 6, 14).
			pickBirthday(activity, date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		}

		System.out.println("Screen (title bar: "
				+ (activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE) ? "none" : "shown") + ")");
		print(activity, "date", R.id.date_text);
		print(activity, "button", R.id.enter_birthday);
		TextView number = activity.findViewById(R.id.fancy_number);
		System.out.println("  number: " + number.getText() + " (colour #"
				+ Integer.toHexString(number.getCurrentTextColor()).substring(2).toUpperCase() + ")");
		print(activity, "title", R.id.fancy_text);
		print(activity, "text", R.id.text);
		print(activity, "share link", R.id.facebook_share);
		if (activity.findViewById(R.id.native_ad).getVisibility() == View.VISIBLE) {
			System.out.println("Native ad:");
			print(activity, "title", R.id.native_title);
			print(activity, "text", R.id.native_text);
			print(activity, "callout", R.id.native_action_callout);
		}
		TextView widgetNumber = widgets.getViewFor(widgetId).findViewById(R.id.widget_number);
		System.out.println("Widget: number \"" + widgetNumber.getText() + "\"");
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		System.out.println("Options menu: " + menu.getItem(0).getTitle());
		System.out.println("Stand-ins' log:");
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (STAND_IN_TAGS.contains(item.tag)) {
				System.out.println("  " + item.tag + ": " + item.msg);
			}
		}

		// Back may open no dialog at all, so the latest dialog is compared before and after to
		// tell whether a new one appeared.
		Dialog before = ShadowDialog.getLatestDialog();
		activity.onBackPressed();
		idle();
		Dialog shown = ShadowDialog.getLatestDialog();
		// A null or unchanged latest dialog means back showed no ad; otherwise it is cast to
		// AlertDialog to read its title.
		System.out.println("Back: finishing " + activity.isFinishing() + "; " + (shown == before || shown == null
				? "no ad shown (the exit chain initialises on the 13th launch, then every 6th)"
				: "ad dialog \"" + shadowOf((AlertDialog) shown).getTitle() + "\""));
	}

	static void print(Activity activity, String name, int id) {
		boolean shown = activity.findViewById(id).getVisibility() == View.VISIBLE;
		System.out.println("  " + name + ": " + (shown ? text(activity, id) : "(hidden)"));
	}

	static String text(Activity activity, int id) {
		// Casts to TextView, so the id must name a TextView or a subclass of it.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static Bitmap bitmap() {
		// A blank 72 by 72 bitmap is enough as a native ad image.
		return Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
	}

	static void installFacebookApp() {
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		// Only the package name is set, which is enough for the package manager to report the app
		// as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
	}

	/** Whether a stand-in logged a message containing the given text under its tag. */
	public static boolean logged(String tag, String message) {
		// Matches a substring of each message, so a short text such as "loadAd" also matches
		// "loadAd, mode FULLPAGE".
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(message));
	}

	public static long count(String tag, String message) {
		// Uses the same substring rule; callers take a count before an action and compare it
		// afterwards.
		return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(message)).count();
	}

	public static void idle() {
		// Runs the tasks queued on the main looper, including posted callbacks and dialog
		// creation.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, while background threads do their work. */
	public static void idleUntil(BooleanSupplier condition) {
		// A 30-second limit makes a condition that never comes true fail the test instead of
		// hanging it.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Idling delivers results posted back to the main thread, and the 20 ms sleep gives
			// background threads time between checks.
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Picks the date through the "Enter birthday" dialog, as the user does. */
	static void pickBirthday(Activity activity, int year, int month, int day) {
		activity.findViewById(R.id.enter_birthday).performClick();
		// The idle lets the click's dialog be created before it is looked up.
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) find(dialog.getWindow().getDecorView(), view -> view instanceof DatePicker)).updateDate(year,
				month, day);
		// The positive button sets the date; the idle that follows lets the activity refresh the
		// screen, save the date and update the widget.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The first view, depth first, that matches. */
	public static View find(View view, Predicate<View> match) {
		// Checks the node before its children, so a matching ViewGroup is returned before anything
		// inside it. The result is null when nothing matches.
		if (match.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
