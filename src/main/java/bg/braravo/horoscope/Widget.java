/*
 * Shows the personal number for the current day in every placed widget of this provider. onReceive
 * turns the app's own "numerology_widget" broadcast into a full onUpdate over all placed ids.
 * onUpdate reads the birthday from Numeroscope's shared preferences, computes the number with
 * NumerologyHelper and pushes one RemoteViews to every id it was given.
 */
package bg.braravo.horoscope;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
 * Home-screen widget that shows today's personal number for the birthday Numeroscope saved.
 */
public class Widget extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Numeroscope sends this after the birthday or the day changes; it names no widget ids.
		if ("numerology_widget".equals(intent.getAction())) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			// getAppWidgetIds lists every placed instance of this provider, so one broadcast
			// refreshes all of them.
			onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, Widget.class)));
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		SharedPreferences savedData = context.getSharedPreferences(Numeroscope.SHARED_PREFS_FILE,
				Context.MODE_PRIVATE);
		// Stays empty when no birthday is saved, so the widget is cleared rather than left showing
		// an older number.
		String number = "";
		if (Numeroscope.isBirthdaySaved(savedData)) {
			Calendar c = Calendar.getInstance();
			// Both months get +1 because the saved MONTH and Calendar.MONTH count from 0. For
			// example, a saved 6 becomes July, 7.
			number = "" + NumerologyHelper.calculatePersonalDay(savedData.getInt("DAY", 0),
					savedData.getInt("MONTH", 0) + 1, c.get(Calendar.DAY_OF_MONTH),
					c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
		}
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		views.setTextViewText(R.id.widget_number, number);
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}
}
