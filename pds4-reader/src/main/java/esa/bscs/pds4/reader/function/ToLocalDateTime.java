/*
 * Converts PDS4 date-time text into a LocalDateTime. apply trims the input, checks it against the
 * calendar or ordinal pattern, requires a trailing Z, then splits at T and hands each half to
 * parseDate and parseTime; with no T the time is midnight. Pds4Entry uses it for LocalDateTime
 * lookups and Pds4Table for ASCII_Date_Time_YMD_UTC values.
 */
package esa.bscs.pds4.reader.function;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Function to parse a date according to the PDS4 specification, {@code yyyy-DDDTHH:MM:SS.sssssssssZ}.
 *
 */
public class ToLocalDateTime implements Function<String, LocalDateTime> {

    /**
     * Regular expression to verify if a calendar date is in the ISO 8601 format.
     */
    private static final Pattern calendarFormat = Pattern.compile("[0-9]{4}(-[0-9]{2})?(-[0-9]{2})?"
            + "(T[0-9]{2})?(:[0-9]{2})?(:[0-9]{2})?(\\.[0-9]{0,9})?(Z)?");

    /**
     * Regular expression to verify if an ordinal date is in the ISO 8601 format.
     */
    private static final Pattern ordinalFormat = Pattern.compile("[0-9]{4}(-[0-9]{3})?"
            + "(T[0-9]{2})?(:[0-9]{2})?(:[0-9]{2})?(\\.[0-9]{0,9})?(Z)?");

    /**
     * Returns null for null input. For example, 2021-032T10:15:30.5Z loses its Z, the date
     * 2021-032 becomes day 32 of 2021 (1 February), and the time 10:15:30.5 gets 500000000
     * nanoseconds.
     */
    @Override
    public LocalDateTime apply(String source) {

        if (source == null) {
            return null;
        } else {
            String remainder = source.trim();

            // Either pattern must match the whole trimmed string; the exception message carries
            // the untrimmed input.
            if ( ! calendarFormat.matcher(remainder).matches() && ! ordinalFormat.matcher(remainder).matches()) {
                throw new IllegalArgumentException(source);
            }

            // Only UTC values are accepted, so a value without a final Z is rejected even when a
            // pattern matched.
            if (remainder.endsWith("Z")) {
                remainder = remainder.substring(0, remainder.length() - 1);
            } else {
                throw new IllegalArgumentException("Local time not supported");
            }

            LocalDate date;
            LocalTime time;
            if (remainder.contains("T")) {
                date = parseDate(remainder.substring(0, remainder.indexOf('T')));
                time = parseTime(remainder.substring(remainder.indexOf('T') + 1, remainder.length()));
            } else {
                date = parseDate(remainder);
                time = LocalTime.MIDNIGHT;
            }

            return LocalDateTime.of(date, time);
        }
    }

    private LocalDate parseDate(String dateString) {
        List<String> components = Arrays.asList(dateString.split("-"));

        // Missing parts default to 1, so 2021 gives 1 January 2021 and 2021-03 gives 1 March. A
        // two-part date is told apart by the length of its second part: two digits for a month,
        // three for a day of the year.
        if (components.size() == 1) {
            return LocalDate.of(Integer.parseInt(components.get(0)), 1, 1);
        } else if (components.size() == 2 && components.get(1).length() == 2) { // Year-Month
            return LocalDate.of(Integer.parseInt(components.get(0)), Integer.parseInt(components.get(1)), 1);
        } else if (components.size() == 2 && components.get(1).length() == 3) { // Ordinal
            return LocalDate.ofYearDay(Integer.parseInt(components.get(0)), Integer.parseInt(components.get(1)));
        } else if (components.size() == 3) { // year, month day
            return LocalDate.of(
                    Integer.parseInt(components.get(0)),
                    Integer.parseInt(components.get(1)),
                    Integer.parseInt(components.get(2)));
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Missing minutes and seconds are zero; a fraction after the dot becomes a fourth part.
     */
    private LocalTime parseTime(String timeString) {
        // Is it hh:mm:ss.sssssssss?
        String[] dotSplit = timeString.split("\\.");
        String[] colonSplit = dotSplit[0].split(":");
        List<String> components = new ArrayList<>();
        components.addAll(Arrays.asList(colonSplit));
        if (dotSplit.length == 2) {
            components.add(dotSplit[1]);
        }

        if (components.size() == 1) {
            return LocalTime.of(Integer.parseInt(components.get(0)), 0, 0, 0);
        } else if (components.size() == 2) {
            return LocalTime.of(Integer.parseInt(components.get(0)), Integer.parseInt(components.get(1)), 0, 0);
        } else if (components.size() == 3) {
            return LocalTime.of(Integer.parseInt(components.get(0)),Integer.parseInt(components.get(1)),
                    Integer.parseInt(components.get(2)), 0);
        } else if (components.size() == 4) {
            // The fraction is right-padded with zeros to nine digits so it reads as nanoseconds:
            // .5 becomes 500000000.
            return LocalTime.of(
                    Integer.parseInt(components.get(0)),
                    Integer.parseInt(components.get(1)),
                    Integer.parseInt(components.get(2)),
                    Integer.parseInt(StringUtils.rightPad(components.get(3), 9, '0')));
        } else {
            throw new IllegalArgumentException();
        }
    }

}
