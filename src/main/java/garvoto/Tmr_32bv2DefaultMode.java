/*
 * Configures one timer instance within the PCG framework. It turns viewer edits into register
 * options and derived values, which it keeps in a Tmr_32bv2DefaultConfiguration model. Each
 * initializer holds the TCON, TMR<n> and PR<n> register settings. It also holds string settings
 * for the period count, period in seconds, input frequency, ticker multiplier and reload value.
 * Most edits recompute the period from count, prescaler and frequency, then redraw through
 * displayCurrentInitializerSettings, which needs the viewer that enableMode creates. The mode also
 * claims and releases clock input pins with alerts, pairs with the next timer for 32-bit
 * operation, follows PCGManager clock changes, and saves and restores its settings.
 */
package garvoto;

import com.microchip.mplab.modules.mcc.common.formatter.SecondsFormatter;
import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.Iterator;
import java.util.Locale;

/**
 * The mode listens to its own viewer and to module events. enableMode registers it with the viewer
 * and with PCGManager for clock events, and cleanUp removes both registrations.
 */
public class Tmr_32bv2DefaultMode  extends ModuleMode implements ViewerEventListener, ModuleEventListener  {

    /**
     * ON is compared with the stored interrupt state in enableMode and in reloadConfiguration.
     */
    public static final boolean ON = true;
    public static final boolean OFF = false;
    public static final boolean SET = true;
    public static final boolean RESET = false;
    
    //Module Mode data
    public static final String TMR_ON = "TON";
    /**
     * These aliases name settings inside the module data. TSYNC, T32 and TECS exist only on some
     * instances, so displayCurrentInitializerSettings and enableMode check containsSettingByAlias
     * before reading them.
     */
    public static final String TMR_GATE_OPERATION = "TGATE";
    public static final String TMR_BITMODE_OPERATION = "T32";
    public static final String TMR_PRESCALAR = "TCKPS";
    public static final String TMR_SLEEP_OPERATION = "TSIDL";
    public static final String TMR_CLOCK = "TCS";
    public static final String TMR_CLOCK_EXTENDED = "TECS";
    public static final String TMR_SYNC_OPERATION = "TSYNC";
    /**
     * These are TCS option values. viewerChanged treats any value other than FOSC/2 as an external
     * source, while enableMode and pinDeallocated compare against External.
     */
    public static final String TMR_CLOCK_OPERATION_ENABLE = "External";
    public static final String TMR_CLOCK_OPERATION_DISABLE = "FOSC/2";
    /**
     * Joined with the instance number, this names the period register option in
     * updatePeriodRegisterValues, for example "PR2". Used alone, it is the alias that receives the
     * "Period Value" comment.
     */
    public static final String TMR_PERIOD = "PR";
    
    //ticker data
    public static final String TICKER_CHANGED = "tickerChanged";
    /**
     * TICKER_PERIOD is the multiplier stored in each initializer, and TICKER_VALUE_SEC is the
     * resulting time. TICKER_FACTOR is a global model setting that copies the multiplier of the
     * selected initializer.
     */
    public static final String TICKER_PERIOD = "tickerPeriod";
    public static final String TICKER_VALUE_SEC = "tickerInSec";
    public static final String TICKER_FACTOR = "tickerFactorValue";
    
    //Interrupts
    public static final String TMR_INTERRUPT_ENABLE = "TI";
    /**
     * These two strings are passed with TI to addToIntSrcList whenever the interrupt is turned on.
     */
    public static final String TMR_INTERRUPT_ENABLE_FUNCTION = "Enabled";
    public static final String TMR_INTERRUPT_ENABLE_DISPLAY = "Timer Enabled";
    
    //Clock Frequency    
    private final float TMR_EXTERNAL_FREQUENCY_DEFAULT = 0.0f;
    /**
     * Each initializer stores its input clock frequency as a string under timerFrequency. Every
     * period calculation parses it back with Double.parseDouble.
     */
    public static final String TMR_FREQUENCY_CHANGED = "frequencyChanged";
    public static final String TMR_FREQUENCY = "timerFrequency";
    
    /**
     * Set when an external source starts at zero frequency, or when a non-positive frequency is
     * entered. Only a positive frequency entry clears it, and every redraw passes it to the
     * viewer.
     */
    private boolean displayFrequencyMessage = false;
    /**
     * Working value that the clock-source handlers and updateTimerFrequency write before copying
     * it into the TMR_FREQUENCY setting. The period calculations read the setting, not this field.
     */
    public float timerFrequency;
    
    //Period in S
    public static final String TMR_PERIOD_S = "tmrPeriod";
    /**
     * These are viewer property names. A change to them triggers recalculation in viewerChanged.
     */
    public static final String TMR_PERIOD_CHANGED = "tmrPeriodChanged";
    public static final String TMR_PERIOD_S_DEFAULT = "0";
    
    //Period value
    public static final String TMR_PERIOD_VALUE = "tmrPeriodValue";  
    /**
     * Period counts are stored as decimal strings. For example, a typed "0x10" is stored as "16".
     */
    public static final String TMR_PERIOD_VALUE_DEFAULT = "0";
    public static final String TMR_PERIOD_VALUE_CHANGED = "tmrPeriodValueChanged";       
    
    /**
     * maxPeriodValueLimit switches between 65535 and 4294967295 with the T32 option. It bounds
     * typed counts and counts derived from seconds.
     */
    public static final long MAX_PERIOD_VALUE_16B = 0xFFFF;
    public static final long MAX_PERIOD_VALUE_32B = 0xFFFFFFFFL; 
    public long maxPeriodValueLimit = MAX_PERIOD_VALUE_16B;
    /**
     * Holds the limit as upper-case hex for the viewer, for example "0xFFFF" in 16-bit mode or
     * "0xFFFFFFFF" in 32-bit mode.
     */
    private String maxReloadPeriodValue = "0x0";
    /**
     * The period in seconds at the limit count. computeTimerPeriodInSecs(Initializer) sets it to
     * "-" when the frequency is not positive.
     */
    private String maxPeriodValue = "-";
    private String minPeriodValue ="0 ns";
    private boolean displayPeriodMessage = false;
    /**
     * Set when a typed count is outside 0 to the limit, and cleared by the next count that parses
     * and fits.
     */
    private boolean displayPeriodValueMessage = false;        
    
    //Tmr Upper Half in BitMode
    private static final String TMR_PERIOD_UPPER_HALF = "tmrUpperHalf";
      
    //Reload value
    public static final String TMR_RELOAD_VALUE = "tmrReloadValue";      
    /**
     * The reload value is kept only as a string setting. It does not enter the period
     * calculations.
     */
    public static final String TMR_RELOAD_VALUE_DEFAULT = "0";  
    public static final String TMR_RELOAD_VALUE_CHANGED = "tmrReloadValueChanged";     
       
    
    //Clock Pin
    private final String TIMER_CLOCK_PIN = "CK";    
    /**
     * Non-null while this module holds the T<n>CK input pin. Handlers request the pin only when
     * this is null, and they set it back to null after releasing.
     */
    private Pin clockPin = null;
    /**
     * Alert ids 0, 1 and 2 keep the CK-pin, SOSC and EXT-pin alerts apart, so removing one alert
     * does not touch the others.
     */
    private final int ALERT_ID_NO_CLOCK_PIN = 0;
    private final String ALERT_MESSAGE_NO_CLOCK_PIN = "The CK pin is not allocated to this module";
    
    //Clock EXT Pin
    private final String TIMER_CLOCK_EXT_PIN = "CKEXT";    
    /**
     * Holds the TMRCK input pin that the extended-clock EXT choice claims, in the same way
     * clockPin holds T<n>CK.
     */
    private Pin clockExtPin = null;
    private final int ALERT_ID_NO_CLOCK_EXT_PIN = 2;
    private final String ALERT_MESSAGE_NO_CLOCK_EXT_PIN = "The EXT pin is not allocated to this module";
        
    /**
     * Raised when the SOSC source is chosen but the SOSC frequency read back is zero or below.
     */
    public static final String ALERT_MESSAGE_NO_SOSC_CLK = "SOSC is not configured in the system";
    public static final int ALERT_ID_NO_SOSC_CLK = 1;
    
