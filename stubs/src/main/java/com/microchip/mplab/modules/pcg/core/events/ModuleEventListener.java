package com.microchip.mplab.modules.pcg.core.events;

/** Stand-in for the code-configurator host: hears the changes to a module. */
public interface ModuleEventListener {

    void moduleChanged(ModuleEvent me);
}
