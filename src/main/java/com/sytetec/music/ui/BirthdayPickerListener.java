/*
 * Date-set listener that writes the picked date, formatted by TimeUtil.parseDate2Str, into the
 * Edit screen's birthday view; DatePickerDialog supplies a zero-based month, passed on unchanged.
 */
package com.sytetec.music.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.sytetec.utils.format.TimeUtil;

class BirthdayPickerListener implements
		DatePickerDialog.OnDateSetListener {

	final Edit edit;

	BirthdayPickerListener(Edit edit) {
		this.edit = edit;
	}

	@Override
	public void onDateSet(DatePicker datepicker, int year, int month, int day) {
		edit.birthdayView
				.setText(TimeUtil.parseDate2Str(year, month, day));
	}

}