    //Extended clock
    public static final String TMR_CLOCK_EXTENDED_OPERATION_LPRC = "LPRC";
    /**
     * LPRC and SOSC take their frequency from PCGManager. The TCK and EXT choices keep a frequency
     * the user entered.
     */
    public static final String TMR_CLOCK_EXTENDED_OPERATION_SOSC = "SOSC";
    public static  String  TMR_CLOCK_EXTENDED_OPERATION_TCK;
    public static  String  TMR_CLOCK_EXTENDED_OPERATION_EXT;
      
    
    /**
     * viewer stays null until enableMode. codeGenerated records a successful generation so that
     * the next edit can queue the module again.
     */
    private Tmr_32bv2DefaultModeViewer viewer;
    private Tmr_32bv2DefaultConfiguration model;
    private boolean codeGenerated;
    /**
     * The digits of the module name. They build register names such as TMR2 and PR2, and the
     * neighbour names used for 32-bit pairing.
     */
    String instanceNumber;   

    /**
     * Converts between seconds as doubles and the display strings used for the period fields.
     */
    private final SecondsFormatter secondsFormatter;
    
    /**
     * Caches whether the device has the TECS setting. enableMode refreshes it before
     * updateTimerFrequency reads it, and each redraw refreshes it as well.
     */
    private boolean extendedClockPresent = false;
          
    /**
     * Builds the model but not the viewer. Any call that redraws must wait for enableMode.
     */
    public Tmr_32bv2DefaultMode(Module moduleBase) {
        super(moduleBase, ""); 
        // Strips the letters from the module name, so "TMR2" gives "2".
        instanceNumber = moduleBase.getModuleName().replaceAll("[aA-zZ]","");
        model = new Tmr_32bv2DefaultConfiguration(instanceNumber);
        // The limit is still the 16-bit value here, so this yields "0xFFFF".
        maxReloadPeriodValue = "0x"+Long.toString(maxPeriodValueLimit, 16).toUpperCase(Locale.ENGLISH);    
        // These names are static and shared by every mode object, so
        // displayCurrentInitializerSettings and viewerChanged set "T<n>CK" again for their own
        // instance before it is compared.
        TMR_CLOCK_EXTENDED_OPERATION_TCK = "T"+ instanceNumber +"CK";
        TMR_CLOCK_EXTENDED_OPERATION_EXT = "TMRCK";  
        secondsFormatter = new SecondsFormatter();
            
    }
    
  
    
    /**
     * Returns null in every case. It only records which clock pin the framework assigned.
     */
    @Override
    public String pinAllocated(Pin pin) {
      
       // A function name containing CK but not CKEXT is the timer clock input. setClockPin makes
       // it a digital input, and the missing-pin alert is cleared.
       if (pin.getFunctionName().contains(TIMER_CLOCK_PIN) && !pin.getFunctionName().contains(TIMER_CLOCK_EXT_PIN)) {
            setClockPin(pin);
            removeAlert(ALERT_ID_NO_CLOCK_PIN);
        }
        // "CKEXT" also contains "CK", so the check above leaves a CKEXT pin to this branch, which
        // stores it as the clock-ext pin.
        if (pin.getFunctionName().contains(TIMER_CLOCK_EXT_PIN)) {
            setClockExtPin(pin);
            removeAlert(ALERT_ID_NO_CLOCK_EXT_PIN);
        }        
        return null;
    }
      
    @Override
    public void pinDeallocated(Pin pin) {
        
        // Both options are read before branching, because either one decides whether the lost pin
        // is still needed.
        String clockSourceValue = model.getSelectedInitializer().getOptionByAlias(Tmr_32bv2DefaultMode.TMR_CLOCK);
        String gateValue = model.getSelectedInitializer().getOptionByAlias(Tmr_32bv2DefaultMode.TMR_GATE_OPERATION);
        // Losing the CK pin first clears its alert. The alert is raised again only if the clock
        // source is External or the gate is enabled.
        if (pin.getFunctionName().contains(TIMER_CLOCK_PIN) && !pin.getFunctionName().contains(TIMER_CLOCK_EXT_PIN)) {
           clockPin = null;
           removeAlert(ALERT_ID_NO_CLOCK_PIN);
           if (clockSourceValue.equalsIgnoreCase(TMR_CLOCK_OPERATION_ENABLE)) {
            reportAlert(ALERT_ID_NO_CLOCK_PIN, ALERT_MESSAGE_NO_CLOCK_PIN);
           }
           if (gateValue.equalsIgnoreCase("enabled")) {
            reportAlert(ALERT_ID_NO_CLOCK_PIN, ALERT_MESSAGE_NO_CLOCK_PIN);
           }
           
        }
        // As in pinAllocated, a CKEXT function is left to this branch by the "CK" one above.
        if (pin.getFunctionName().contains(TIMER_CLOCK_EXT_PIN)) {
            // The EXT pin is needed only for an External clock source. Gate mode does not use it,
            // so only the clock source can raise this alert again.
            clockExtPin = null;
            removeAlert(ALERT_ID_NO_CLOCK_EXT_PIN);
            if (clockSourceValue.equalsIgnoreCase(TMR_CLOCK_OPERATION_ENABLE)) {
             reportAlert(ALERT_ID_NO_CLOCK_EXT_PIN, ALERT_MESSAGE_NO_CLOCK_EXT_PIN);
            }
        }         
    }
        
    /**
     * Builds a new initializer with default values, adds it to the model and makes it the selected
     * one.
     */
    private void addNewInitializer(String name) {
        Initializer init = new Initializer(name);
        ModuleData moduleData = super.getModuleData();
        moduleData.getRegistersIterator();  
        // TCON is found by alias, while the counter and period registers are found by name plus
        // instance number, for example TMR2 and PR2.
        Register tcon = moduleData.getRegisterByAlias("TCON");
        init.add(tcon.getRegisterInterface());
        
        Register counter = moduleData.getRegister("TMR"+ instanceNumber);
        
        init.add(counter.getRegisterInterface());
        
        Register pr = moduleData.getRegister("PR"+ instanceNumber);
        init.add(pr.getRegisterInterface());
        // A new initializer starts on the peripheral clock frequency, stored as a string under
        // TMR_FREQUENCY.
        timerFrequency = PCGManager.getManager().getPeripheralClockFrequency();

        // The global ticker factor is reset to 1 to match the ticker period of the new
        // initializer.
        model.setGlobalSetting(TICKER_FACTOR,"1");
        
        init.setAdditionalSetting(TMR_PERIOD_S, TMR_PERIOD_S_DEFAULT); 
        init.setAdditionalSetting(TICKER_PERIOD,"1"); 
        init.setAdditionalSetting(TICKER_VALUE_SEC, "0"); 
        init.setAdditionalSetting(TMR_FREQUENCY, String.valueOf(timerFrequency)); 
        init.setAdditionalSetting(TMR_PERIOD_VALUE , TMR_PERIOD_VALUE_DEFAULT);
        // Writes count 0 into the PR option. updatePeriodRegisterValues reads model.getUseBitMode,
        // so in 32-bit mode it also sets the upper half to "0x0".
        updatePeriodRegisterValues(init,init.getAdditionalSettingOption(TMR_PERIOD_VALUE));        
        init.setAdditionalSetting(TMR_RELOAD_VALUE, TMR_RELOAD_VALUE_DEFAULT);
        // Adding first and then selecting the last index makes the new initializer the one the
        // next redraw shows. TON and TSYNC are then set on that selected initializer.
        model.addInitializer(init);

        //set additional options
        model.setSelectedInitializer(model.getInitializers().size() - 1);
        
        //PCG defaults
        init.setOptionByAlias(TMR_ON, "enabled");
        if (moduleData.containsSettingByAlias(TMR_SYNC_OPERATION)) { // this only exists in some timer instances
            init.setOptionByAlias(TMR_SYNC_OPERATION, "disabled");
        }
       
    }
    
