package com.microchip.mplab.modules.pcg.core.elements;

/**
 * Stand-in for the code-configurator host: a device pin known by its function ("T2CK"); a PPS
 * function has no fixed pin and is placed in the host's pin manager instead, for the module that
 * owns it.
 */
public class Pin {

    public static final int INPUT = 1;

    private final String functionName;
    private final String ppsModule;
    private int direction;
    private boolean digital;

    /** ppsModule: the module that owns the PPS function, or null for a fixed pin. */
    public Pin(String functionName, String ppsModule) {
        this.functionName = functionName;
        this.ppsModule = ppsModule;
    }

    public String getFunctionName() {
        return functionName;
    }

    public boolean isPPS() {
        return ppsModule != null;
    }

    public String getPPSModule() {
        return ppsModule;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setDigital(boolean digital) {
        this.digital = digital;
    }
}
