package com.microchip.mplab.modules.mcc.common.formatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the code-configurator host: turns a time with units ("10ms", "1.5 us") into
 * seconds and seconds back into text in the largest unit that keeps the number at least 1.
 */
public class SecondsFormatter {

    private static final String[] UNITS = {"s", "ms", "us", "ns"};
    private static final double[] SCALES = {1, 1e-3, 1e-6, 1e-9};
    private static final Pattern TIME = Pattern.compile("([0-9]*\\.?[0-9]+(?:[eE][-+]?[0-9]+)?)\\s*(s|ms|us|ns)?");

    private final DecimalFormat number = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    /**
     * Seconds from text such as "10ms", "10 ms", "250ns" or "2s"; a bare number is seconds.
     * Text that is no time throws NumberFormatException.
     */
    public double stringToValue(String text) {
        Matcher m = TIME.matcher(text.trim());
        if (!m.matches()) {
            throw new NumberFormatException("not a time: " + text);
        }
        double value = Double.parseDouble(m.group(1));
        for (int i = 0; i < UNITS.length; i++) {
            if (UNITS[i].equals(m.group(2))) {
                return value * SCALES[i];
            }
        }
        return value;
    }

    /** "10 ms", "65.535 ms", "0 ns": the largest unit in which the number is 1 or more. */
    public String valueToString(double seconds) {
        int i = 0;
        // The small margin keeps a value such as 0.99999999999 ms from falling to the next unit.
        while (i < UNITS.length - 1 && seconds / SCALES[i] < 1 - 1e-9) {
            i++;
        }
        return number.format(seconds / SCALES[i]) + " " + UNITS[i];
    }
}