    /**
     * Recomputes the derived values of the selected initializer and passes them all to the viewer,
     * so viewer must already exist.
     */
    private void displayCurrentInitializerSettings() {
        TMR_CLOCK_EXTENDED_OPERATION_TCK = "T"+ instanceNumber +"CK";
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer initializer = model.getInitializers().get(selectedInitializerIndex);

        ModuleData data = super.getModuleData();
        boolean syncOptionPresent = data.containsSettingByAlias(TMR_SYNC_OPERATION);
        String syncOption;
        // The viewer receives null for any option the device lacks.
        if (syncOptionPresent) { // this only exists in some timer instances
            syncOption = initializer.getOptionByAlias(TMR_SYNC_OPERATION);
        } else {
            syncOption = null; 
        }
        boolean t32OptionPresent = data.containsSettingByAlias(TMR_BITMODE_OPERATION);
        String t32Option;
        if (t32OptionPresent) {
            t32Option = initializer.getOptionByAlias(TMR_BITMODE_OPERATION);
            // maxPeriodValueLimit is reset here from the selected initializer before any period is
            // computed, which keeps the limit in step with the initializer being shown.
            if (t32Option.equals("enabled")) {
                maxPeriodValueLimit = Tmr_32bv2DefaultMode.MAX_PERIOD_VALUE_32B;
            } else {
                maxPeriodValueLimit = Tmr_32bv2DefaultMode.MAX_PERIOD_VALUE_16B;
            }
        }
        else {
            t32Option = null; 
            maxPeriodValueLimit = Tmr_32bv2DefaultMode.MAX_PERIOD_VALUE_16B;
        }
        // This refreshes maxPeriodValue and the TMR_PERIOD_S setting before both are read for the
        // viewer below.
        computeTimerPeriodInSecs(initializer); 
        // Initializers without a ticker setting are shown with multiplier 1. The ticker time is
        // the period time multiplied by this multiplier.
        String tickerPeriod = "1";
        if (initializer.getAdditionalSettingOption(TICKER_PERIOD) != null) {
            tickerPeriod = initializer.getAdditionalSettingOption(TICKER_PERIOD);           
        }
        
        computeTickerTimerPeriodInSecs(initializer,Long.parseLong(initializer.getAdditionalSettingOption(Tmr_32bv2DefaultMode.TMR_PERIOD_VALUE)),Integer.parseInt(tickerPeriod));             
        // Rebuilt after the limit above may have changed, so the viewer sees "0xFFFFFFFF" in
        // 32-bit mode.
        maxReloadPeriodValue = "0x"+Long.toString(maxPeriodValueLimit, 16).toUpperCase(Locale.ENGLISH);
        
        // The two viewer overloads differ only in the extra TECS option passed after the clock
        // mode.
        extendedClockPresent = data.containsSettingByAlias(TMR_CLOCK_EXTENDED);
        if(extendedClockPresent) {
            viewer.displayCurrentInitializerSettings(
                selectedInitializerIndex,       //initializer   
                initializer.getOptionByAlias(TMR_ON), //on 
                initializer.getOptionByAlias(TMR_GATE_OPERATION), //gate
                initializer.getOptionByAlias(TMR_PRESCALAR), //prescalar
                t32Option, //bit mode                                    
                syncOption, //sync mode                
                initializer.getOptionByAlias(TMR_CLOCK), //clock mode
                initializer.getOptionByAlias(TMR_CLOCK_EXTENDED),//extended clock mode
                initializer.getAdditionalSettingOption(TMR_PERIOD_S), //Period in Sec
                initializer.getAdditionalSettingOption(TMR_PERIOD_VALUE), //Period in Clock Count
                initializer.getAdditionalSettingOption(TMR_RELOAD_VALUE), //reload
                maxReloadPeriodValue, //bit mode reload max value
                maxPeriodValue, //bit mode period max value
                minPeriodValue, //min value 
                displayPeriodMessage, //display period message
                displayPeriodValueMessage, //display error period value
                displayFrequencyMessage,
                initializer.getAdditionalSettingOption(TMR_FREQUENCY), //frequency
                tickerPeriod,
                initializer.getAdditionalSettingOption(TICKER_VALUE_SEC)             
            );
       }
       else {
            viewer.displayCurrentInitializerSettings(
                selectedInitializerIndex,       //initializer   
                initializer.getOptionByAlias(TMR_ON), //on 
                initializer.getOptionByAlias(TMR_GATE_OPERATION), //gate
                initializer.getOptionByAlias(TMR_PRESCALAR), //prescalar
                t32Option, //bit mode                                    
                syncOption, //sync mode                
                initializer.getOptionByAlias(TMR_CLOCK), //clock mode
                initializer.getAdditionalSettingOption(TMR_PERIOD_S), //Period in Sec
                initializer.getAdditionalSettingOption(TMR_PERIOD_VALUE), //Period in Clock Count
                initializer.getAdditionalSettingOption(TMR_RELOAD_VALUE), //reload
                maxReloadPeriodValue, //bit mode reload max value
                maxPeriodValue, //bit mode period max value
                minPeriodValue, //min value 
                displayPeriodMessage, //display period message
                displayPeriodValueMessage, //display error period value
                displayFrequencyMessage,
                initializer.getAdditionalSettingOption(TMR_FREQUENCY), //frequency
                tickerPeriod,
                initializer.getAdditionalSettingOption(TICKER_VALUE_SEC)           
            );
       }   
    }
    
    @Override
    public ModeContainer getViewer() {
        // Null until enableMode has run.
        return viewer;
    }

