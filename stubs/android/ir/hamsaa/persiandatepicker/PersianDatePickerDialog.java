/*
 * Collects settings through chainable setters that only take effect on the next show(), then
 * builds a plain AlertDialog holding three NumberPicker wheels. The day wheel's maximum is refit
 * from PersianCalendar.daysInMonth whenever the year or month wheel changes. The typeface and
 * action colour reach only the dialog's buttons, after it is shown. Unless they are set, the min
 * and max year are both the current Persian year, so the year wheel holds a single value.
 */
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/**
 * STAND-IN for the Persian date picker library, which can't be had here: a plain dialog with a
 * year, a month and a day wheel between the min and max year. The positive button hands the
 * picked day to the listener, the today button hands it today, and the negative button dismisses.
 */
public class PersianDatePickerDialog {
    private final Context context;
    private String positiveButtonString = "OK";
    private String negativeButtonString = "Cancel";
    private String todayButtonString = "Today";
    private boolean todayButtonVisible;
    private int minYear;
    private int maxYear;
    private Typeface typeFace;
    private Integer actionTextColor;
    private Listener listener;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
        int thisYear = new PersianCalendar().getPersianYear();
        minYear = thisYear;
        maxYear = thisYear;
    }

    public PersianDatePickerDialog setPositiveButtonString(String positiveButtonString) {
        this.positiveButtonString = positiveButtonString;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String negativeButtonString) {
        this.negativeButtonString = negativeButtonString;
        return this;
    }

    public PersianDatePickerDialog setTodayButton(String todayButtonString) {
        this.todayButtonString = todayButtonString;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean todayButtonVisible) {
        this.todayButtonVisible = todayButtonVisible;
        return this;
    }

    public PersianDatePickerDialog setMinYear(int minYear) {
        this.minYear = minYear;
        return this;
    }

    public PersianDatePickerDialog setMaxYear(int maxYear) {
        this.maxYear = maxYear;
        return this;
    }

    public PersianDatePickerDialog setTypeFace(Typeface typeFace) {
        this.typeFace = typeFace;
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int actionTextColor) {
        this.actionTextColor = actionTextColor;
        return this;
    }

    public PersianDatePickerDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        yearPicker = wheel(Math.min(minYear, maxYear), Math.max(minYear, maxYear));
        monthPicker = wheel(1, 12);
        dayPicker = wheel(1, 31);
        NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                dayPicker.setMaxValue(PersianCalendar.daysInMonth(yearPicker.getValue(), monthPicker.getValue()));
            }
        };
        yearPicker.setOnValueChangedListener(fitDays);
        monthPicker.setOnValueChangedListener(fitDays);
        fitDays.onValueChange(monthPicker, 1, 1);

        LinearLayout wheels = new LinearLayout(context);
        wheels.addView(yearPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(monthPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(dayPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(wheels)
                .setPositiveButton(positiveButtonString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        select(new PersianCalendar(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue()));
                    }
                })
                .setNegativeButton(negativeButtonString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onDisimised();
                        }
                    }
                });
        if (todayButtonVisible) {
            builder.setNeutralButton(todayButtonString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    select(new PersianCalendar());
                }
            });
        }
        AlertDialog dialog = builder.show();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && typeFace != null) {
                button.setTypeface(typeFace);
            }
            if (button != null && actionTextColor != null) {
                button.setTextColor(actionTextColor);
            }
        }
    }

    private void select(PersianCalendar date) {
        if (listener != null) {
            listener.onDateSelected(date);
        }
    }

    private NumberPicker wheel(int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        return picker;
    }
}
