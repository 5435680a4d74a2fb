package com.microchip.mplab.modules.pcg.core.events;

import java.util.EventObject;

/**
 * Stand-in for the code-configurator host: a change on a mode's screen. The type is "setting"
 * for a control and "action" for the initializer bar.
 */
public class ViewerEvent extends EventObject {

    private final String type;
    private final String property;
    private final Object value;

    public ViewerEvent(Object source, String type, String property, Object value) {
        super(source);
        this.type = type;
        this.property = property;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }
}
