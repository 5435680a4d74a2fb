package com.microchip.mplab.modules.mcc.common.verifier;

import com.microchip.mplab.modules.mcc.common.formatter.SecondsFormatter;

/**
 * Stand-in for the code-configurator host: accepts a time with units between its limits, and
 * sends it on only when it differs from the last value, so that a period shown rounded is not
 * sent back and does not drift.
 */
public abstract class SecondsInputVerifier extends FieldVerifier {

    private final SecondsFormatter formatter = new SecondsFormatter();
    private double min = 0;
    private double max = Double.MAX_VALUE;
    private String lastValue = "";

    /** New limits as formatted times; "-" leaves that side open. */
    public void updateLimits(String min, String max) {
        this.min = min.equals("-") ? 0 : formatter.stringToValue(min);
        this.max = max.equals("-") ? Double.MAX_VALUE : formatter.stringToValue(max);
    }

    public void updateLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    @Override
    boolean accepts(String text) {
        double value = formatter.stringToValue(text);
        return value >= min && value <= max;
    }

    @Override
    boolean changed(String text) {
        boolean changed = !text.equals(lastValue);
        lastValue = text;
        return changed;
    }
}
