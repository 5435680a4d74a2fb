package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Arrays;
import java.util.List;

/** Stand-in for the code-configurator host: a register of the device and its settings. */
public class Register {

    private final String name;
    private final String alias;
    private final List<Setting> settings;

    public Register(String name, String alias, Setting... settings) {
        this.name = name;
        this.alias = alias;
        this.settings = Arrays.asList(settings);
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public List<Setting> getSettings() {
        return settings;
    }

    /** The register as an initializer holds it; the stand-in shares the device's one. */
    public Register getRegisterInterface() {
        return this;
    }
}