    @Override
    public void enableMode() {
        // Stays null on devices without TECS, which skips the extended-clock pin claims below.
        String clockExtValue = null;      
        ModuleData data = super.getModuleData(); 
        
        // reloadConfiguration may already have created the model with the saved initializers, and
        // this keeps them.
        if(model == null) {
            model = new Tmr_32bv2DefaultConfiguration(instanceNumber);
        }
        
        if(model.getInitializers().isEmpty()) {
            // "default" initializer is always created with a known set of values            
            addNewInitializer("InitializerDefault");
        }
        
        // The viewer receives the live initializer list and whether TECS exists, and it reports
        // edits back through viewerChanged.
        viewer = new Tmr_32bv2DefaultModeViewer(model.getInitializers(), data, hasExtendedClock(data));
        viewer.setName(this.getModuleName());
        viewer.addViewerListener(this);
        
        // extendedClockPresent must be set before updateTimerFrequency, which reads it to choose
        // LPRC, SOSC or a stored frequency.
        extendedClockPresent = data.containsSettingByAlias(Tmr_32bv2DefaultMode.TMR_CLOCK_EXTENDED);
        
        // updateTimerFrequency ends by refreshing the viewer, so the viewer must be created first.
        // setBitMode then recomputes the width32 and width16 flags for the loaded initializers.
        updateTimerFrequency();
        setBitMode();
        
        // Clock events from PCGManager arrive in pcgSettingChanged. cleanUp removes this listener.
        PCGManager.getManager().addPCGListener(this);
        String clockSourceValue  = model.getSelectedInitializer().getOptionByAlias(TMR_CLOCK);

        if (data.containsSettingByAlias(Tmr_32bv2DefaultMode.TMR_CLOCK_EXTENDED)) {
          clockExtValue = model.getSelectedInitializer().getOptionByAlias(TMR_CLOCK_EXTENDED);   
        }
        String gateValue = model.getSelectedInitializer().getOptionByAlias(TMR_GATE_OPERATION); 
            
        // An enabled gate needs the T<n>CK pin. The pin is requested only when it is available and
        // is not a PPS function. A PPS function raises the missing-pin alert, and an unavailable
        // pin changes nothing.
        if (gateValue.equalsIgnoreCase("enabled")) {
            if (clockPin == null) {
                String clkPinName = "T"+model.getInstanceNumber()+"CK";
                if (PCGManager.getManager().isPinAvailable(clkPinName, moduleBase)) {
                    if (!PCGManager.getManager().isPPSFunction(clkPinName, moduleBase)) {        
                        Pin pin = PCGManager.getManager().requestPin(clkPinName, moduleBase);
                        setClockPin(pin);
                        removeAlert(ALERT_ID_NO_CLOCK_PIN);
                    } else {
                        reportAlert(ALERT_ID_NO_CLOCK_PIN, ALERT_MESSAGE_NO_CLOCK_PIN);
                    }
                }
            }
            
        }
        else {
            // With the gate off, the CK-pin alert is cleared here. The clock-source check below
            // may still claim the pin.
            removeAlert(ALERT_ID_NO_CLOCK_PIN);
        }    

        if (clockSourceValue.equalsIgnoreCase(TMR_CLOCK_OPERATION_ENABLE) && clockExtValue != null) {
            // The TCK option is compared with the static T<n>CK name, which updateTimerFrequency
            // above has set for this instance through displayCurrentInitializerSettings.
            // The TMRCK option uses the clock-ext pin and its own alert id. A device without TECS
            // has no such option to claim a pin for.
            if (clockExtValue.equalsIgnoreCase(Tmr_32bv2DefaultMode.TMR_CLOCK_EXTENDED_OPERATION_TCK)) {
                if (clockPin == null) {
                    String clkPinName = "T"+model.getInstanceNumber()+"CK";
                    if (PCGManager.getManager().isPinAvailable(clkPinName, moduleBase)) {
                        if (!PCGManager.getManager().isPPSFunction(clkPinName, moduleBase)) {        
                            Pin pin = PCGManager.getManager().requestPin(clkPinName, moduleBase);
                            setClockPin(pin);
                            removeAlert(ALERT_ID_NO_CLOCK_PIN);
                        } else {
                            reportAlert(ALERT_ID_NO_CLOCK_PIN, ALERT_MESSAGE_NO_CLOCK_PIN);
                        }
                    }
                }
            }
            else if (clockExtValue.equalsIgnoreCase(Tmr_32bv2DefaultMode.TMR_CLOCK_EXTENDED_OPERATION_EXT)) {
                if (clockExtPin == null) {
                    // The TMRCK name serves both as the extended-clock option value and as the pin
                    // function that is requested.
                    String clkPinName = Tmr_32bv2DefaultMode.TMR_CLOCK_EXTENDED_OPERATION_EXT;
                    if (PCGManager.getManager().isPinAvailable(clkPinName, moduleBase)) {
                        if (!PCGManager.getManager().isPPSFunction(clkPinName, moduleBase)) {         
                            Pin pin = PCGManager.getManager().requestPin(clkPinName, moduleBase);
                            setClockExtPin(pin);
                            removeAlert(ALERT_ID_NO_CLOCK_EXT_PIN);
                            
                        } else {
                            reportAlert(ALERT_ID_NO_CLOCK_EXT_PIN, ALERT_MESSAGE_NO_CLOCK_EXT_PIN);
                        }
                    }
                }
            }                
        }
 
        // The global ticker factor follows the ticker period of the selected initializer, with 1
        // as the default.
        String tickerPeriod = "1";
        if (model.getSelectedInitializer().getAdditionalSettingOption(TICKER_PERIOD) != null) {
            tickerPeriod = model.getSelectedInitializer().getAdditionalSettingOption(TICKER_PERIOD);           
        }
        
        model.setGlobalSetting(TICKER_FACTOR,tickerPeriod);
        // The viewer's interrupt flag is cleared first. It is set only when the stored state is ON
        // and the model uses TI, which reloadConfiguration restores from the saved setting.
        boolean state = model.getUseInterrupt();
        viewer.setTMRIE(false);
        if (state == Tmr_32bv2DefaultMode.ON && model.usesInterrupt(TMR_INTERRUPT_ENABLE)) {
            addToIntSrcList(TMR_INTERRUPT_ENABLE, TMR_INTERRUPT_ENABLE_DISPLAY, TMR_INTERRUPT_ENABLE_FUNCTION);                
            viewer.setTMRIE(true);
        }        
        // The redraw also runs computeTimerPeriodInSecs, so the period is current before the
        // viewer shows it.
        computeTimerPeriodInSecs(model.getSelectedInitializer()); 
        displayCurrentInitializerSettings();

    }

    @Override
    public void additionalActions() {
        // Queues the module for code generation and asks for focus.
        addToGenerateList();
        needsFocus();
    }

    @Override
    protected void usingModulesChanged(ModuleEvent e) {
        
        // Integer.parseInt requires instanceNumber to be digits. For instance 3, the neighbour
        // checked is "TMR2".
        String preTimer = "TMR" + (Integer.parseInt(instanceNumber) - 1);
        
        if (e.getPropertyName().equalsIgnoreCase("addedUsingModule")) {
            if (super.isUsedByModule(preTimer)) {            
                // When the previous timer uses this one, this mode is locked with a message naming
                // that timer.
                super.lock("This Timer is used as 32 bit timer with "+ preTimer);   
            }
        } else if (e.getPropertyName().equalsIgnoreCase("removedUsingModule")) {
            // Only the removal of that previous timer unlocks this mode. Removal events from other
            // modules leave it locked.
            if (e.getSource().equals(preTimer)) {
                super.unlock();
            }
        }
    }
    
    @Override
    public void cleanUp() {
        //mode object
        if (viewer != null) {
            // The viewer listener is removed before the viewer is cleaned up, so the teardown
            // fires no events back into this mode.
            viewer.removeViewerListener(this);
            viewer.cleanUp();
        }
        if (model != null) {
            model.cleanUp();
        }
        PCGManager manager = PCGManager.getManager();
        //release the pins
        if(clockPin != null) {
            manager.releasePin(clockPin);
            clockPin = null;
        }
        if(clockExtPin != null) {
            manager.releasePin(clockExtPin);
            clockExtPin = null;
        }
        
        //remove listener
        manager.removePCGListener(this);
        // The module is also taken off the generate list and its interrupt entries are cleared.
        removeFromGenerateList();
        removeAllInterrupts();
    }
        
    @Override
    public SaveConfigurationData getSaveConfiguration() {
        // The TI flag and the upper half are stored as extra settings. reloadConfiguration reads
        // both back through getOtherSettingOption.
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        retVal.addSetting(TMR_INTERRUPT_ENABLE, Boolean.toString(model.usesInterrupt(TMR_INTERRUPT_ENABLE)));
        retVal.addSetting(TMR_PERIOD_UPPER_HALF, model.getUpperHalfValue()); //Upper half value in case of 32 bit mode.
        // Saves the property "mcc.save.pin" with the value "auto" beside the initializers.
        retVal.setSaveProperty("mcc.save.pin", "auto");
        return retVal;
    }
    
    @Override
    public String getConfigurationDescription() {
        // Returns the mode name.
        return this.getModeName(); //Mode name is the description
    }

    @Override
    public void codeGenerationSuccessful() {
        // codeGenerated makes viewerChanged put the module back on the generate list after the
        // next edit.
        removeFromGenerateList();
        codeGenerated = true;
    }
    
    @Override
    public void codeGenerationFailed() {
    }

    
    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    /**
     * Rebuilds each saved initializer with the TCON, TMR<n> and PR<n> registers, copies its saved
     * options and extra settings, and applies its 32-bit choice. It then restores the upper half
     * and the interrupt state. It returns null.
     */
    @Override
    public String reloadConfiguration(ReloadModuleData data) {
        if(model == null) {
            // model not initialized yet
            model = new Tmr_32bv2DefaultConfiguration(instanceNumber);
        }
        Initializer init;
        Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();
        ModuleData moduleData = super.getModuleData();
        
        while (initializers.hasNext()) {
            ReloadModuleData.ReloadedInitializer next = initializers.next();
            init = new Initializer(next.getName());
            init.setComment(next.getComment());
            
            // The registers must be added before the options are copied, since those options are
            // set on these registers.
            Register tcon = moduleData.getRegisterByAlias("TCON");
            init.add(tcon.getRegisterInterface());
        
            Register counter = moduleData.getRegister("TMR"+ instanceNumber);
            init.add(counter.getRegisterInterface());

            Register pr = moduleData.getRegister("PR"+ instanceNumber);
            init.add(pr.getRegisterInterface());
            
            // Saved options are copied by name and extra settings by key, so every saved key is
            // restored as stored.
            Iterator<String> settings = next.getSettings();
            while (settings.hasNext()) {
                String settingName = settings.next();
                init.setOption(settingName, next.getOption(settingName));
            }            
            
            Iterator<String> additionSettings = next.getAdditionalSettings();
            while (additionSettings.hasNext()) {
                String settingName = additionSettings.next();
 
                init.setAdditionalSetting(settingName, next.getAdditionalSetting(settingName));
            }
            boolean t32OptionPresent = moduleData.containsSettingByAlias(TMR_BITMODE_OPERATION);

            if (t32OptionPresent) {
                // For instance 2, this requests TMR3. The 32-bit limit and bit mode are set only
                // when canTakeOverModule returns 0. When it returns anything else, they keep their
                // current values.
                String nextTimerModuleName = "TMR" + (Integer.parseInt(instanceNumber) + 1);
                if (init.getOptionByAlias(TMR_BITMODE_OPERATION).equals("enabled")) {
                    if (PCGManager.getManager().canTakeOverModule(nextTimerModuleName) == 0) {
                        super.requestModule(nextTimerModuleName, null, this, true);
                        maxPeriodValueLimit = MAX_PERIOD_VALUE_32B;
                        model.setUseBitMode(true);
                        // setBitMode runs before addInitializer below, so the width flags it sets
                        // cover only the initializers added before this one.
                        setBitMode();
                    }
                }
                else {
                    maxPeriodValueLimit = MAX_PERIOD_VALUE_16B;
                    model.setUseBitMode(false);
                    setBitMode();
                }
            }
            model.addInitializer(init);
        }
        // Restores the upper half saved by getSaveConfiguration.
        String upperHalf = data.getOtherSettingOption(TMR_PERIOD_UPPER_HALF);

        model.setUpperHalfValue(upperHalf);
        
        String savedInterrupt = data.getOtherSettingOption(TMR_INTERRUPT_ENABLE);
        // An absent setting counts as false, so no interrupt is registered.
        boolean state = false;
        if(savedInterrupt != null) {
            state = Boolean.parseBoolean(savedInterrupt);
        }
        if (state == Tmr_32bv2DefaultMode.ON) {
            model.addUsedInterrupt(getModuleData().getInterrupt(TMR_INTERRUPT_ENABLE));
        } 
        return null;
    }

