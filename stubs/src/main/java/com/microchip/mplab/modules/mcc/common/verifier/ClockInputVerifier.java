package com.microchip.mplab.modules.mcc.common.verifier;

/**
 * Stand-in for the code-configurator host: accepts a frequency in Hz, with or without thousands
 * commas ("8,000,000"), between its limits.
 */
public abstract class ClockInputVerifier extends FieldVerifier {

    private final double min;
    private final double max;

    public ClockInputVerifier(double min, double max, double last) {
        this.min = min;
        this.max = max;
    }

    @Override
    boolean accepts(String text) {
        double value = Double.parseDouble(text.replace(",", ""));
        return value >= min && value <= max;
    }
}
