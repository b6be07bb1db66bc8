package com.nornevia.ucexchange.libs.sqlite.date;

import java.text.FieldPosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats dates for output using a pattern, time zone and locale.
 */
public interface DatePrinter {

    /**
     * Formats a millisecond long value.
     * @param millis the millisecond value to format
     * @return the formatted string
     */
    public String format(long millis);

    /**
     * Formats a Date into a date/time string.
     * @param date the date to format
     * @return the formatted date string
     */
    public String format(Date date);

    /**
     * Formats a Calendar into a date/time string.
     *
     * @param calendar  the calendar to format
     * @return the formatted date string
     */
    public String format(Calendar calendar);

    /**
     * Formats a millisecond value into the
     * supplied {@link StringBuffer}.
     *
     * @param millis  the time value to format
     * @param buf  the buffer to format into
     * @return the specified string buffer
     */
    public StringBuffer format(long millis, StringBuffer buf);

    /**
     * Formats a date/time and appends the result onto a <code>StringBuffer</code>.
     *
     * @param date  the date to format
     * @param buf  the buffer to format into
     * @return the specified string buffer
     */
    public StringBuffer format(Date date, StringBuffer buf);

    /**
     * Formats a date/time and appends the result onto a <code>StringBuffer</code>.
     *
     * @param calendar  the date to format
     * @param buf  the buffer to format into
     * @return the specified string buffer
     */
    public StringBuffer format(Calendar calendar, StringBuffer buf);

    /**
     * Gets the pattern used by this formatter.
     *
     * @return the pattern
     */
    public String getPattern();

    /**
     * Gets the time zone used by this formatter.
     *
     * @return the time zone
     */
    public TimeZone getTimeZone();

    /**
     * Gets the locale used by this formatter.
     *
     * @return the locale
     */
    public Locale getLocale();

    /**
     * Formats an object and appends the result onto a <code>StringBuffer</code>.
     *
     * @param obj the object to format
     * @param toAppendTo the buffer to append to
     * @param pos the field position
     * @return the buffer passed in
     */
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos);}
