/*
 * Shows a date dialog that reports back to this fragment, so it must be hosted by
 * StudReportDesActivity, whose dateEdit receives the chosen date.
 */
package com.telvivan.wizlearnapp.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.telvivan.wizlearnapp.Activities.StudReportDesActivity;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks the incident date, starting at today, and writes it as yyyy-MM-dd into the record screen's date field.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar today = Calendar.getInstance();
		// Calendar.MONTH is zero-based, as the dialog expects, so it passes through unchanged.
		return new DatePickerDialog(getActivity(), this, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * The dialog reports month zero-based, hence month + 1: month 0 and day 7 become "01" and
	 * "07".
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		((StudReportDesActivity) getActivity()).dateEdit.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
	}
}
