/*
 * Drives one timer mode after another through its screen, each test on a freshly loaded device,
 * and reads results back from the selected initializer, the mode's alerts and lock message, and
 * the pin manager. Cases cover period entry as time or count, clock sources with their pins and
 * alerts, gate and sync, 32-bit pairing, interrupts, the initializer bar, system clock changes,
 * clean-up and reopening.
 */
package garvoto;

import static garvoto.HostDriver.pinFree;
import static garvoto.HostDriver.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;

import host.Device;
import host.HostWindow;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TimerModeTest {

    /**
     * Raised when a clock pin that is a PPS function, T3CK in these tests, has no pin placed for
     * the module.
     */
    private static final String ALERT_NO_PIN = "The CK pin is not allocated to this module";

    @BeforeEach
    void openDevice() {
        Device.load();
    }

    @Test
    void screenOpensOnDefaultInitializer() {
        HostDriver t = new HostDriver("TMR2");
        assertEquals("InitializerDefault", t.init().getName());
        assertEquals("enabled", t.init().getOptionByAlias("TON"));
        // FOSC/2 runs the timer at the peripheral clock, 4 MHz here; the period conversions below
        // start from it.
        assertEquals("4000000.0", t.extra("timerFrequency"));
        assertTrue(t.checked("enableTimerOperation"));
        assertEquals("FOSC/2", t.chosen("selectClock"));
        assertEquals("1:1", t.chosen("selectPrescalar"));
        assertEquals("0x0", t.text("periodValueInput"));
        assertTrue(PCGManager.getManager().getGenerateList().contains(t.mode));
    }

    @Test
    void periodTimeGivesCountClampedToLimit() {
        HostDriver t = new HostDriver("TMR2");
        t.type("periodInput", "10ms");
        // At 4 MHz and 1:1, 10 ms is 0.01 × 4000000 = 40000 counts, stored both as the count
        // setting and in PR2.
        assertEquals("40000", t.extra("tmrPeriodValue"));
        assertEquals("40000", t.init().getOption("PR2"));
        assertEquals("10 ms", t.text("periodInput"));

        // 1.049 s at 4 MHz / 64 is 65562 counts, just within the shown "1.049 s" maximum.
        t.choose("selectPrescalar", "1:64");
        // At 1:64 the rate is 4000000 / 64 = 62500 Hz; a count above 65535 is clamped rather than
        // the time refused.
        t.type("periodInput", "1.049s");
        assertEquals("65535", t.extra("tmrPeriodValue"));
    }

    @Test
    void periodCountInDecimalOrHexShowsTimeAndOverLimitKeepsPrevious() {
        HostDriver t = new HostDriver("TMR2");
        t.type("periodValueInput", "1000");
        assertEquals("1000", t.extra("tmrPeriodValue"));
        // 1000 counts at 4 MHz last 250 us.
        assertEquals("250 us", t.text("periodInput"));
        t.type("periodValueInput", "0x7D0");
        assertEquals("2000", t.init().getOption("PR2"));
        t.type("periodValueInput", "70000");
        // 70000 is above the 16-bit limit of 65535, so the value is refused and 2000 stays.
        assertEquals("2000", t.extra("tmrPeriodValue"));

        // A caller's event past the limit, with a fraction or below zero, is refused by the mode itself.
        for (String count : new String[] {"0x10000", "12.5", "-5"}) {
            // The event goes straight to the mode, past the field's verifier; 0x10000 is 65536,
            // one over the limit.
            run(() -> t.mode.viewerChanged(new ViewerEvent(t.viewer, "setting", "tmrPeriodValueChanged", count)));
            assertEquals("2000", t.extra("tmrPeriodValue"));
        }
    }

    @Test
    void prescalerRecomputesPeriod() {
        HostDriver t = new HostDriver("TMR2");
        t.type("periodValueInput", "1000");
        t.choose("selectPrescalar", "1:8");
        assertEquals("1:8", t.init().getOptionByAlias("TCKPS"));
        // 1:8 slows the count to 500 kHz, so 1000 counts take 2 ms.
        assertEquals("2 ms", t.text("periodInput"));
    }

    @Test
    void extendedClockSourcesSetFrequencyPinsAndAlerts() {
        HostDriver t = new HostDriver("TMR2");
        t.choose("selectClock", "LPRC");
        // LPRC is stored as TCS External with TECS naming the source; the timer then counts at 31
        // kHz.
        assertEquals("External", t.init().getOptionByAlias("TCS"));
        assertEquals("LPRC", t.init().getOptionByAlias("TECS"));
        assertEquals("31000.0", t.extra("timerFrequency"));
        assertEquals("LPRC", t.chosen("selectClock"));

        t.choose("selectClock", "SOSC");
        assertEquals("SOSC is not configured in the system", t.mode.getAlerts().get(1));

        t.choose("selectClock", "T2CK");
        // Each pin clock holds its pin while chosen and gives it back when another source is
        // picked.
        assertFalse(pinFree("T2CK"));
        t.choose("selectClock", "TMRCK");
        assertTrue(pinFree("T2CK"));
        assertFalse(pinFree("TMRCK"));

        t.choose("selectClock", "FOSC/2");
        assertTrue(pinFree("TMRCK"));
        // Back on FOSC/2 no pin is held, the alerts are gone and the 4 MHz rate returns.
        assertTrue(t.mode.getAlerts().isEmpty());
        assertEquals("4000000.0", t.extra("timerFrequency"));
    }

    /** TMR4, the device's last timer: 32-bit mode but no TMR5 to pair with; no TECS, its clock External. */
    private static HostDriver lastTimer() {
        // The module must be in the manager before HostDriver can start it by name; TCS defaults
        // to External and TCKPS offers only 1:1.
        PCGManager.getManager().addModule(new Module("TMR4", new ModuleData(List.of(
                new Register("T4CON", "TCON", new Setting("TON", "TON", 15, "disabled"), new Setting("TGATE", "TGATE", 6, "disabled"),
                        new Setting("T32", "T32", 3, "disabled"), new Setting("TCKPS", "TCKPS", 4, "1:1", new Option("1:1", 0)),
                        new Setting("TCS", "TCS", 1, "External", new Option("FOSC/2", 0), new Option("External", 1))),
                new Register("TMR4", "TMR", new Setting("TMR4", "TMR", 0, "0")),
                new Register("PR4", "PR", new Setting("PR4", "PR", 0, "0"))), new Interrupt("TI"))));
        return new HostDriver("TMR4");
    }

    @Test
    void externalClockWithoutExtendedSettingOpens() {
        // With no TECS to name a source, the screen still opens on External.
        assertEquals("External", lastTimer().chosen("selectClock"));
    }

    @Test
    void timerClockPinOfPpsFunctionRaisesAlert() {
        HostDriver t = new HostDriver("TMR3");
        t.type("periodValueInput", "1000");
        t.choose("selectClock", "T3CK");
        // On TMR3 the clock pin is stored directly as the TCS option, not as External with TECS.
        assertEquals("T3CK", t.init().getOptionByAlias("TCS"));
        assertEquals(ALERT_NO_PIN, t.mode.getAlerts().get(0));
        // The period waits for the input frequency instead of keeping the peripheral clock's.
        assertEquals("0.0", t.extra("timerFrequency"));
        // With a 0 Hz input no time can be given for the count, so the period reads "-".
        assertEquals("-", t.extra("tmrPeriod"));
    }

    @Test
    void inputFrequencyRecomputesPeriodAndNonPositiveIsZero() {
        HostDriver t = new HostDriver("TMR2");
        t.choose("selectClock", "T2CK");
        t.type("periodValueInput", "1000");
        // The comma is accepted as a thousands separator.
        t.type("externalClockInput", "32,768");
        assertEquals("32768.0", t.extra("timerFrequency"));
        // 1000 counts at 32768 Hz take 1000 / 32768 = 0.0305176 s, shown as 30.518 ms.
        assertEquals("30.518 ms", t.text("periodInput"));
        t.type("externalClockInput", "0");
        assertEquals("0.0", t.extra("timerFrequency"));
        // A zero frequency leaves no period to compute.
        assertEquals("-", t.extra("tmrPeriod"));
    }

    @Test
    void gateTakesAndReleasesClockPin() {
        HostDriver t = new HostDriver("TMR2");
        t.click("enableGateOperation");
        assertEquals("enabled", t.init().getOptionByAlias("TGATE"));
        // The gate takes the T2CK pin even while the clock is FOSC/2, and gives it back when
        // switched off.
        assertFalse(pinFree("T2CK"));
        t.click("enableGateOperation");
        assertTrue(pinFree("T2CK"));
    }

    @Test
    void timerOnAndClockSyncAreStored() {
        HostDriver t = new HostDriver("TMR3");
        t.click("enableTimerOperation");
        // TON starts enabled, so one click turns it off.
        assertEquals("disabled", t.init().getOptionByAlias("TON"));
        t.choose("selectClock", "T3CK");
        // Sync is clicked after T3CK is chosen; with that clock the box is enabled, as checked
        // further down.
        t.click("enableSyncOperation");
        assertEquals("enabled", t.init().getOptionByAlias("TSYNC"));
    }

    @Test
    void bit32ModeClaimsNextTimerAndSplitsCount() {
        HostDriver t = new HostDriver("TMR2");
        HostDriver tmr3 = new HostDriver("TMR3");
        t.click("bit32Mode");
        // 32-bit mode on TMR2 locks TMR3, whose screen shows this message, and the manager no
        // longer returns 0 for taking TMR3 over.
        assertEquals("This Timer is used as 32 bit timer with TMR2", tmr3.mode.getLockMessage());
        assertNotEquals(0, PCGManager.getManager().canTakeOverModule("TMR3"));
        t.type("periodValueInput", "0x12345");
        // 0x12345 is 74565; PR2 gets the lower 16 bits, 0x2345 = 9029, and the upper half 0x1 goes
        // to the configuration model.
        assertEquals("74565", t.extra("tmrPeriodValue"));
        assertEquals("9029", t.init().getOption("PR2"));
        assertEquals("0x1", ((Tmr_32bv2DefaultConfiguration) t.mode.getDataModel()).getUpperHalfValue());

        // A clock change refreshes TMR3, which has no 32-bit mode, after TMR2: TMR2 keeps its limit.
        run(() -> PCGManager.getManager().setPeripheralClockFrequency(8000000f));
        t.type("periodInput", "20ms");
        // At 8 MHz, 20 ms is 0.02 × 8000000 = 160000 counts, past 65535, and it is taken because
        // the 32-bit limit still holds.
        assertEquals("160000", t.extra("tmrPeriodValue"));

        t.click("bit16Mode");
        assertNull(tmr3.mode.getLockMessage());
        // 16-bit mode unlocks TMR3 and the manager's answer goes back to 0.
        assertEquals(0, PCGManager.getManager().canTakeOverModule("TMR3"));
        t.type("periodValueInput", "0x12345");
        // With the 16-bit limit back, 0x12345 is refused and the count reads 0, not 74565.
        assertEquals("0", t.extra("tmrPeriodValue"));

        // Without a timer to pair with, 32-bit mode is not taken.
        HostDriver last = lastTimer();
        last.click("bit32Mode");
        // The click is undone: T32 stays disabled, the 16-bit choice stays checked and width32
        // stays false.
        assertEquals("disabled", last.init().getOptionByAlias("T32"));
        assertTrue(last.checked("bit16Mode"));
        assertEquals("false", last.mode.getDataModel().getGlobalSetting("width32"));
    }

    @Test
    void interruptAndCallbackRate() {
        HostDriver t = new HostDriver("TMR2");
        t.click("interruptEnable");
        assertTrue(t.mode.getDataModel().usesInterrupt("TI"));
        t.type("periodValueInput", "1000");
        t.type("tickerFactor", "10");
        assertEquals("10", t.mode.getDataModel().getGlobalSetting("tickerFactorValue"));
        // The callback period is the timer period times the factor: 250 us × 10 = 2.5 ms.
        assertEquals("2.5 ms", t.extra("tickerInSec"));
        t.click("interruptEnable");
        assertFalse(t.mode.getDataModel().usesInterrupt("TI"));
    }

    @Test
    void initializerBarAddsSelectsRenamesAndRemoves() {
        HostDriver t = new HostDriver("TMR2");
        t.click("addButton");
        t.click("addButton");
        // Each Add selects the new initializer; the first is InitializeNew, the second
        // InitializeNew1.
        assertEquals("InitializeNew1", t.init().getName());
        t.type("nameField", "Fast");
        t.type("commentField", "fast tick");
        assertEquals("Fast", t.init().getName());
        assertEquals("fast tick", t.init().getComment());

        t.choose("initializerBox", "InitializeNew");
        // The order is InitializerDefault, InitializeNew, Fast, so InitializeNew is index 1.
        assertEquals(1, t.mode.getDataModel().getSelectedInitializerIndex());
        t.click("removeButton");
        assertEquals(2, t.mode.getDataModel().getInitializers().size());
        // Removing the selected index 1 leaves two, and Fast, now at index 1, is selected.
        assertEquals("Fast", t.init().getName());
    }

    @Test
    void systemClockChangeRecomputesFrequencyAndPeriod() {
        HostDriver t = new HostDriver("TMR2");
        t.type("periodValueInput", "1000");
        run(() -> PCGManager.getManager().setPeripheralClockFrequency(8000000f));
        // FOSC/2 follows the peripheral clock: at 8 MHz, 1000 counts take 125 us.
        assertEquals("125 us", t.extra("tmrPeriod"));
        t.choose("selectClock", "SOSC");
        run(() -> PCGManager.getManager().setSOSCClockFrequency(32768f));
        // A SOSC frequency set by the system reaches the timer while SOSC is its clock.
        assertEquals("32768.0", t.extra("timerFrequency"));
    }

    @Test
    void pinManagerAllocationClearsAndDeallocationRaisesAlert() {
        HostDriver t = new HostDriver("TMR3");
        t.click("enableGateOperation");
        run(() -> PCGManager.getManager().placePPSFunction("T3CK", true));
        // Placing T3CK on a pin clears the alert the gate raised; removing it raises the alert
        // again.
        assertTrue(t.mode.getAlerts().isEmpty());
        run(() -> PCGManager.getManager().placePPSFunction("T3CK", false));
        assertEquals(ALERT_NO_PIN, t.mode.getAlerts().get(0));
    }

    @Test
    void cleanUpReleasesPinListenerInterruptsAndGenerateList() {
        HostDriver t = new HostDriver("TMR2");
        t.click("enableGateOperation");
        t.click("interruptEnable");
        run(() -> t.mode.cleanUp());
        // cleanUp frees the gate pin, drops the TI interrupt and takes the mode off the generate
        // list.
        assertTrue(pinFree("T2CK"));
        assertFalse(t.mode.getDataModel().usesInterrupt("TI"));
        assertFalse(PCGManager.getManager().getGenerateList().contains(t.mode));
        run(() -> PCGManager.getManager().setPeripheralClockFrequency(8000000f));
        // After cleanUp the mode no longer follows clock changes, so the frequency stays at 4 MHz.
        assertEquals("4000000.0", t.extra("timerFrequency"));

        // A fresh device and mode show that cleanUp frees a TMRCK clock pin as well.
        Device.load();
        HostDriver ext = new HostDriver("TMR2");
        ext.choose("selectClock", "TMRCK");
        run(() -> ext.mode.cleanUp());
        assertTrue(pinFree("TMRCK"));
    }

    @Test
    void reloadValueIsStoredInDecimal() {
        HostDriver t = new HostDriver("TMR2");
        run(() -> t.mode.viewerChanged(new ViewerEvent(t.viewer, "setting", "tmrReloadValueChanged", "0x1F")));
        // Hex 0x1F is stored as 31; decimal input is stored as typed.
        assertEquals("31", t.extra("tmrReloadValue"));
        run(() -> t.mode.viewerChanged(new ViewerEvent(t.viewer, "setting", "tmrReloadValueChanged", "42")));
        assertEquals("42", t.extra("tmrReloadValue"));
    }

    @Test
    void gateOnPpsClockPinRaisesAlert() {
        HostDriver t = new HostDriver("TMR3");
        t.click("enableGateOperation");
        // The gate on TMR3 depends on the T3CK pin, so turning it on raises the alert and turning
        // it off clears it.
        assertEquals(ALERT_NO_PIN, t.mode.getAlerts().get(0));
        t.click("enableGateOperation");
        assertTrue(t.mode.getAlerts().isEmpty());
    }

    @Test
    void clockChangeKeepsInputFrequencyWithoutExtendedClock() {
        HostDriver t = new HostDriver("TMR3");
        t.choose("selectClock", "T3CK");
        t.type("externalClockInput", "32768");
        run(() -> PCGManager.getManager().setPeripheralClockFrequency(8000000f));
        // T3CK does not follow the peripheral clock, so the typed 32768 Hz survives the change to
        // 8 MHz.
        assertEquals("32768.0", t.extra("timerFrequency"));
    }

    @Test
    void externalSourceIsShownWhenSwitchingInitializers() {
        HostDriver t = new HostDriver("TMR2");
        t.choose("selectClock", "LPRC");
        t.click("addButton");
        assertEquals("FOSC/2", t.chosen("selectClock"));
        t.choose("initializerBox", "InitializerDefault");
        // Switching back shows LPRC again, rebuilt from TCS External and TECS LPRC, while the new
        // initializer showed FOSC/2.
        assertEquals("LPRC", t.chosen("selectClock"));
    }

    @Test
    void eachTimerComparesWithItsOwnClockInput() {
        HostDriver tmr2 = new HostDriver("TMR2");
        HostDriver tmr3 = new HostDriver("TMR3");
        tmr2.choose("selectClock", "SOSC");
        tmr2.choose("selectClock", "T2CK");
        // Moving from SOSC to T2CK clears the SOSC alert, raises none for T2CK, and opens the
        // frequency field.
        assertTrue(tmr2.mode.getAlerts().isEmpty());
        assertTrue(((JTextField) tmr2.get("externalClockInput")).isEnabled());
        tmr3.choose("selectClock", "T3CK");
        // With T3CK on TMR3 the sync box is enabled, just as T2CK enables the input field on TMR2.
        assertTrue(((AbstractButton) tmr3.get("enableSyncOperation")).isEnabled());
    }

    @Test
    void reopenedGateOnPpsClockPinKeepsAlert(@TempDir Path dir) throws IOException {
        HostDriver t = new HostDriver("TMR3");
        t.click("enableGateOperation");
        File file = dir.resolve("project.cfg").toFile();
        HostWindow.save(List.of(t.mode), file);
        Device.load();
        // The reopened TMR3 starts from the saved data for its name on a freshly loaded device,
        // where T3CK has no pin.
        HostDriver reopened = new HostDriver("TMR3", HostWindow.open(file).get("TMR3"));
        assertEquals(ALERT_NO_PIN, reopened.mode.getAlerts().get(0));
    }
}
