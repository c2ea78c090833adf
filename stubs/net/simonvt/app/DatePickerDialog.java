package net.simonvt.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.simonvt.widget.DatePicker;

/**
 * Replacement for a date picker UI library's dialog: Android's own DatePicker in an AlertDialog,
 * whose OK button hands the picked date to the listener.
 */
public class DatePickerDialog extends AlertDialog {

	public interface OnDateSetListener {

		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	public DatePickerDialog(Context ctx, final OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(ctx);
		final DatePicker picker = new DatePicker(ctx);
		picker.init(year, monthOfYear, dayOfMonth, null);
		setView(picker);
		setButton(BUTTON_POSITIVE, ctx.getText(android.R.string.ok), (dialog, which) -> {
			picker.clearFocus();
			callBack.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		});
		setButton(BUTTON_NEGATIVE, ctx.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}
}
