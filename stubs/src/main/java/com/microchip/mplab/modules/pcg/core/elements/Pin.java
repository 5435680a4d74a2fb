package com.microchip.mplab.modules.pcg.core.elements;

/**
 * Stand-in for the code-configurator host: a device pin known by its function ("T2CK"); a PPS
 * function has no fixed pin and is placed in the host's pin manager instead.
 */
public class Pin {

    public static final int INPUT = 1;

    private final String functionName;
    private final boolean pps;
    private int direction;
    private boolean digital;

    public Pin(String functionName, boolean pps) {
        this.functionName = functionName;
        this.pps = pps;
    }

    public String getFunctionName() {
        return functionName;
    }

    public boolean isPPS() {
        return pps;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setDigital(boolean digital) {
        this.digital = digital;
    }
}
