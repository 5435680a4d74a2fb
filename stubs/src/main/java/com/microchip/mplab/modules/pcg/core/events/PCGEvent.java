package com.microchip.mplab.modules.pcg.core.events;

import java.util.EventObject;

/**
 * Stand-in for the code-configurator host: a system change sent by the manager, such as
 * "systemClockChanged" or "soscClockChanged".
 */
public class PCGEvent extends EventObject {

    private final String eventType;

    public PCGEvent(Object source, String eventType) {
        super(source);
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }
}
