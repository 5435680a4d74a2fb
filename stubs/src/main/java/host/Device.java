package host;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.Setting;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the code-configurator host: the device it opens. TMR2 has the extended clock
 * sources (TECS) and can pair with TMR3 as a 32-bit timer (T32); TMR3 has neither, but has
 * TSYNC, and its clock input T3CK is a PPS function of TMR3. Peripheral clock 4 MHz, LPRC
 * 31 kHz, SOSC not configured.
 */
public final class Device {

    /** The pins the pin manager can place a PPS function on. */
    public static final String[] REMAPPABLE_PINS = {"RP0", "RP1", "RP2", "RP3", "RP4", "RP5"};

    private Device() {
    }

    /** A fresh system with the device's modules, pins and clocks. */
    public static PCGManager load() {
        PCGManager manager = PCGManager.reset();
        manager.setPeripheralClockFrequency(4000000f);
        manager.setLPRCClockFrequency(31000f);
        manager.setSOSCClockFrequency(0f);
        manager.addModule(new Module("TMR2", timer(2, true)));
        manager.addModule(new Module("TMR3", timer(3, false)));
        manager.addPin(new Pin("T2CK", null));
        manager.addPin(new Pin("TMRCK", null));
        manager.addPin(new Pin("T3CK", "TMR3"));
        return manager;
    }

    private static ModuleData timer(int n, boolean extended) {
        List<Setting> control = new ArrayList<>(List.of(onOff("TON", 15), onOff("TSIDL", 13), onOff("TGATE", 6),
                new Setting("TCKPS", "TCKPS", 4, "1:1",
                        new Option("1:1", 0), new Option("1:8", 1), new Option("1:64", 2), new Option("1:256", 3))));
        if (extended) {
            control.add(onOff("T32", 3));
            control.add(new Setting("TCS", "TCS", 1, "FOSC/2", new Option("FOSC/2", 0), new Option("External", 1)));
            control.add(new Setting("TECS", "TECS", 8, "SOSC", new Option("SOSC", 0),
                    new Option("T" + n + "CK", 1), new Option("LPRC", 2), new Option("TMRCK", 3)));
        } else {
            control.add(onOff("TSYNC", 2));
            control.add(new Setting("TCS", "TCS", 1, "FOSC/2", new Option("FOSC/2", 0), new Option("T" + n + "CK", 1)));
        }
        return new ModuleData(List.of(
                new Register("T" + n + "CON", "TCON", control.toArray(new Setting[0])),
                new Register("TMR" + n, "TMR", new Setting("TMR" + n, "TMR", 0, "0")),
                new Register("PR" + n, "PR", new Setting("PR" + n, "PR", 0, "0"))),
                new Interrupt("TI"));
    }

    private static Setting onOff(String name, int bit) {
        return new Setting(name, name, bit, "disabled", new Option("disabled", 0), new Option("enabled", 1));
    }
}
