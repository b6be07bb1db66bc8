package com.nornevia.ucexchange.libs.sqlite.date;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts Strings into Dates using a pattern, time zone and locale.
 */
public interface DateParser {

    /**
     * Parses a text representation of a date.
     *
     * @param text A string containing date information to parse
     * @return The parsed date
     * @throws ParseException  If the given text cannot be parsed.
     */
    Date parse(String text) throws ParseException;

    /**
     * Parses a text representation of a date, starting at the given position.
     *
     * @param text     The date text to parse
     * @param pos      On input, the desired start position; on output, the position to continue parsing at.
     * @return The parsed date
     */
    Date parse(String text, ParsePosition pos);

    /**
     * Gets the pattern used by this parser.
     *
     * @return The pattern used by this parser.
     */
    String getPattern();

    /**
     * Gets the time zone used by this parser.
     *
     * @return The time zone used by this parser.
     */
    TimeZone getTimeZone();

    /**
     * Gets the locale used by this parser.
     *
     * @return The locale used by this parser.
     */
    Locale getLocale();

    /**
     * Parse using the pattern.
     *
     * @param source to use to parse
     *
     * @return the parsed date
     *
     * @throws ParseException when the text cannot be parsed
     */
    public Object parseObject(String source) throws ParseException;

    /**
     * Parse using the pattern, starting at the given position.
     *
     * @param source to use to parse
     *
     * @param pos  the parse position
     *
     * @return the parsed date
     */
    public Object parseObject(String source, ParsePosition pos);

}
