package com.microchip.mplab.modules.pcg.core.events;

import java.util.EventObject;

/**
 * Stand-in for the code-configurator host: a change to a module, such as another module starting
 * ("addedUsingModule") or ceasing ("removedUsingModule") to use it; the source is that module's
 * name.
 */
public class ModuleEvent extends EventObject {

    private final String propertyName;

    public ModuleEvent(Object source, String propertyName) {
        super(source);
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
