package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the code-configurator host: the system side. It keeps the clocks (a change is
 * sent to the listening modes), the device's modules and who uses them, the pins and their
 * owners (with the pin manager, which places PPS functions), and the modes whose code is to be
 * generated.
 */
public class PCGManager {

    private static PCGManager manager = new PCGManager();

    private float peripheralClock;
    private float lprcClock;
    private float soscClock;
    private final List<ModuleMode> listeners = new ArrayList<>();
    private final Map<String, Module> modules = new LinkedHashMap<>();
    private final Map<String, Pin> pins = new HashMap<>();
    private final Map<Pin, Module> pinOwners = new HashMap<>();
    private final Set<ModuleMode> generateList = new LinkedHashSet<>();

    public static PCGManager getManager() {
        return manager;
    }

    /** A fresh system, as when the host opens a device. */
    public static PCGManager reset() {
        manager = new PCGManager();
        return manager;
    }

    public float getPeripheralClockFrequency() {
        return peripheralClock;
    }

    public void setPeripheralClockFrequency(float frequency) {
        peripheralClock = frequency;
        fire("systemClockChanged");
    }

    public float getLPRCClockFrequency() {
        return lprcClock;
    }

    public void setLPRCClockFrequency(float frequency) {
        lprcClock = frequency;
        fire("clockChanged");
    }

    /** 0 while SOSC is not configured. */
    public float getSOSCClockFrequency() {
        return soscClock;
    }

    public void setSOSCClockFrequency(float frequency) {
        soscClock = frequency;
        fire("soscClockChanged");
    }

    private void fire(String eventType) {
        PCGEvent event = new PCGEvent(this, eventType);
        for (ModuleMode listener : new ArrayList<>(listeners)) {
            listener.pcgSettingChanged(event);
        }
    }

    public void addPCGListener(ModuleMode listener) {
        listeners.add(listener);
    }

    public void removePCGListener(ModuleMode listener) {
        listeners.remove(listener);
    }

    public void addModule(Module module) {
        modules.put(module.getModuleName(), module);
    }

    public Module getModule(String name) {
        return modules.get(name);
    }

    /** 0 when the module exists and no other module uses it. */
    public int canTakeOverModule(String name) {
        Module module = modules.get(name);
        if (module == null) {
            return -1;
        }
        return module.getUsers().isEmpty() ? 0 : 1;
    }

    public void addPin(Pin pin) {
        pins.put(pin.getFunctionName(), pin);
    }

    /** Whether the device has the function's pin and no other module holds it. */
    public boolean isPinAvailable(String function, Module module) {
        Pin pin = pins.get(function);
        return pin != null && (!pinOwners.containsKey(pin) || pinOwners.get(pin) == module);
    }

    public boolean isPPSFunction(String function, Module module) {
        Pin pin = pins.get(function);
        return pin != null && pin.isPPS();
    }

    public Pin requestPin(String function, Module module) {
        Pin pin = pins.get(function);
        pinOwners.put(pin, module);
        return pin;
    }

    public void releasePin(Pin pin) {
        pinOwners.remove(pin);
    }

    /** The device's PPS functions, which the pin manager places on pins. */
    public List<String> getPPSFunctions() {
        return pins.values().stream().filter(Pin::isPPS).map(Pin::getFunctionName).sorted().toList();
    }

    /**
     * The pin manager: places a PPS function on a pin, or takes it off, for the module that owns
     * it, and tells that module's mode.
     */
    public void placePPSFunction(String function, boolean placed) {
        Pin pin = pins.get(function);
        Module owner = modules.get(pin.getPPSModule());
        if (placed) {
            pinOwners.put(pin, owner);
        } else {
            pinOwners.remove(pin);
        }
        if (owner.getMode() != null) {
            if (placed) {
                owner.getMode().pinAllocated(pin);
            } else {
                owner.getMode().pinDeallocated(pin);
            }
        }
    }

    public Set<ModuleMode> getGenerateList() {
        return generateList;
    }
}
