/*
 * Builds a TMR2 with two initializers next to TMR3, then checks that a saved project reopens with
 * both timers' state and that the generated C source and header hold the registers, the split
 * 32-bit period and the callback rate.
 */
package garvoto;

import static garvoto.HostDriver.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;

import host.Device;
import host.HostWindow;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SaveAndGenerateTest {

    @TempDir
    Path dir;

    private HostDriver tmr3;
    private HostDriver t;

    /** TMR2 with a 16-bit initializer (count 1000) and a 32-bit one; interrupt, callback every 5. */
    @BeforeEach
    void configure() {
        Device.load();
        tmr3 = new HostDriver("TMR3");
        t = new HostDriver("TMR2");
        // The count goes into the default initializer before Add; the added initializer is then
        // selected, so the name, 32-bit mode and 0x12345 that follow belong to it.
        t.type("periodValueInput", "1000");
        t.click("addButton");
        t.type("nameField", "Wide");
        t.click("bit32Mode");
        t.type("periodValueInput", "0x12345");
        t.click("interruptEnable");
        t.type("tickerFactor", "5");
    }

    @Test
    void savedProjectReopensBothTimers() throws IOException {
        File file = dir.resolve("project.cfg").toFile();
        HostWindow.save(List.of(tmr3.mode, t.mode), file);
        // TMR2 gives back its pins, interrupt and listeners, and the device is loaded afresh
        // before the file is read.
        run(() -> t.mode.cleanUp());
        Device.load();
        Map<String, ReloadModuleData> project = HostWindow.open(file);
        Map<String, ModuleMode> modes = new HashMap<>();
        // The modes are started on the Swing thread and copied into the map there.
        run(() -> modes.putAll(HostWindow.startAll(List.copyOf(project.keySet()), project)));
        HostDriver reopened = new HostDriver(modes.get("TMR2"));
        tmr3 = new HostDriver(modes.get("TMR3"));

        assertEquals(2, reopened.mode.getDataModel().getInitializers().size());
        // The default initializer is shown first; 1000 counts reads as 0x3E8.
        assertEquals("0x3E8", reopened.text("periodValueInput"));
        assertTrue(reopened.checked("interruptEnable"));
        // TMR3 is locked again even though the initializer shown is the 16-bit default one.
        assertEquals("This Timer is used as 32 bit timer with TMR2", tmr3.mode.getLockMessage());
        assertNotEquals(0, PCGManager.getManager().canTakeOverModule("TMR3"));

        reopened.choose("initializerBox", "Wide");
        assertTrue(reopened.checked("bit32Mode"));
        assertEquals("0x12345", reopened.text("periodValueInput"));
        assertEquals("5", reopened.text("tickerFactor"));
        // 0x12345 splits into 0x2345 below and 0x1 above; the upper half is kept on the
        // configuration model.
        assertEquals("0x1", ((Tmr_32bv2DefaultConfiguration) reopened.mode.getDataModel()).getUpperHalfValue());
    }

    @Test
    void generatedCodeHoldsRegistersPeriodUpperHalfAndCallbackRate() throws IOException {
        run(() -> {
            try {
                // generate throws IOException, which a Runnable cannot, so it is rethrown
                // unchecked for run to pass on.
                HostWindow.generate(dir.toFile());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        String c = Files.readString(dir.resolve("tmr2.c"));
        // 0x8000 is bit 15 alone, the TON position in the TCON layout these tests use: the timer
        // on, every other field zero.
        assertTrue(c.contains("T2CON = 0x8000;"), c);
        // 1000 counts at 4 MHz take 1000 / 4000000 = 250 us, written as a four-digit hex count.
        assertTrue(c.contains("PR2 = 0x03E8; /* Period Value = 250 us */"), c);
        // The Wide initializer writes the low half 0x2345 to PR2 and the high half 0x1 to PR3.
        assertTrue(c.contains("PR2 = 0x2345;"), c);
        assertTrue(c.contains("PR3 = 0x1;"), c);
        assertTrue(c.contains("uint32_t TMR2_Period32BitGet") && c.contains("uint16_t TMR2_Period16BitGet"), c);
        // With a ticker factor of 5, the callback runs once the tick count reaches 5.
        assertTrue(c.contains("if (++tmr2Ticks >= 5)"), c);
        String h = Files.readString(dir.resolve("tmr2.h"));
        assertTrue(h.contains("void TMR2_InitializerDefault(void);") && h.contains("void TMR2_Wide(void);"), h);
        assertTrue(h.contains("void TMR2_CallBack(void);"), h);

        // Generating takes TMR2 off the generate list; a later change, here a new count, puts it
        // back.
        assertFalse(PCGManager.getManager().getGenerateList().contains(t.mode));
        t.type("periodValueInput", "100");
        assertTrue(PCGManager.getManager().getGenerateList().contains(t.mode));
    }
}
