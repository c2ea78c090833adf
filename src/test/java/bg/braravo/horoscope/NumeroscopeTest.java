/*
 * Checks Numeroscope's main screen, the birthday it saves, the home-screen widget, and one worked
 * case of NumerologyHelper's digit reduction. The tests move the activity through its lifecycle
 * with ActivityController or setupActivity. They enter dates with Start.pickBirthday, as a user
 * would. They read the results back from views, from the numeroscope_dates shared preferences,
 * from ShadowLog and from ShadowAppWidgetManager.
 */
package bg.braravo.horoscope;

import static bg.braravo.horoscope.Start.idle;
import static bg.braravo.horoscope.Start.logged;
import static bg.braravo.horoscope.Start.pickBirthday;
import static bg.braravo.horoscope.Start.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.widget.TextView;

import java.util.Calendar;

import net.simonvt.widget.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Jobs 1 to 4: launch, entering a birthday, coming back, and the widget. */
@RunWith(RobolectricTestRunner.class)
public class NumeroscopeTest {

	@Test
	public void launchShowsWelcomeAndStartsAnalyticsAndAds() {
		// setup runs create, start and resume, so the analytics start and the StartApp init and
		// slider calls are already logged.
		ActivityController<Numeroscope> controller = Robolectric.buildActivity(Numeroscope.class).setup();
		Numeroscope activity = controller.get();

		assertEquals("Welcome", text(activity, R.id.fancy_text));
		assertEquals("Enter birthday", text(activity, R.id.enter_birthday));
		assertEquals("", text(activity, R.id.date_text));
		assertEquals("", text(activity, R.id.fancy_number));
		assertTrue(logged("GoogleAnalytics", "activityStart Numeroscope"));
		assertTrue(logged("StartApp", "init"));
		assertTrue(logged("StartApp", "showSlider"));
		controller.pause().stop();
		assertTrue(logged("GoogleAnalytics", "activityStop Numeroscope"));
		// Coming back with no birthday saved still shows none.
		controller.restart().resume();
		assertEquals("", text(activity, R.id.date_text));
		assertEquals("Welcome", text(activity, R.id.fancy_text));
	}

	@Test
	public void pickingABirthdayShowsAndSavesTodaysNumber() {
		Numeroscope activity = Robolectric.setupActivity(Numeroscope.class);
		activity.findViewById(R.id.enter_birthday).performClick();
		idle();
		// The picker is found by walking the dialog's view tree for the first DatePicker.
		DatePicker picker = (DatePicker) Start.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
				view -> view instanceof DatePicker);
		Calendar today = Calendar.getInstance();
		// The picker opens on today's date, so all three fields are compared with a Calendar taken
		// at the same moment.
		assertEquals(today.get(Calendar.YEAR), picker.getYear());
		assertEquals(today.get(Calendar.MONTH), picker.getMonth());
		assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
		// Dismissed so that the click in pickBirthday opens a new dialog, which
		// getLatestAlertDialog then returns.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// The month is zero-based, so 6 is July: hence the 7 passed to calculatePersonalDay and
		// "Jul" on screen.
		pickBirthday(activity, 1985, 6, 14);

		int number = NumerologyHelper.calculatePersonalDay(14, 7, today.get(Calendar.DAY_OF_MONTH),
				today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR));
		Resources res = activity.getResources();
		assertEquals("Jul 14, 1985", text(activity, R.id.date_text));
		assertEquals("" + number, text(activity, R.id.fancy_number));
		// The arrays are indexed from 0 and the number starts at 1, so number 5 reads entry 4. The
		// colour entries are stored without the leading #.
		assertEquals(Color.parseColor("#" + res.getStringArray(R.array.colors_array)[number - 1]),
				((TextView) activity.findViewById(R.id.fancy_number)).getCurrentTextColor());
		assertEquals("Your personal number of the day is " + res.getStringArray(R.array.numbers_array)[number - 1],
				text(activity, R.id.fancy_text));
		assertEquals(res.getStringArray(R.array.descriptions_array)[number - 1], text(activity, R.id.text));
		SharedPreferences saved = activity.getSharedPreferences("numeroscope_dates", Context.MODE_PRIVATE);
		assertEquals(1985, saved.getInt("YEAR", 0));
		// MONTH is saved zero-based, exactly as it came from the picker, which is why the widget
		// adds 1.
		assertEquals(6, saved.getInt("MONTH", 0));
		assertEquals(14, saved.getInt("DAY", 0));
	}

	@Test
	public void aSavedBirthdayIsShownAgainAtTheNextLaunch() {
		ActivityController<Numeroscope> first = Robolectric.buildActivity(Numeroscope.class).setup();
		pickBirthday(first.get(), 1990, 1, 3);
		first.pause().stop().destroy();
		// Clears the first activity's picker dialog, so the null check below sees only dialogs the
		// second launch opens.
		ShadowAlertDialog.reset();

		Numeroscope activity = Robolectric.setupActivity(Numeroscope.class);

		assertEquals("Feb 3, 1990", text(activity, R.id.date_text));
		assertTrue(text(activity, R.id.fancy_text).startsWith("Your personal number of the day is "));
		// With a birthday already saved, the new launch must not open the picker on its own.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aSumIsReducedUntilOneDigitIsLeft() {
		// 2+9 + 9 + 2+9 + 9 + 1+9+9+9 = 68, then 6+8 = 14, then 1+4 = 5.
		assertEquals(5, NumerologyHelper.calculatePersonalDay(29, 9, 29, 9, 1999));
	}

	@Test
	public void theWidgetShowsTodaysNumberAfterABirthdayIsPicked() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		// Placing the widget runs onUpdate before any birthday is saved, so it starts with an
		// empty number.
		int widgetId = widgets.createWidget(Widget.class, R.layout.widget);
		TextView widgetNumber = widgets.getViewFor(widgetId).findViewById(R.id.widget_number);
		assertEquals("", widgetNumber.getText().toString());

		Numeroscope activity = Robolectric.setupActivity(Numeroscope.class);
		pickBirthday(activity, 1985, 6, 14);

		// The views are looked up again because updateAppWidget replaced them when the birthday
		// was picked.
		widgetNumber = widgets.getViewFor(widgetId).findViewById(R.id.widget_number);
		assertEquals(text(activity, R.id.fancy_number), widgetNumber.getText().toString());
	}
}