    @Override
    public String getCTemplate() {
        // Classpath paths of the C source and header templates used for generation.
        return "/garvoto/templates/template_c.c";
    }

    @Override
    public String getHTemplate() {
        return "/garvoto/templates/template_h.h";
    }

    @Override
    public void pcgSettingChanged(PCGEvent evt) {
        Object source = evt.getSource();
        // Events from other sources are ignored.
        if (source instanceof PCGManager) {
            pcgManagerActionPerformed(evt);
        }   
    }

    /**
     * viewer action performed
     * @param ve
     */
    @Override
    public void viewerChanged(ViewerEvent ve) {
        TMR_CLOCK_EXTENDED_OPERATION_TCK = "T"+ instanceNumber +"CK";
        Initializer initializer = model.getSelectedInitializer();
        String property = ve.getProperty().toString();
        String type = ve.getType();
           
        // Events of type "action" manage initializers through viewerAction. Events of type
        // "setting" change values of the selected initializer.
        if (type.equals("action")) {
            // handle the viewer actions 
            viewerAction(ve);
        }
        else if (type.equals("setting")){
            // handle changes to settings //
            if (property.equals(TMR_INTERRUPT_ENABLE)) {
                // "enabled" adds TI to the interrupt source list. Any other value removes all of
                // this module's interrupts, and the viewer flag follows.
                boolean use = false;
                if(ve.getValue().equals("enabled")){
                    addToIntSrcList(TMR_INTERRUPT_ENABLE, TMR_INTERRUPT_ENABLE_DISPLAY, TMR_INTERRUPT_ENABLE_FUNCTION);                                     
                    use = true;
                } else { 
                    removeAllInterrupts();                                   
                } 
                viewer.setTMRIE(use);
            }             
            else if (property.equals(TMR_RELOAD_VALUE_CHANGED)) {    //reload value
                String reloadValue; 
                // A value containing "0x" is read as hex from the third character on and stored in
                // decimal. For example, "0x1F" becomes "31". Hex that will not parse keeps the
                // previous value.
                if (ve.getValue().toString().contains("0x")) {
                    try {
                        reloadValue = Long.toString(Long.parseLong(ve.getValue().toString().substring(2),16)); 
                    } catch (NumberFormatException e) {
                        reloadValue = initializer.getAdditionalSettingOption(TMR_RELOAD_VALUE);
                    }
                }
                else {
                    // Input without "0x" is stored as typed.
                    reloadValue = ve.getValue().toString();
                }  
                // The period is recomputed and the viewer redrawn, so the display reflects the
                // stored reload value.
                initializer.setAdditionalSetting(TMR_RELOAD_VALUE, reloadValue);
                computeTimerPeriodInSecs(initializer);
                displayCurrentInitializerSettings();                
            }  
            else if (property.equals(TMR_PERIOD_VALUE_CHANGED)) {    //period value
                String periodValue; 
               
                try {
                    if (ve.getValue().toString().contains("0x")) {
                        periodValue = Long.toString(Long.parseLong(ve.getValue().toString().substring(2),16)); 
                    }
                    else {
                        periodValue = ve.getValue().toString();
                    }
                    // The value is parsed as a whole number, so a fraction is refused below. An
                    // entry above the limit or below zero keeps the previous count and turns on the
                    // out-of-range message. For example, 70000 exceeds 65535 in 16-bit mode.
                    long calculatedValue = Long.parseLong(periodValue);
     
                    if (calculatedValue > maxPeriodValueLimit || calculatedValue < 0) {
                       displayPeriodValueMessage = true;
                       periodValue = initializer.getAdditionalSettingOption(Tmr_32bv2DefaultMode.TMR_PERIOD_VALUE);
                    }   
                    else {
                      displayPeriodValueMessage = false;  
                    }    
                } catch (NumberFormatException e) {
                    // Input that does not parse keeps the previous count and leaves
                    // displayPeriodValueMessage as it was.
                    periodValue = initializer.getAdditionalSettingOption(Tmr_32bv2DefaultMode.TMR_PERIOD_VALUE);
                }    
                // The accepted count is written to the PR option. In 32-bit mode it is also split
                // into the upper half.
                initializer.setAdditionalSetting(Tmr_32bv2DefaultMode.TMR_PERIOD_VALUE, periodValue);
                updatePeriodRegisterValues(initializer,initializer.getAdditionalSettingOption(Tmr_32bv2DefaultMode.TMR_PERIOD_VALUE));
                computeTimerPeriodInSecs(initializer);
                displayCurrentInitializerSettings();
            }   
            else if (property.equals(TMR_PERIOD_CHANGED)) { // Period in S
                //set the new value and refresh the panel
                String period = ve.getValue().toString();
                // The entered seconds are stored, then turned into a count. The redraw recomputes
                // the seconds from that count. For example, 0.2 s at 4 MHz with 1:8 gives 100000,
                // which is clamped to 65535 in 16-bit mode and shown as 0.13107 s.
                double p = (double) secondsFormatter.stringToValue(period);
                initializer.setAdditionalSetting(Tmr_32bv2DefaultMode.TMR_PERIOD_S, String.valueOf(p));
                computeTimerPeriodCountFromPeriodInSecs(p, initializer);                    
                displayCurrentInitializerSettings();
            }       
            else if (property.equals(TMR_PRESCALAR)) {  //Prescalar
                // set the new value and refresh the panel 
                model.updateSelectedInitializer(property, ve.getValue().toString());
                
                // Compute new period and display
                computeTimerPeriodInSecs(initializer);
                displayCurrentInitializerSettings();

            }
            else if (property.equals(TMR_GATE_OPERATION)) { //Gate
                // set the new value and refresh the panel
                model.updateSelectedInitializer(property, ve.getValue().toString());
                
                // Enabling the gate claims T<n>CK as in enableMode. Disabling it releases the pin
                // if held, and both paths clear the pin alert.
                if (ve.getValue().equals("enabled")) {
                    if (clockPin == null) {
                        String clkPinName = "T"+model.getInstanceNumber()+"CK";
                        if (PCGManager.getManager().isPinAvailable(clkPinName, moduleBase)) {                            
                            if (!PCGManager.getManager().isPPSFunction(clkPinName, moduleBase)) {
                                Pin pin = PCGManager.getManager().requestPin(clkPinName, moduleBase);
                                setClockPin(pin);
                                removeAlert(ALERT_ID_NO_CLOCK_PIN);
                            } else {
                                reportAlert(ALERT_ID_NO_CLOCK_PIN, ALERT_MESSAGE_NO_CLOCK_PIN);
                            }
                        } 
                    } 
                    else {
                        removeAlert(ALERT_ID_NO_CLOCK_PIN);
                    }
                }
                else if (ve.getValue().equals("disabled")) {
                    if(clockPin != null) {
                        PCGManager.getManager().releasePin(clockPin);
                        clockPin = null;
                    }           
                    removeAlert(ALERT_ID_NO_CLOCK_PIN);                
                }
                
                // recalculate 
                computeTimerPeriodInSecs(initializer);
                displayCurrentInitializerSettings();
            }  
            else if (property.equals(TMR_CLOCK)) { //operation mode
                
                // set the new value and refresh the panel
                model.updateSelectedInitializer(property, ve.getValue().toString());
                
                // FOSC/2 takes the peripheral clock frequency and releases both clock pins,
                // because neither pin is used. It also clears the SOSC and pin alerts.
                if (ve.getValue().equals(Tmr_32bv2DefaultMode.TMR_CLOCK_OPERATION_DISABLE)) {
                  timerFrequency = PCGManager.getManager().getPeripheralClockFrequency();
                  
                  removeAlert(ALERT_ID_NO_SOSC_CLK);
                    
                  if(clockPin != null) {
                    PCGManager.getManager().releasePin(clockPin);
                    clockPin = null;
                  }           
                  removeAlert(ALERT_ID_NO_CLOCK_PIN);
                  
                  if(clockExtPin != null) {
                    PCGManager.getManager().releasePin(clockExtPin);
                    clockExtPin = null;
                  }           
                  removeAlert(ALERT_ID_NO_CLOCK_EXT_PIN);
                  initializer.setAdditionalSetting(Tmr_32bv2DefaultMode.TMR_FREQUENCY, Float.toString(timerFrequency));
                  computeTimerPeriodInSecs(initializer);  
                  
                }
                else {
                   //Value for e.g. EXT
                    timerFrequency = TMR_EXTERNAL_FREQUENCY_DEFAULT; 
                    displayFrequencyMessage = true;
                    initializer.setAdditionalSetting(Tmr_32bv2DefaultMode.TMR_FREQUENCY, Float.toString(timerFrequency));
                    computeTimerPeriodInSecs(initializer);
                    
                    // Any non-FOSC/2 source claims T<n>CK, whatever the extended-clock choice is.
                    if (clockPin == null) {
                        String clkPinName = "T"+model.getInstanceNumber()+"CK";
                        if (PCGManager.getManager().isPinAvailable(clkPinName, moduleBase)) {                            
                            if (!PCGManager.getManager().isPPSFunction(clkPinName, moduleBase)) {
                                Pin pin = PCGManager.getManager().requestPin(clkPinName, moduleBase);
                                setClockPin(pin);
                                removeAlert(ALERT_ID_NO_CLOCK_PIN);
                            } else {
                                reportAlert(ALERT_ID_NO_CLOCK_PIN, ALERT_MESSAGE_NO_CLOCK_PIN);
                            }
                        } 
                    } 
                    else {
                        removeAlert(ALERT_ID_NO_CLOCK_PIN);
                    }
                }   
                
                // recalculate 
                displayCurrentInitializerSettings();

            } 
            else if (property.equals(TMR_CLOCK_EXTENDED)) { //operation mode
                // set the new value and refresh the panel
                model.updateSelectedInitializer(property, ve.getValue().toString());

                // While TCS is FOSC/2, the peripheral clock is used whatever TECS is set to, and
                // no pins change.
                if (initializer.getOption(TMR_CLOCK).equalsIgnoreCase(Tmr_32bv2DefaultMode.TMR_CLOCK_OPERATION_DISABLE)) {
                    timerFrequency = PCGManager.getManager().getPeripheralClockFrequency();
                } 
                else {  
                    if (initializer.getOption(TMR_CLOCK_EXTENDED).equalsIgnoreCase(Tmr_32bv2DefaultMode.TMR_CLOCK_EXTENDED_OPERATION_LPRC)) {
                        // A result equal to 0xFFFFFFFF, which as an int is -1, is replaced by
                        // 31000. LPRC needs no input pin, so both pins are released and the three
                        // alerts cleared.
                        timerFrequency = PCGManager.getManager().getLPRCClockFrequency();    

                        if (timerFrequency == 0xFFFFFFFF) {
                            timerFrequency = 31000;
                        }    
                        if(clockPin != null) {
                            PCGManager.getManager().releasePin(clockPin);
                            clockPin = null;
                        }           
                        if(clockExtPin != null) {
                            PCGManager.getManager().releasePin(clockExtPin);
                            clockExtPin = null;
                        } 
                        
                        removeAlert(ALERT_ID_NO_SOSC_CLK);
                        removeAlert(ALERT_ID_NO_CLOCK_PIN);
                        removeAlert(ALERT_ID_NO_CLOCK_EXT_PIN);
                             
                    } 
                    else if (initializer.getOption(TMR_CLOCK_EXTENDED).equalsIgnoreCase(Tmr_32bv2DefaultMode.TMR_CLOCK_EXTENDED_OPERATION_SOSC)) {
                        // A zero or negative SOSC frequency is stored as 0 and raises the SOSC
                        // alert, so the period shows "-".
                        timerFrequency = PCGManager.getManager().getSOSCClockFrequency();
                        if (timerFrequency <= 0) {
                            timerFrequency = 0.0f; 
                            reportAlert(ALERT_ID_NO_SOSC_CLK, ALERT_MESSAGE_NO_SOSC_CLK);
                        }
                        else {
                            removeAlert(ALERT_ID_NO_SOSC_CLK);
                        }
                        if(clockPin != null) {
                            PCGManager.getManager().releasePin(clockPin);
                            clockPin = null;
                        }
                        removeAlert(ALERT_ID_NO_CLOCK_PIN);
                       
                        if(clockExtPin != null) {
                          PCGManager.getManager().releasePin(clockExtPin);
                          clockExtPin = null;
                        } 
                        removeAlert(ALERT_ID_NO_CLOCK_EXT_PIN);
                        
                        
                    } 
                    else if (initializer.getOption(TMR_CLOCK_EXTENDED).equalsIgnoreCase(Tmr_32bv2DefaultMode.TMR_CLOCK_EXTENDED_OPERATION_TCK)) {
                        // A stored "0.0" equals Float.toString(0.0f) and leaves timerFrequency at
                        // its current value. Any other stored value is reused as the frequency.
                        String oldValue = initializer.getAdditionalSettingOption(Tmr_32bv2DefaultMode.TMR_FREQUENCY);
                        if (!oldValue.equalsIgnoreCase(Float.toString(TMR_EXTERNAL_FREQUENCY_DEFAULT))) { 
                            timerFrequency = Float.valueOf(oldValue); 
                        }        
                        removeAlert(ALERT_ID_NO_SOSC_CLK);
                        // TCK uses the CK pin, so the EXT pin is released before T<n>CK is
                        // claimed.
                        if(clockExtPin != null) {
                            PCGManager.getManager().releasePin(clockExtPin);
                            clockExtPin = null;
                        }           
                        removeAlert(ALERT_ID_NO_CLOCK_EXT_PIN);                        
                        if (clockPin == null) {
                            String clkPinName = "T"+model.getInstanceNumber()+"CK";
                            if (PCGManager.getManager().isPinAvailable(clkPinName, moduleBase)) {                            
                                if (!PCGManager.getManager().isPPSFunction(clkPinName, moduleBase)) {
                                    Pin pin = PCGManager.getManager().requestPin(clkPinName, moduleBase);
                                    setClockPin(pin);
                                    removeAlert(ALERT_ID_NO_CLOCK_PIN);
                                } else {
                                    reportAlert(ALERT_ID_NO_CLOCK_PIN, ALERT_MESSAGE_NO_CLOCK_PIN);
                                }
                            } 
                        } 
                        else {
                            removeAlert(ALERT_ID_NO_CLOCK_PIN);
                        }
                    } 
                    else if (initializer.getOption(TMR_CLOCK_EXTENDED).equalsIgnoreCase(Tmr_32bv2DefaultMode.TMR_CLOCK_EXTENDED_OPERATION_EXT)) {
                        String oldValue = initializer.getAdditionalSettingOption(Tmr_32bv2DefaultMode.TMR_FREQUENCY);
                        if (!oldValue.equalsIgnoreCase(Float.toString(TMR_EXTERNAL_FREQUENCY_DEFAULT))) { 
                            timerFrequency = Float.valueOf(oldValue); 
                        }     
                             
                        removeAlert(ALERT_ID_NO_SOSC_CLK);
                        // EXT uses TMRCK, so the CK pin is released before the TMRCK pin is
                        // claimed.
                        if(clockPin != null) {
                            PCGManager.getManager().releasePin(clockPin);
                            clockPin = null;
                        }           
                        removeAlert(ALERT_ID_NO_CLOCK_PIN);                        
                        if (clockExtPin == null) {
                            String clkExtPinName = Tmr_32bv2DefaultMode.TMR_CLOCK_EXTENDED_OPERATION_EXT;
                            if (PCGManager.getManager().isPinAvailable(clkExtPinName, moduleBase)) {                            
                                if (!PCGManager.getManager().isPPSFunction(clkExtPinName, moduleBase)) {							
                                    Pin pin = PCGManager.getManager().requestPin(clkExtPinName, moduleBase);
                                    setClockExtPin(pin);
                                    removeAlert(ALERT_ID_NO_CLOCK_EXT_PIN);
                                    
                                } else {
                                    reportAlert(ALERT_ID_NO_CLOCK_EXT_PIN, ALERT_MESSAGE_NO_CLOCK_EXT_PIN);
                                }
                            } 
                        } 
                        else {
                            removeAlert(ALERT_ID_NO_CLOCK_EXT_PIN);
                        }
                    } 
                }  

                // The frequency chosen above is stored before the period is recomputed from it.
                initializer.setAdditionalSetting(Tmr_32bv2DefaultMode.TMR_FREQUENCY, Float.toString(timerFrequency));
                computeTimerPeriodInSecs(initializer);
                // recalculate              
                displayCurrentInitializerSettings();

            }             
            else if (property.equals(TMR_FREQUENCY_CHANGED)) {
                // A zero or negative entry is stored as 0 and turns on the frequency message. A
                // positive entry is stored as given and turns the message off.
                double timerFrequencyChanged = (double) ve.getValue();
                if (timerFrequencyChanged > 0) {
                    displayFrequencyMessage = false;
                }
                else {
                    timerFrequencyChanged = 0;
                    displayFrequencyMessage = true;
                }
                initializer.setAdditionalSetting(Tmr_32bv2DefaultMode.TMR_FREQUENCY, 
                        Double.toString(timerFrequencyChanged));                

                computeTimerPeriodInSecs(initializer);

                //display any messages
                displayCurrentInitializerSettings();
            }
            else if (property.equals(TMR_BITMODE_OPERATION)) {
                // For instance 2, the partner is TMR3. Disabling the option releases TMR3 and
                // returns to the 16-bit limit.
                String nextTimerModuleName = "TMR" + (Integer.parseInt(instanceNumber) + 1);
                if (ve.getValue().equals("enabled")) {
                    if (PCGManager.getManager().canTakeOverModule(nextTimerModuleName) == 0) {
                        super.requestModule(nextTimerModuleName, null, null, true);
                        maxPeriodValueLimit = MAX_PERIOD_VALUE_32B;
                        model.setUseBitMode(true);
                    }
                }
                else {
                    super.releaseModule(nextTimerModuleName, this);
                    maxPeriodValueLimit = MAX_PERIOD_VALUE_16B;
                    model.setUseBitMode(false);
                }
                
                // The T32 option follows the bit mode, so it stays disabled when the takeover
                // failed. setBitMode then recomputes the width flags from it.
                initializer.setOptionByAlias(Tmr_32bv2DefaultMode.TMR_BITMODE_OPERATION, model.getUseBitMode() ? "enabled" : "disabled");
                setBitMode();
                // The period is recomputed under the new limit. The redraw then shows the matching
                // maximum period and hex limit.
                computeTimerPeriodInSecs(model.getSelectedInitializer());
                //display the settings
                displayCurrentInitializerSettings();
            }
            else if (property.equals(TICKER_CHANGED)) {
                // The entry is parsed as an int and stored both in the initializer and as the
                // global ticker factor.
                int ticker = Integer.parseInt((String) ve.getValue());
                initializer.setAdditionalSetting(TICKER_PERIOD, Integer.toString(ticker));

                model.setGlobalSetting(TICKER_FACTOR, Integer.toString(ticker));
                computeTickerTimerPeriodInSecs(initializer,
                        Long.parseLong(initializer.getAdditionalSettingOption(Tmr_32bv2DefaultMode.TMR_PERIOD_VALUE)),ticker);            
                displayCurrentInitializerSettings();
            }
            else {
                // set the new value but don't change any panel
                model.updateSelectedInitializer(property, ve.getValue().toString());
            }
        }
        // After a successful generation, any later viewer event except an initializer selection
        // queues the module for generation again.
        if (codeGenerated && !property.equals("initializerChanged")) {
            codeGenerated = false;
            addToGenerateList();
        }    
    }
  
