package com.microchip.mplab.modules.pcg.core.elements;

/** Stand-in for the code-configurator host: one choice of a setting and the bits it writes. */
public class Option {

    private final String name;
    private final long value;

    public Option(String name, long value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public long getValue() {
        return value;
    }
}
