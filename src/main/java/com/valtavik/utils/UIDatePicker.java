/*
 * Shows the system date picker on the UI thread, with timestamps in whole seconds. show turns the
 * given seconds into a Calendar, or uses the current time when the value is not positive. It
 * records the starting year, month and day, then posts the dialog to the UI thread. dateChanged
 * fires only when the chosen date differs from the starting one, and endEditing follows every set
 * or cancel.
 */
package com.valtavik.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.valtavik.activities.MainActivity;

import java.util.Calendar;

public class UIDatePicker {

    public interface DateChangedListener {
        void dateChanged(long timeStamp);
    }

    public interface DatePickerEndEditingListener {
        void endEditing();
    }

    /**
     * calendar.set changes only the date fields, so the starting time of day is kept. For example,
     * a start of 1000 seconds moved one day later reports 87400, barring a daylight-saving shift.
     * Dividing by 1000 drops the milliseconds.
     */
    private static void onDateSet(int oldYear, int oldMonth, int oldDay, Calendar calendar, DateChangedListener onDateChangeListener, DatePickerEndEditingListener endEditingListener, DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
        if (oldYear != selectedYear || oldMonth != selectedMonth || oldDay != selectedDay) {
            calendar.set(selectedYear, selectedMonth, selectedDay);
            onDateChangeListener.dateChanged(calendar.getTimeInMillis() / 1000);
        }
        endEditingListener.endEditing();
    }

    /**
     * Back or outside taps cancel the dialog, and that still ends editing without any dateChanged
     * call.
     */
    private static void onDatePickerCanceled(DatePickerEndEditingListener endEditingListener, DialogInterface dialogInterface) {
        endEditingListener.endEditing();
    }

    private static void showDatePickerDialog(int oldYear, int oldMonth, int oldDay, Calendar calendar, DateChangedListener onDateChangeListener, DatePickerEndEditingListener endEditingListener) {
        Dialog datePickerDialog = new DatePickerDialog(
                MainActivity.current(),
                (datePicker, selectedYear, selectedMonth, selectedDay) -> onDateSet(oldYear, oldMonth, oldDay, calendar, onDateChangeListener, endEditingListener, datePicker, selectedYear, selectedMonth, selectedDay),
                oldYear,
                oldMonth,
                oldDay);
        datePickerDialog.setOnCancelListener(dialogInterface -> onDatePickerCanceled(endEditingListener, dialogInterface));
        datePickerDialog.show();
    }

    /**
     * Only gives focus back to the player view; a dialog that is still showing stays open.
     */
    public static void hide() {
        MainActivity.current().requestFocusToPlayer();
    }

    public static void show(long timeStamp, DateChangedListener onDateChangeListener, DatePickerEndEditingListener endEditingListener) {
        final Calendar calendar = Calendar.getInstance();
        // The input is seconds, hence the multiplication by 1000; a value of zero or below keeps
        // the current time.
        if (timeStamp > 0) {
            calendar.setTimeInMillis(timeStamp * 1000);
        }

        final int oldYear  = calendar.get(Calendar.YEAR);
        final int oldMonth = calendar.get(Calendar.MONTH);
        final int oldDay   = calendar.get(Calendar.DAY_OF_MONTH);

        // The dialog must be created on the UI thread, so the captured values are passed into the
        // posted lambda.
        MainActivity.current().runOnUiThread(() -> showDatePickerDialog(oldYear, oldMonth, oldDay, calendar, onDateChangeListener, endEditingListener));
    }
}
