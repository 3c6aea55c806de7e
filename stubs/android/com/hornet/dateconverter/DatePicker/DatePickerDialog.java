// Stand-in for com.hornet.dateconverter's DatePickerDialog: picks a Nepali year, month (0-based) and day and hands them to the listener.
package com.hornet.dateconverter.DatePicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.hornet.dateconverter.DateConverter;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year;
    private int month;
    private int day;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = month;
        dialog.day = day;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] months = new String[12];
        for (int i = 0; i < 12; i++) {
            months[i] = getString(DateConverter.getNepaliMonth(i));
        }
        final NumberPicker yearPicker = picker(1970, 2100, year, null);
        final NumberPicker monthPicker = picker(0, 11, month, months);
        final NumberPicker dayPicker = picker(1, 32, day, null);
        LinearLayout pickers = new LinearLayout(getActivity());
        pickers.addView(yearPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        pickers.addView(monthPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        pickers.addView(dayPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return new AlertDialog.Builder(getActivity())
                .setView(pickers)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDateSet(DatePickerDialog.this, yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private NumberPicker picker(int min, int max, int value, String[] names) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(names);
        picker.setValue(value);
        return picker;
    }
}
