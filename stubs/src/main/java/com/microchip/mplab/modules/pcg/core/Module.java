package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the code-configurator host: a peripheral of the device (TMR2), its device data,
 * the mode made for it and the names of the modules that use it.
 */
public class Module {

    private final String moduleName;
    private final ModuleData moduleData;
    private final Set<String> users = new LinkedHashSet<>();
    private ModuleMode mode;

    public Module(String moduleName, ModuleData moduleData) {
        this.moduleName = moduleName;
        this.moduleData = moduleData;
    }

    public String getModuleName() {
        return moduleName;
    }

    public ModuleData getModuleData() {
        return moduleData;
    }

    Set<String> getUsers() {
        return users;
    }

    ModuleMode getMode() {
        return mode;
    }

    void setMode(ModuleMode mode) {
        this.mode = mode;
    }
}