    /**
     * Derives a count from the desired seconds: count = seconds × frequency ÷ prescaler. Values
     * above the limit are clamped to the limit, and fractions are truncated. For example, 0.1 s at
     * 4 MHz with 1:8 gives 50000.
     */
    private void computeTimerPeriodCountFromPeriodInSecs(double desiredPeriod, Initializer initializer){ 
            
        // Prescaler options have the form "1:N". Removing "1:" leaves N, for example "1:8" gives
        // 8.
        double prescaler = Long.parseLong(initializer.getOption(Tmr_32bv2DefaultMode.TMR_PRESCALAR).replace("1:", ""));        
        double clock = Double.parseDouble(initializer.getAdditionalSettingOption(Tmr_32bv2DefaultMode.TMR_FREQUENCY));
        double periodCount = (desiredPeriod*clock)/prescaler;    
        long periodValue;

        if(periodCount <= maxPeriodValueLimit) {
            periodValue = (long)periodCount;
        }
        else {
            periodValue = maxPeriodValueLimit;
        }  
        // The desired seconds are stored here. The redraw then replaces them with the seconds that
        // the stored count actually gives.
        initializer.setAdditionalSetting(Tmr_32bv2DefaultMode.TMR_PERIOD_S, secondsFormatter.valueToString(desiredPeriod));             
        
        initializer.setAdditionalSetting(Tmr_32bv2DefaultMode.TMR_PERIOD_VALUE, Long.toString(periodValue));   
        updatePeriodRegisterValues(initializer,initializer.getAdditionalSettingOption(Tmr_32bv2DefaultMode.TMR_PERIOD_VALUE));
    }
    
