package com.microchip.mplab.modules.pcg.core.events;

/** Stand-in for the code-configurator host: hears the changes on a mode's screen. */
public interface ViewerEventListener {

    void viewerChanged(ViewerEvent ve);
}
