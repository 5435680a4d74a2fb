package garvoto;

import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

/**
 * The timer mode's model: the host's initializers and settings, plus the instance number, the
 * 32-bit mode and the upper half of a 32-bit period count.
 */
public class Tmr_32bv2DefaultConfiguration extends ModuleConfigurationModel {

    private final String instanceNumber;
    private boolean useBitMode;
    private String upperHalfValue;

    public Tmr_32bv2DefaultConfiguration(String instanceNumber) {
        this.instanceNumber = instanceNumber;
    }

    public String getInstanceNumber() {
        return instanceNumber;
    }

    public boolean getUseBitMode() {
        return useBitMode;
    }

    public void setUseBitMode(boolean useBitMode) {
        this.useBitMode = useBitMode;
    }

    public String getUpperHalfValue() {
        return upperHalfValue;
    }

    public void setUpperHalfValue(String upperHalfValue) {
        this.upperHalfValue = upperHalfValue;
    }

    /** The timer interrupt is on when the model uses TI. */
    public boolean getUseInterrupt() {
        return usesInterrupt(Tmr_32bv2DefaultMode.TMR_INTERRUPT_ENABLE);
    }
}
