package ir.hamsaa.persiandatepicker;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/**
 * Receives the date picked in a {@link PersianDatePickerDialog} (part of the date picker
 * stand-in).
 */
public interface Listener {
    void onDateSelected(PersianCalendar persianCalendar);

    void onDisimised();
}