    /**
     * Updates maxPeriodValue from the limit count and TMR_PERIOD_S from the stored count, and
     * returns the latter.
     */
    private String computeTimerPeriodInSecs(Initializer initializer) {
        maxPeriodValue = computeTimerPeriodInSecs(initializer,maxPeriodValueLimit);
        long periodValue = Long.parseLong(initializer.getAdditionalSettingOption(Tmr_32bv2DefaultMode.TMR_PERIOD_VALUE));
        String period = computeTimerPeriodInSecs(initializer, periodValue);
        initializer.setAdditionalSetting(Tmr_32bv2DefaultMode.TMR_PERIOD_S, period);
        return period;
    }
    
    /**
     * Converts a count into seconds: prescaler ÷ frequency × count. For example, 1:8 at 4 MHz with
     * 50000 counts gives 0.1 s. A frequency of zero or below returns "-" and leaves the register
     * comment unchanged.
     */
    private String computeTimerPeriodInSecs(Initializer initializer, long periodValue) {       
        String returnValue= "-";
        
        double prescaler = Long.parseLong(initializer.getOption(Tmr_32bv2DefaultMode.TMR_PRESCALAR).replace("1:", "")); 
        double clock = Double.parseDouble(initializer.getAdditionalSettingOption(Tmr_32bv2DefaultMode.TMR_FREQUENCY)); 
        
        if (clock > 0) {
            double timerPeriod = prescaler/clock;
            
            double period = timerPeriod * periodValue;    
            returnValue = secondsFormatter.valueToString(period);   
            // Attaches the computed period as a comment on the period register setting.
            initializer.setAdditionalCommentForSettingByAlias(Tmr_32bv2DefaultMode.TMR_PERIOD, "Period Value = "+returnValue);  
        }            
        
        return returnValue;   
    }
    /**
     * Multiplies the period by the ticker. For example, 50000 counts at 4 MHz with 1:8 and ticker
     * 10 give 1 s. The result is always stored under TICKER_VALUE_SEC, and it is "-" when the
     * frequency is not positive.
     */
    private String computeTickerTimerPeriodInSecs(Initializer initializer, long periodValue, int ticker) {     
        
        String returnValue= "-";
        
        double prescaler = Long.parseLong(initializer.getOption(Tmr_32bv2DefaultMode.TMR_PRESCALAR).replace("1:", "")); 
        double clock = Double.parseDouble(initializer.getAdditionalSettingOption(Tmr_32bv2DefaultMode.TMR_FREQUENCY));
        
        if (clock > 0) {
            double timerPeriod = prescaler/clock;
            double period = timerPeriod * periodValue * ticker; 
            returnValue = secondsFormatter.valueToString(period); 
        } 
        initializer.setAdditionalSetting(Tmr_32bv2DefaultMode.TICKER_VALUE_SEC, returnValue);  
        
        return returnValue;   
    }
    /*
     *viewer action detected 
     */
    private void viewerAction(ViewerEvent ve) {        
                
        String property = ve.getProperty().toString();
        // handle add and remove initializer events
        if (property.equals("addInitializer")) {
            // The new initializer is given a name built from "InitializeNew" that no existing
            // initializer has. addNewInitializer selects it before the redraw.
            addNewInitializer(Initializer.getInitializerUniqueName("InitializeNew", model.getInitializers()));
            displayCurrentInitializerSettings();
            setBitMode();
        } 
        else if (property.equals("removeInit")) {
            // After the removal, the redraw shows whichever initializer the model now has
            // selected. setBitMode recomputes the width flags without the removed one.
            model.removeSelectedInitializer();
            displayCurrentInitializerSettings();
            setBitMode();
        } 
        else if(property.equals("initializerChanged")) {
            // Only the selection changes. No values are recomputed except those the redraw
            // derives.
            int selectedInitializerIndex = (int)ve.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
            displayCurrentInitializerSettings();
        } 
        else if (property.equals("initializerNameChanged")) { 
            model.setSelectedInitializerName(ve.getValue().toString());
        }
        else if (property.equals("initializerComment")) { 
            model.setSelectedInitializerComment(ve.getValue().toString());
        }         
    }

