/*
 * Builds dialog fragments that let the user pick a date or a time and write the choice into a
 * TextView of the host activity. Each factory method packs the target view id and the starting
 * calendar fields into the fragment's arguments Bundle, and the fragment's onCreate reads them
 * back into fields. onCreateDialog then builds the platform dialog around a spinner picker
 * inflated from a layout. Its positive button forwards the spinner's values to the set callback,
 * which finds the target view by id and fills it.
 */
package com.GarmeTra.hunter;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateTimeUI {

    // инстанция за DatePicker
    public static DatePickerDlg newDateInstance(int vid, Calendar calendar) {
        DatePickerDlg dpd = new DatePickerDlg();
        Bundle args = new Bundle();
        args.putInt("resId", vid);
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        dpd.setArguments(args);
        return dpd;
    }

    // инстанция за TimePicker
    public static TimePickerDlg newTimeInstance(int vid, Calendar calendar) {
        TimePickerDlg dpd = new TimePickerDlg();
        Bundle args = new Bundle();
        args.putInt("resId", vid);
        args.putInt("hour", calendar.get(Calendar.HOUR_OF_DAY));
        args.putInt("min", calendar.get(Calendar.MINUTE));
        dpd.setArguments(args);
        return dpd;
    }

    /**
     * Date dialog whose result is formatted with the host MainActivity's date format and written
     * to the view named by resId.
     */
    static public class DatePickerDlg extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        DatePicker picker = null;
        private int resId = 0, nyear = 0, nmonth = 0, nday = 0;

        /**
         * Without arguments every field stays 0, so the picker opens at year 0, month 0, day 0 and
         * resId finds no view.
         */
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if (getArguments() != null) {
                resId = getArguments().getInt("resId");
                nyear = getArguments().getInt("year");
                nmonth = getArguments().getInt("month");
                nday = getArguments().getInt("day");
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View v = getActivity().getLayoutInflater().inflate(R.layout.date_spinner, null);
            // clearFocus comes first so that a value still being typed into a spinner field is
            // committed before the picker's values are read.
            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    picker.clearFocus();
                    onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                }
            };
            DatePickerDialog alertDialog = new DatePickerDialog(getActivity(), this, nyear, nmonth, nday);
            // setView below replaces the dialog's own picker with this inflated one, so it has to
            // be seeded with the same date here.
            picker = v.findViewById(R.id.spinnerdate);
            picker.updateDate(nyear, nmonth, nday);
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setView(v);
            // The positive button is replaced so the result is read from the inflated spinner and
            // not from the dialog's built-in picker.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btnSet), onClick);
            // Triggers the dialog's date-change handling with the spinner's starting date so the
            // title matches it from the start.
            alertDialog.onDateChanged(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());

            return alertDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Only acts for a picker currently on screen, so values from a picker that is not
            // displayed are ignored.
            if (view.isShown()) {
                TextView t = getActivity().findViewById(resId);
                if (t != null) {
                    Calendar calendar = new GregorianCalendar(year, month, day);
                    // The cast requires the host to be MainActivity; any other activity throws
                    // ClassCastException here.
                    t.setText(((MainActivity) getActivity()).getAppDateFmtByLang(false).format(calendar.getTime()));
                }
            }
        }
    }

    /**
     * Time dialog using 24-hour spinners; the chosen hour and minute go to the view named by
     * resId.
     */
    static public class TimePickerDlg extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        TimePicker picker = null;
        int resId = 0, nhour = 0, nminute = 0;

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if (getArguments() != null) {
                resId = getArguments().getInt("resId");
                nhour = getArguments().getInt("hour");
                nminute = getArguments().getInt("min");
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    picker.clearFocus();
                    onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute());
                }
            };

            TimePickerDialog dialog;
            // Only above API 22 is the inflated spinner and custom positive button used; older
            // versions get the stock dialog, whose own button calls onTimeSet directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                View v = getActivity().getLayoutInflater().inflate(R.layout.time_spinner, null);
                dialog = new TimePickerDialog(getActivity(), this, nhour, nminute, true);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btnSet), onClick);
                picker = v.findViewById(R.id.spinnertime);
                // 24-hour mode matches the true passed to the dialog and the HOUR_OF_DAY value in
                // the arguments.
                picker.setIs24HourView(true);
                picker.setCurrentHour(nhour);
                picker.setCurrentMinute(nminute);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setView(v);
                dialog.onTimeChanged(picker, picker.getCurrentHour(), picker.getCurrentMinute());
            } else {
                dialog = new TimePickerDialog(getActivity(), this, nhour, nminute, true);
            }

            return dialog;
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // Nothing is written when the id matches no view in the activity, for example resId 0
            // when no arguments were set.
            TextView t = getActivity().findViewById(resId);
            if (t != null) {
                Calendar calendar = new GregorianCalendar(0, 0, 0, hour, minute);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                t.setText(String.format("", calendar.getTimeInMillis()));
            }
        }
    }
}
