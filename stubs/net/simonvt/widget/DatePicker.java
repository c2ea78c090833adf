package net.simonvt.widget;

import android.content.Context;

/** Replacement for a date picker UI library's picker: Android's own DatePicker. */
public class DatePicker extends android.widget.DatePicker {

	public DatePicker(Context ctx) {
		super(ctx);
	}
}
