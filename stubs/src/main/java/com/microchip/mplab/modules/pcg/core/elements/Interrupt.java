package com.microchip.mplab.modules.pcg.core.elements;

/** Stand-in for the code-configurator host: an interrupt source of a module, such as "TI". */
public class Interrupt {

    private final String name;

    public Interrupt(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