    @Override
    public void moduleChanged(ModuleEvent me) {
    }
    
    /**
     * Stores the pin and configures it as a digital input. The pin must be non-null.
     */
    private void setClockPin( Pin pin) {
        clockPin = pin;
        clockPin.setDirection(Pin.INPUT);
        clockPin.setDigital(true);
    }
    
    private void setClockExtPin( Pin pin) {
        clockExtPin = pin;
        clockExtPin.setDirection(Pin.INPUT);
        clockExtPin.setDigital(true);
    }   
    /**
     * In bit mode the count is split into halves. For example, 0x12345678 puts 22136 (0x5678) in
     * the PR option and "0x1234" in the model's upper half. Otherwise the count is parsed as an
     * int and written whole.
     */
    private void updatePeriodRegisterValues(Initializer init, String timerPeriodCount) {
        if (model.getUseBitMode()) {
            long pValue = Long.parseLong(timerPeriodCount); 
            int upper = (int)(pValue >> 16 & 0xFFFF); 
            int lower = (int)(pValue & 0xFFFF); 
            init.setOption(Tmr_32bv2DefaultMode.TMR_PERIOD+instanceNumber, Integer.toString(lower));
            model.setUpperHalfValue("0x"+Integer.toString(upper,16));
        }  
        else {
            int pValue = Integer.parseInt(timerPeriodCount); 
            init.setOption(Tmr_32bv2DefaultMode.TMR_PERIOD+instanceNumber, Integer.toString(pValue));
        }  	         
    }   
    
    /**
     * Only clock, SOSC clock and system clock changes recompute the frequency. Other event types
     * are ignored.
     */
    private void pcgManagerActionPerformed(PCGEvent evt) {
        // Listen to PCG Changes
        if ( evt.getEventType().equals("clockChanged") ||
             evt.getEventType().equals("soscClockChanged") ||
             evt.getEventType().equals("systemClockChanged")
            ) {
                updateTimerFrequency();
        }
    }
    
    /**
     * Re-derives the frequency of the selected initializer after a clock change, then recomputes
     * its period and redraws, so the viewer must already exist.
     */
    private void updateTimerFrequency() { // recalculate Timer Frequency
        Initializer initializer = model.getSelectedInitializer();
        
        if (initializer.getOption(TMR_CLOCK).equalsIgnoreCase(Tmr_32bv2DefaultMode.TMR_CLOCK_OPERATION_DISABLE)) {
            timerFrequency = PCGManager.getManager().getPeripheralClockFrequency();
        } 
        else 
        {
            timerFrequency = Float.parseFloat(initializer.getAdditionalSettingOption(Tmr_32bv2DefaultMode.TMR_FREQUENCY));             
        } 
        
        // Without a TECS setting, a non-FOSC/2 source keeps the stored frequency. With TECS, LPRC
        // and SOSC read their system clocks, and any other choice uses the stored frequency.
        if (initializer.getOption(TMR_CLOCK).equalsIgnoreCase(Tmr_32bv2DefaultMode.TMR_CLOCK_OPERATION_DISABLE)) {
           timerFrequency = PCGManager.getManager().getPeripheralClockFrequency();
        } else  {  
          if (extendedClockPresent) { 
            if (initializer.getOption(TMR_CLOCK_EXTENDED).equalsIgnoreCase(Tmr_32bv2DefaultMode.TMR_CLOCK_EXTENDED_OPERATION_LPRC)) {
                timerFrequency = PCGManager.getManager().getLPRCClockFrequency();                          
            }  
            else if (initializer.getOption(TMR_CLOCK_EXTENDED).equalsIgnoreCase(Tmr_32bv2DefaultMode.TMR_CLOCK_EXTENDED_OPERATION_SOSC)) {
                timerFrequency = PCGManager.getManager().getSOSCClockFrequency();     
           
            } else {
                timerFrequency = Float.parseFloat(initializer.getAdditionalSettingOption(Tmr_32bv2DefaultMode.TMR_FREQUENCY));
            }                            
          } else {
            timerFrequency = Float.parseFloat(initializer.getAdditionalSettingOption(Tmr_32bv2DefaultMode.TMR_FREQUENCY));
          }  
        }
        // The stored frequency is what every period calculation reads, so it is written before the
        // recomputation.
        initializer.setAdditionalSetting(Tmr_32bv2DefaultMode.TMR_FREQUENCY, Float.toString(timerFrequency));
        computeTimerPeriodInSecs(initializer);  
        
        displayCurrentInitializerSettings();        
    }
    
    /**
     * Sets width32 for each initializer with T32 enabled and width16 for each without it, so mixed
     * initializers set both flags to "true". An empty list leaves both "false".
     */
    private void setBitMode() {
        Iterator<Initializer> it = model.getInitializers().iterator();
        model.setGlobalSetting("width32", "false");
        model.setGlobalSetting("width16", "false");
        ModuleData moduleData = super.getModuleData();
        
        // Devices without the T32 setting are always 16-bit.
        boolean t32OptionPresent = moduleData.containsSettingByAlias(TMR_BITMODE_OPERATION);
        while (it.hasNext()) 
        {
            Initializer initializer = it.next();
            if (t32OptionPresent) {
                if (initializer.getOptionByAlias(TMR_BITMODE_OPERATION).equals("enabled")) {
                     model.setGlobalSetting("width32", "true");
                }
                else {
                    model.setGlobalSetting("width16", "true");
                }
            }
            else {
               model.setGlobalSetting("width16", "true"); 
            }
        }
    }
    
    private boolean hasExtendedClock(ModuleData data) {
        // Gives the same result as the extendedClockPresent check, and is passed to the viewer
        // when it is built.
        return data.containsSettingByAlias(Tmr_32bv2DefaultMode.TMR_CLOCK_EXTENDED);
    }   
}
