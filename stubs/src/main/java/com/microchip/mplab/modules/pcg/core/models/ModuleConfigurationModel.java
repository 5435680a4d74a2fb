package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the code-configurator host: a mode's configuration, its initializers and the
 * selected one, global settings read by the templates, and the interrupts in use.
 */
public class ModuleConfigurationModel {

    private final List<Initializer> initializers = new ArrayList<>();
    private int selectedInitializer;
    private final Map<String, String> globalSettings = new HashMap<>();
    private final List<Interrupt> usedInterrupts = new ArrayList<>();

    public List<Initializer> getInitializers() {
        return initializers;
    }

    public void addInitializer(Initializer initializer) {
        initializers.add(initializer);
    }

    public int getSelectedInitializerIndex() {
        return selectedInitializer;
    }

    public void setSelectedInitializer(int index) {
        selectedInitializer = index;
    }

    public Initializer getSelectedInitializer() {
        return initializers.get(selectedInitializer);
    }

    /** Removes the selected initializer; the one now at its place, or the last, is selected. */
    public void removeSelectedInitializer() {
        initializers.remove(selectedInitializer);
        selectedInitializer = Math.min(selectedInitializer, initializers.size() - 1);
    }

    public void setSelectedInitializerName(String name) {
        getSelectedInitializer().setName(name);
    }

    public void setSelectedInitializerComment(String comment) {
        getSelectedInitializer().setComment(comment);
    }

    /** Sets the selected initializer's option for the setting with that alias. */
    public void updateSelectedInitializer(String alias, String value) {
        getSelectedInitializer().setOptionByAlias(alias, value);
    }

    public void setGlobalSetting(String name, String value) {
        globalSettings.put(name, value);
    }

    public String getGlobalSetting(String name) {
        return globalSettings.get(name);
    }

    public void addUsedInterrupt(Interrupt interrupt) {
        if (!usesInterrupt(interrupt.getName())) {
            usedInterrupts.add(interrupt);
        }
    }

    public boolean usesInterrupt(String name) {
        return usedInterrupts.stream().anyMatch(i -> i.getName().equals(name));
    }

    public void removeUsedInterrupts() {
        usedInterrupts.clear();
    }

    /** The stand-in's model holds nothing outside itself, so there is nothing to let go of. */
    public void cleanUp() {
    }
}
