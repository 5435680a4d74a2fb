package com.microchip.mplab.modules.mcc.common.verifier;

/**
 * Stand-in for the code-configurator host: accepts a whole number, decimal or 0x hex, between
 * its limits.
 */
public abstract class IntegerInputVerifier extends FieldVerifier {

    /** Display flag for a field that shows its value in hex; input is read in both forms. */
    public static final int HEX_DISPLAY = 16;

    private long min;
    private long max;

    public IntegerInputVerifier(long min, long max, long last) {
        this.min = min;
        this.max = max;
    }

    public IntegerInputVerifier(long min, long max, long last, int display) {
        this(min, max, last);
    }

    /** New limits, each decimal or 0x hex, such as "0" and "0xFFFF". */
    public void updateLimits(String min, String max) {
        this.min = parse(min);
        this.max = parse(max);
    }

    @Override
    boolean accepts(String text) {
        long value = parse(text);
        return value >= min && value <= max;
    }

    private static long parse(String text) {
        if (text.toLowerCase().startsWith("0x")) {
            return Long.parseLong(text.substring(2), 16);
        }
        return Long.parseLong(text);
    }
}
