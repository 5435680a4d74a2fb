/*
 * Builds the Swing settings panel for one timer mode and keeps it in step with a model held
 * outside this class. User edits go out as fireViewerEvent("setting", key, value) calls. Some come
 * straight from checkbox and combo handlers, and others come through input verifiers that send
 * only values they accept. Values come in through displayCurrentInitializerSettings, which
 * receives every setting as text and refills each control and verifier limit. The constructor must
 * build the components first and then fill the clock combo from the TECS or TCS options, because
 * the clock handler reads combo indices by that same extended flag.
 */
package garvoto;

import com.microchip.mplab.modules.mcc.common.verifier.ClockInputVerifier;
import com.microchip.mplab.modules.mcc.common.verifier.IntegerInputVerifier;
import com.microchip.mplab.modules.mcc.common.verifier.SecondsInputVerifier;
import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

/**
 * Timer viewer
 */
public class Tmr_32bv2DefaultModeViewer extends ModeContainer {
    

    private final static int TIMER_ERROR = -1;
    String oldPeriod;
    String lastPeriod;
    String oldTicker;
    String lastTickerPeriod;
    String lastTickerValueInSec;
    double externalFrequency = 0;
    private String lastPeriodValue;
    private String lastFrequencyValue;
    /**
     * Kept as a field so that each displayed initializer can replace its upper bound with that
     * initializer's valueMax.
     */
    private final IntegerInputVerifier periodValueInputVerifier;
    /**
     * Kept as a field so displayCurrentInitializerSettings can reset its limits to pulseMin and
     * pulseMax and hand it the shown period as its last value.
     */
    private final SecondsInputVerifier secondInputVerifier;
    /**
     * Fixed at construction. It chooses which options fill the clock combo and how
     * selectClockItemStateChanged turns a combo index into TCS, TECS and TGATE events.
     */
    private final boolean extendedSourcePresent;

    /**
     * moduleData must hold a TCKPS setting and, depending on isExtended, a TECS or TCS setting,
     * whose option names become the clock combo items. The combo handlers installed by
     * initComponents are already live while those items are added.
     */
    public Tmr_32bv2DefaultModeViewer(List<Initializer> initializers, ModuleData moduleData, boolean isExtended) {

        // Every component field is null until this call, so no line below may move above it.
        initComponents();

        super.relayout();

        // We need to initialize the initializers list
        super.setInitializers(initializers);

        // Looks up the shared background colour and applies it to this container and the inner
        // settings panel alike, so the bordered area matches its surroundings.
        Color bg = UIManager.getDefaults().getColor("PCG.backgroundColor");
        setBackground(bg);
        settings.setBackground(bg);

        // Must be assigned before the combo is filled. Adding the first item to the empty default
        // combo model selects it, which fires an item event into selectClockItemStateChanged, and
        // that handler reads this flag.
        extendedSourcePresent = isExtended;

        // populate combobox options
        if (extendedSourcePresent) {
            // In extended mode index 0 is this fixed entry and the TECS options follow from index
            // 1. selectClockItemStateChanged expects exactly this layout: index 0 sends TCS only,
            // and higher indices send TCS External plus the TECS name.
            selectClock.addItem("FOSC/2");
            Iterator<Option> iter = moduleData.getSettingByAlias("TECS").getOptionsIterator();

            while (iter.hasNext()) {
                Option op = iter.next();
                selectClock.addItem(op.getName());
            } 
        } else {
            // Without the extended source the items are the TCS option names themselves, so a
            // selected item can be sent back unchanged as the TCS value.
            Iterator<Option> iter = moduleData.getSettingByAlias("TCS").getOptionsIterator();

            while (iter.hasNext()) {
                Option op = iter.next();
                selectClock.addItem(op.getName());
            }        
        } 
           
        // The prescaler list comes straight from the TCKPS setting, so its items are the values
        // selectPrescalarItemStateChanged sends back as TCKPS.
        selectPrescalar.setModel(new SettingComboBoxModel(moduleData.getSettingByAlias("TCKPS")));

        // add inputVerifier for freqInput
        ClockInputVerifier clock = new ClockInputVerifier(0.0, Double.MAX_VALUE, 0.0) {

            @Override
            public void fireEventOnValidValue() {

                // The field shows the frequency with grouping commas, so they are removed before
                // parsing. "8,000,000" becomes 8000000.0 and is sent as a double, not as text.
                fireViewerEvent("setting", "frequencyChanged", Double.parseDouble(externalClockInput.getText().replace(",", "")));
                setFrequencyMessage(false);
            }

            @Override
            public void fireEventOnInvalidValue() {

                setFrequencyMessage(true);
            }
        };


        externalClockInput.setInputVerifier(clock);
        externalClockInput.addActionListener(clock);

        // The upper bound starts at the 16-bit limit and is replaced by valueMax each time an
        // initializer is displayed. HEX_DISPLAY matches the 0x text written into this field.
        periodValueInputVerifier = new IntegerInputVerifier(0L, Tmr_32bv2DefaultMode.MAX_PERIOD_VALUE_16B, 0L, IntegerInputVerifier.HEX_DISPLAY) {
            

            @Override
            public void fireEventOnValidValue() {

                // Sends the raw field text, hex with 0x or decimal as the tooltip allows, rather
                // than a parsed number.
                fireViewerEvent("setting", "tmrPeriodValueChanged", periodValueInput.getText());
            }

            @Override
            public void fireEventOnInvalidValue() {
            }
        };
        periodValueInput.setInputVerifier(periodValueInputVerifier);
        periodValueInput.addActionListener(periodValueInputVerifier);
                
        // Held only in a local variable, so its bounds stay fixed for the life of the viewer,
        // unlike the period value verifier whose limit changes per initializer.
        IntegerInputVerifier tickerPeriodInputVerifier = new IntegerInputVerifier(0, 256, 1) {

            @Override
            public void fireEventOnValidValue() {

                // Sends the ticker text as entered. The seconds text beside it changes only when
                // displayCurrentInitializerSettings is called again.
                fireViewerEvent("setting", "tickerChanged", tickerFactor.getText());
            }

            @Override
            public void fireEventOnInvalidValue() {
            }
        };
        tickerFactor.addActionListener(tickerPeriodInputVerifier);
        tickerFactor.setInputVerifier(tickerPeriodInputVerifier);

        // Its limits come from pulseMin and pulseMax, which displayCurrentInitializerSettings
        // supplies each time an initializer is shown.
        secondInputVerifier = new SecondsInputVerifier() {

            @Override
            public void fireEventOnValidValue() {

                // Sends the period text with its unit, such as "10ms", since the tooltip asks for
                // ns, us, ms or s.
                fireViewerEvent("setting", "tmrPeriodChanged", periodInput.getText());
            }

            @Override
            public void fireEventOnInvalidValue() {
            }
        };
        periodInput.setInputVerifier(secondInputVerifier);
        periodInput.addActionListener(secondInputVerifier);


    }
    
    /**
     * Writes the text without verifying it. The verifier checks the field only when focus leaves
     * it or Enter triggers its action listener.
     */
    public void setPeriod(String period){
        periodInput.setText(period);
    }
    
    /**
     * Puts a less-or-equal sign before the bound, so "1.5 s" shows as "≤ 1.5 s". The text is not
     * parsed.
     */
    public void setMaxTimerPeriod(String currPulseMax) {
        maxTimerPeriod.setText("\u2264 " + currPulseMax);
    }
   
    /**
     * Mirror of setMaxTimerPeriod with the sign after the value, so "100 ns" shows as "100 ns ≤"
     * to the left of the period field.
     */
    public void setMinTimerPeriod(String currPulseMin) {
        minTimerPeriod.setText(currPulseMin + " \u2264");
    }

    public void setPeriodMessage(boolean flag) {
        flag = false;
        jLabel11.setVisible(flag);
    }

    public void setPeriodValueMessage(boolean flag){
        flag = false;
        jLabel2.setVisible(flag);
    }
    
    public void setFrequencyMessage(boolean flag){
        
        flag = false;
        jLabel12.setVisible(flag);
    }

    
    /**
     * Displays the initializer in the mode container which corresponds to the index
     * Affects Tckps,T32,Tsync,Tgate,TCS,period,value,frequency,ETCS so should be specific to this peripheral
     * Doesn't affect TI value
     * @param index
     * @param on
     * @param gate
     * @param prescale
     * @param bit32
     * @param sync
     * @param clock
     * @param eClock
     * @param period
     * @param periodValue
     * @param reloadValue
     * @param valueMax
     * @param pulseMax
     * @param pulseMin
     * @param periodMessage
     * @param periodValueMessage
     * @param frequencyMessage
     * @param frequency
     * @param tickerValue
     * @param tickerInSeconds 
     */
    public void displayCurrentInitializerSettings(int index, String on, String gate, String prescale,
            String bit32, String sync, String clock, String eClock, String period, 
            String periodValue, String reloadValue, String valueMax, String pulseMax, String pulseMin, 
            boolean periodMessage, boolean periodValueMessage, boolean frequencyMessage, String frequency,
            String tickerValue, String tickerInSeconds
        ) {
        
        // Refills every control from one initializer's settings, all passed as text, after marking
        // that initializer selected. on, gate, clock, eClock, periodValue and frequency must be
        // non-null because each is compared with equals or parsed. bit32 and sync may be null, and
        // a null hides their controls instead.
        super.setSelectedInitializer(index);

        //formats the frequency in Hz
        DecimalFormat myFormatter = new DecimalFormat("#,###");
        
        lastFrequencyValue = frequency;
        lastPeriodValue = periodValue;
        // The value may carry a long-literal L suffix, as in "65535L". Every L is removed, so
        // Long.parseLong below receives "65535".
        if (lastPeriodValue.contains("L")) {
            lastPeriodValue = lastPeriodValue.replace("L", "");
        }
        
        lastPeriod = period;

        // A null bit32 hides the bit mode label and both radio buttons. Otherwise they are shown,
        // and any value other than "enabled" selects 16 bit, with the button group clearing the
        // other choice.
        if (bit32 == null){
            jLabel7.setVisible(false);
            bit32Mode.setVisible(false);
            bit16Mode.setVisible(false);
        } else {
            jLabel7.setVisible(true);
            bit32Mode.setVisible(true);
            bit16Mode.setVisible(true);
            if (bit32.equals("enabled")){
               bit32Mode.setSelected(true);
            } else {
               bit16Mode.setSelected(true); 
            }
        }
        // A null sync hides the synchronise checkbox. Whether it is enabled is decided separately
        // by the clock branch below.
        if (sync == null){
            enableSyncOperation.setVisible(false);
        } else {
            enableSyncOperation.setVisible(true);
            if (sync.equals("enabled")){
               enableSyncOperation.setSelected(true); 
            } else {
               enableSyncOperation.setSelected(false); 
            }
        }
        // on and gate count as true only for "enabled". Any other string, including "disabled",
        // clears the box.
        if (on.equals("enabled")){
           enableTimerOperation.setSelected(true); 
        } else {
           enableTimerOperation.setSelected(false);
        }
        if (gate.equals("enabled")){
               enableGateOperation.setSelected(true); 
        } else {
               enableGateOperation.setSelected(false); 
        }
        // An external clock disables the gate box and enables synchronise, and an internal clock
        // does the reverse and also locks the frequency field. The frequency text is written on
        // every path, so the field always shows the current value even when it cannot be edited.
        if(clock.equals(Tmr_32bv2DefaultMode.TMR_CLOCK_OPERATION_ENABLE)){
            enableGateOperation.setEnabled(false);
            enableSyncOperation.setEnabled(true);
            externalClockInput.setText(myFormatter.format(Double.parseDouble(frequency)));
            // eClock decides whether the user can type a frequency: LPRC and SOSC lock the field,
            // while TCK and EXT unlock it. An eClock matching none of the four leaves the field's
            // enabled state as it was and sets only the text from the line above.
            if (eClock.equals(Tmr_32bv2DefaultMode.TMR_CLOCK_EXTENDED_OPERATION_LPRC)){
                jLabel9.setEnabled(false);
                externalClockInput.setEnabled(false);
                externalClockInput.setText(myFormatter.format(Double.parseDouble(frequency)));
            } else if (eClock.equals(Tmr_32bv2DefaultMode.TMR_CLOCK_EXTENDED_OPERATION_SOSC)){
                jLabel9.setEnabled(false);
                externalClockInput.setEnabled(false);
                externalClockInput.setText(myFormatter.format(Double.parseDouble(frequency)));
            } else if (eClock.equals(Tmr_32bv2DefaultMode.TMR_CLOCK_EXTENDED_OPERATION_TCK)) {
                jLabel9.setEnabled(true);
                externalClockInput.setEnabled(true);
                externalClockInput.setText(myFormatter.format(Double.parseDouble(frequency)));
            } else if (eClock.equals(Tmr_32bv2DefaultMode.TMR_CLOCK_EXTENDED_OPERATION_EXT)) {
                jLabel9.setEnabled(true);
                externalClockInput.setEnabled(true);
                externalClockInput.setText(myFormatter.format(Double.parseDouble(frequency)));
            }
        } else {
            enableGateOperation.setEnabled(true);
            enableSyncOperation.setEnabled(false);
            jLabel9.setEnabled(false);
            externalClockInput.setEnabled(false);
            externalClockInput.setText(myFormatter.format(Double.parseDouble(frequency)));
        }
        // The label shows tickerInSeconds exactly as passed, so "50 ms" gives "x TimerPeriod = 50
        // ms". Nothing here multiplies the ticker by the period.
        lastTickerPeriod = tickerValue;
        tickerFactor.setText(tickerValue);
        lastTickerValueInSec = tickerInSeconds;
        jLabel4.setText("x TimerPeriod = " + tickerInSeconds);
        // The period limits go to the labels and to the verifier, so the range the user sees is
        // the range the verifier checks. The verifier is then given the shown period as its last
        // value.
        setMaxTimerPeriod(pulseMax);
        setMinTimerPeriod(pulseMin);
        secondInputVerifier.updateLimits(pulseMin, pulseMax);
        secondInputVerifier.updateLastValue(period);
        
        setPeriodMessage(periodMessage);
        setPeriodValueMessage(periodValueMessage);
        setFrequencyMessage(frequencyMessage);

        // valueMax is shown after the ≤ sign as given and becomes the verifier's upper bound. The
        // lower bound 0 matches the fixed "0x0 ≤" label.
        maxPeriodValueLabel.setText("\u2264 " + valueMax);
        periodValueInputVerifier.updateLimits("0", valueMax);
        
        // periodValue, its marker dropped, must be a plain decimal long. It is shown as uppercase
        // hex with a 0x prefix, so "65535" displays as "0xFFFF" and "4096" as "0x1000".
        periodValueInput.setText("0x"  + Long.toString(Long.parseLong(lastPeriodValue), 16).toUpperCase(Locale.ENGLISH));
        periodInput.setText(period);
        
        // Selecting an item from code fires an ItemEvent when the value changes. That runs
        // selectClockItemStateChanged and sends TCS, TECS and TGATE events back, so showing an
        // initializer can write its clock setting again. Selecting the item that is already chosen
        // fires nothing. "External" is no item of the combo: its source is eClock.
        selectClock.setSelectedItem(clock.equals(Tmr_32bv2DefaultMode.TMR_CLOCK_OPERATION_ENABLE) ? eClock : clock);
        // A change of prescaler selection runs selectPrescalarItemStateChanged, which sends TCKPS
        // back just as a clock change sends TCS.
        selectPrescalar.setSelectedItem(prescale);

        //set messages to false
        periodMessage = false;
        periodValueMessage = false;
        frequencyMessage = false;

        setPeriodMessage(periodMessage);
        setPeriodValueMessage(periodValueMessage);
        setFrequencyMessage(frequencyMessage);

    }

    
    public void displayCurrentInitializerSettings(int index, String on, String gate, String prescale,
            String bit32, String sync, String clock, String period, 
            String periodValue, String reloadValue, String valueMax, String pulseMax, String pulseMin, 
            boolean periodMessage, boolean periodValueMessage, boolean frequencyMessage, String frequency,
            String tickerValue, String tickerInSeconds
        ) {
        
        // Variant without eClock, matching the non-extended combo whose items are the TCS option
        // names. It follows the same steps and preconditions as the extended form, except for the
        // clock handling below.
        super.setSelectedInitializer(index);

        //formats the frequency in Hz
        DecimalFormat myFormatter = new DecimalFormat("#,###");
        
        lastFrequencyValue = frequency;
        lastPeriodValue = periodValue;
        if (lastPeriodValue.contains("L")) {
            lastPeriodValue = lastPeriodValue.replace("L", "");
        }
        
        
        lastPeriod = period;

        if (bit32 == null){
            jLabel7.setVisible(false);
            bit32Mode.setVisible(false);
            bit16Mode.setVisible(false);
        } else {
            jLabel7.setVisible(true);
            bit32Mode.setVisible(true);
            bit16Mode.setVisible(true);
            if (bit32.equals("enabled")){
               bit32Mode.setSelected(true);
            } else {
               bit16Mode.setSelected(true); 
            }
        }
        if (sync == null){
            enableSyncOperation.setVisible(false);
        } else {
            enableSyncOperation.setVisible(true);
            if (sync.equals("enabled")){
               enableSyncOperation.setSelected(true); 
            } else {
               enableSyncOperation.setSelected(false); 
            }
        }
        if (on.equals("enabled")){
           enableTimerOperation.setSelected(true); 
        } else {
           enableTimerOperation.setSelected(false);
        }
        if (gate.equals("enabled")){
               enableGateOperation.setSelected(true); 
        } else {
               enableGateOperation.setSelected(false); 
        }
        // Here the clock value itself is compared with TCK. Any other clock is treated as
        // internal, which disables sync and locks the frequency field.
        if(clock.equals(Tmr_32bv2DefaultMode.TMR_CLOCK_EXTENDED_OPERATION_TCK)){
            enableGateOperation.setEnabled(false);
            enableSyncOperation.setEnabled(true);
            externalClockInput.setText(myFormatter.format(Double.parseDouble(frequency)));
            jLabel9.setEnabled(true);
            externalClockInput.setEnabled(true);
        } else {
            enableGateOperation.setEnabled(true);
            enableSyncOperation.setEnabled(false);
            jLabel9.setEnabled(false);
            externalClockInput.setEnabled(false);
            externalClockInput.setText(myFormatter.format(Double.parseDouble(frequency)));
        }
        lastTickerPeriod = tickerValue;
        tickerFactor.setText(tickerValue);
        lastTickerValueInSec = tickerInSeconds;
        jLabel4.setText("x TimerPeriod = " + tickerInSeconds);
        setMaxTimerPeriod(pulseMax);
        setMinTimerPeriod(pulseMin);
        secondInputVerifier.updateLimits(pulseMin, pulseMax);
        secondInputVerifier.updateLastValue(period);
        
        setPeriodMessage(periodMessage);
        setPeriodValueMessage(periodValueMessage);
        setFrequencyMessage(frequencyMessage);

        maxPeriodValueLabel.setText("\u2264 " + valueMax);
        periodValueInputVerifier.updateLimits("0", valueMax);
        
        // Same decimal-to-hex display as the extended form, so "255" shows as "0xFF".
        periodValueInput.setText("0x"  + Long.toString(Long.parseLong(lastPeriodValue), 16).toUpperCase(Locale.ENGLISH));
        periodInput.setText(period);
        
        // clock is selected as it is, with no mapping from External to eClock. If this changes the
        // selection, the item listener sends TGATE disabled and TCS back.
        selectClock.setSelectedItem(clock);
        selectPrescalar.setSelectedItem(prescale);

        //set messages to false
        periodMessage = false;
        periodValueMessage = false;
        frequencyMessage = false;

        setPeriodMessage(periodMessage);
        setPeriodValueMessage(periodValueMessage);
        setFrequencyMessage(frequencyMessage);

    }
    

    @Override
    protected void cleanUp() {
        
        // The parent's cleanup runs first, and then every child component is detached from this
        // container.
        super.cleanUp();
        removeAll();
    }

    /**
     * Creates and lays out every control and wires each one to its handler. The constructor relies
     * on this running before anything else.
     */
    private void initComponents() {

        TimerOn = new ButtonGroup();
        GatedOperation = new ButtonGroup();
        BitModeOperation = new ButtonGroup();
        buttonGroup1 = new ButtonGroup();
        SleepOperation = new ButtonGroup();
        settings = new JPanel();
        jLabel7 = new JLabel();
        bit32Mode = new JRadioButton();
        bit16Mode = new JRadioButton();
        jPanel1 = new JPanel();
        jLabel13 = new JLabel();
        minPeriodValueLabel = new JLabel();
        periodValueInput = new JTextField();
        maxPeriodValueLabel = new JLabel();
        jLabel8 = new JLabel();
        minTimerPeriod = new JLabel();
        periodInput = new JTextField();
        maxTimerPeriod = new JLabel();
        jPanel2 = new JPanel();
        jLabel5 = new JLabel();
        selectClock = new JComboBox();
        jLabel6 = new JLabel();
        selectPrescalar = new JComboBox();
        jLabel9 = new JLabel();
        externalClockInput = new JTextField();
        enableSyncOperation = new JCheckBox();
        jLabel1 = new JLabel();
        enableTimerOperation = new JCheckBox();
        enableGateOperation = new JCheckBox();
        jLabel12 = new JLabel();
        jLabel2 = new JLabel();
        jLabel11 = new JLabel();
        interruptEnable = new JCheckBox();
        jLabel3 = new JLabel();
        tickerFactor = new JTextField();
        jLabel4 = new JLabel();

        // The border is drawn on the left, bottom and right only, with thickness 0 on top, and the
        // panel's maximum size is capped at 370 by 376 pixels.
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        settings.setMaximumSize(new Dimension(370, 376));

        jLabel7.setText("Bit Mode");

        // This group holds the 32 and 16 bit radio buttons and makes them exclusive.
        BitModeOperation.add(bit32Mode);
        bit32Mode.setText("32 Bit");
        bit32Mode.setBorder(null);
        bit32Mode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bit32ModeActionPerformed(evt);
            }
        });

        BitModeOperation.add(bit16Mode);
        // 16 bit is preselected until displayCurrentInitializerSettings shows a bit32 value.
        bit16Mode.setSelected(true);
        bit16Mode.setText("16 Bit");
        bit16Mode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bit16ModeActionPerformed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder("Timer Period"));

        jLabel13.setText("Period Value");

        // The lower bound is fixed at 0x0, matching the "0" lower limit given to the period value
        // verifier.
        minPeriodValueLabel.setText("0x0 \u2264");

        periodValueInput.setToolTipText("Please enter Period value in Hex or Decimal.");
        periodValueInput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                periodValueInputActionPerformed(evt);
            }
        });

        // Placeholder for the maximum until the first displayed initializer replaces it with its
        // valueMax.
        maxPeriodValueLabel.setText("\u2264 0xFFFF");

        jLabel8.setText("Timer Period");

        minTimerPeriod.setText("0ms \u2264");

        periodInput.setToolTipText("Please enter Timer Period in ns,us,ms,s with units.");

        maxTimerPeriod.setText("\u2264 0s");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The period value row and the timer period row share four columns, so the min labels, the
        // 77-pixel fields and the max labels line up under each other.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel13, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(minPeriodValueLabel, GroupLayout.Alignment.TRAILING)
                    .addComponent(minTimerPeriod, GroupLayout.Alignment.TRAILING))
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(periodValueInput, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE)
                    .addComponent(periodInput, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(maxPeriodValueLabel)
                    .addComponent(maxTimerPeriod))
                .addGap(50, 50, 50))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel13, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                    .addComponent(minPeriodValueLabel)
                    .addComponent(periodValueInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(maxPeriodValueLabel))
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                    .addComponent(minTimerPeriod)
                    .addComponent(periodInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(maxTimerPeriod))
                .addGap(10, 10, 10))
        );

        jPanel2.setBorder(BorderFactory.createTitledBorder("Timer Clock"));

        jLabel5.setText("Clock Source");

        // The item listener, not the empty action handler, sends clock changes. It runs for
        // selections made from code as well as by the user.
        selectClock.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                selectClockItemStateChanged(evt);
            }
        });
        selectClock.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectClockActionPerformed(evt);
            }
        });

        jLabel6.setText("Prescaler");

        // As with the clock combo, the item listener does the work and the action handler is
        // empty.
        selectPrescalar.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                selectPrescalarItemStateChanged(evt);
            }
        });
        selectPrescalar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectPrescalarActionPerformed(evt);
            }
        });

        jLabel9.setText("Input Frequency");

        externalClockInput.setToolTipText("Please enter Frequency in Hz without units.null");
        externalClockInput.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                externalClockInputActionPerformed(evt);
            }
        });

        enableSyncOperation.setText("Synchronize Clock");
        enableSyncOperation.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableSyncOperationActionPerformed(evt);
            }
        });

        jLabel1.setText("Hz");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Labels sit in one column. The clock combo, the frequency field with its Hz unit and the
        // prescaler combo form a second column of 85-pixel controls, and the sync checkbox spans
        // the panel below.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel9, GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel5)
                            .addComponent(jLabel6))
                        .addGap(15, 15, 15)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(selectPrescalar, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanel2Layout.createSequentialGroup()
                                .addComponent(externalClockInput, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel1))
                            .addComponent(selectClock, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(enableSyncOperation)))
                .addContainerGap(20, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(selectClock, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel9)
                    .addComponent(externalClockInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addGap(10, 10, 10)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(selectPrescalar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(enableSyncOperation)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        enableTimerOperation.setText("Enable Timer");
        enableTimerOperation.setBorder(null);
        enableTimerOperation.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableTimerOperationActionPerformed(evt);
            }
        });

        enableGateOperation.setText("Enable Gate");
        enableGateOperation.setBorder(null);
        enableGateOperation.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableGateOperationActionPerformed(evt);
            }
        });

        // Three red alert labels share one row under the panels. Their visibility is set through
        // setFrequencyMessage, setPeriodValueMessage and setPeriodMessage.
        jLabel12.setForeground(new Color(255, 55, 1));
        jLabel12.setText("Alert:Enter valid Frequency value");

        jLabel2.setForeground(new Color(255, 51, 51));
        jLabel2.setText("Alert: Enter valid Period value");

        jLabel11.setForeground(new Color(255, 51, 51));
        jLabel11.setText("Alert: Enter valid Timer Period value");

        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        // The left column holds the timer enable box over the clock panel. The right column holds
        // the gate box, the bit mode row and the period panel, and the alert row spans both
        // beneath.
        settingsLayout.setHorizontalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(enableTimerOperation)
                            .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(20, 20, 20)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(settingsLayout.createSequentialGroup()
                                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(settingsLayout.createSequentialGroup()
                                        .addComponent(jLabel7)
                                        .addGap(32, 32, 32)
                                        .addComponent(bit32Mode)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(bit16Mode))
                                    .addComponent(enableGateOperation))
                                .addGap(0, 0, Short.MAX_VALUE)))
                        )
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addComponent(jLabel12)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel11)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel2)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(enableTimerOperation))
                    .addGroup(GroupLayout.Alignment.TRAILING, settingsLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(enableGateOperation)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(jLabel7)
                            .addComponent(bit16Mode)
                            .addComponent(bit32Mode))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    )
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel12)
                    .addComponent(jLabel11)
                    .addComponent(jLabel2))
                .addContainerGap())
        );

        // The interrupt row sits outside the bordered settings panel, beneath it, together with
        // the ticker field it enables.
        interruptEnable.setText("Enable Timer Interrupt");
        interruptEnable.setBorder(null);
        interruptEnable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                interruptEnableActionPerformed(evt);
            }
        });

        jLabel3.setText("Callback Function Rate:");

        tickerFactor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tickerFactorActionPerformed(evt);
            }
        });

        // Placeholder text until the first display call replaces it with the seconds value from
        // the model.
        jLabel4.setText("x Timer Period = 0.0 ns");

        // The settings panel goes on top and the interrupt and ticker row below, laid out on the
        // container returned by getIt().
        GroupLayout layout = new GroupLayout(getIt());
        getIt().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(interruptEnable)
                .addGap(153, 153, 153)
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tickerFactor, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel4)
                .addContainerGap(85, Short.MAX_VALUE))
            .addComponent(settings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(settings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(interruptEnable, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3)
                    .addComponent(tickerFactor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

        private void interruptEnableActionPerformed(ActionEvent evt) {

    // Sends TI and enables or disables the ticker label, field and result label together, so the
    // rate can be edited only while the interrupt is on.
    if (interruptEnable.isSelected()) {
        fireViewerEvent("setting", "TI", "enabled");
        jLabel3.setEnabled(true);
        tickerFactor.setEnabled(true);
        jLabel4.setEnabled(true);

    } else {
        fireViewerEvent("setting", "TI", "disabled");
        jLabel3.setEnabled(false);
        tickerFactor.setEnabled(false);
        jLabel4.setEnabled(false);
    }
        }

        private void externalClockInputActionPerformed(ActionEvent evt) {
    // Enter in the field runs the verifier directly, and the verifier sends frequencyChanged only
    // for a value it accepts.
    externalClockInput.getInputVerifier().verify(externalClockInput);
        }

        private void selectPrescalarActionPerformed(ActionEvent evt) {
        }

        private void selectPrescalarItemStateChanged(ItemEvent evt) {
    // Sends the selected item object itself, not its index, as the TCKPS value.
    fireViewerEvent("setting", "TCKPS", selectPrescalar.getSelectedItem());
        }

        private void selectClockActionPerformed(ActionEvent evt) {
        }

        /**
         * Maps the selected combo position to settings events. In extended mode index 0 is FOSC/2
         * and sends only TCS, while indices 1 to 4 are TECS options. An index above 4, or -1 when
         * nothing is selected, matches no case and sends nothing. Without the extended source the
         * gate is turned off and the item is sent directly as TCS.
         */
        private void selectClockItemStateChanged(ItemEvent evt) {
    //TCS -> timer Source
    if (extendedSourcePresent){
        switch (selectClock.getSelectedIndex()) {

            case 0:
                fireViewerEvent("setting", "TCS", selectClock.getSelectedItem());
                break;
            case 1:
                // The gate is sent disabled first, in line with the display methods, which lock
                // the gate box whenever an external clock is shown.
                fireViewerEvent("setting", "TGATE", "disabled");
                fireViewerEvent("setting", "TCS", "External");
                fireViewerEvent("setting", "TECS", selectClock.getSelectedItem());
                break;
            case 2:
                fireViewerEvent("setting", "TGATE", "disabled");
                fireViewerEvent("setting", "TCS", "External");
                fireViewerEvent("setting", "TECS", selectClock.getSelectedItem());
                break;
            case 3:
                fireViewerEvent("setting", "TGATE", "disabled");
                fireViewerEvent("setting", "TCS", "External");
                fireViewerEvent("setting", "TECS", selectClock.getSelectedItem());
                break;
            case 4:
                fireViewerEvent("setting", "TGATE", "disabled");
                fireViewerEvent("setting", "TCS", "External");
                fireViewerEvent("setting", "TECS", selectClock.getSelectedItem());
                break;
        } 
    } else {
        fireViewerEvent("setting", "TGATE", "disabled");
        fireViewerEvent("setting", "TCS", selectClock.getSelectedItem());
    }
        }

        private void periodValueInputActionPerformed(ActionEvent evt) {
    // Enter runs the period value verifier, which sends tmrPeriodValueChanged only for text within
    // its current limits.
    periodValueInput.getInputVerifier().verify(periodValueInput);        
        }

        /**
         * Switching width sends T32 and then resets the period value to "0", which lies inside the
         * 0 lower bound whichever width is chosen.
         */
        private void bit16ModeActionPerformed(ActionEvent evt) {
    fireViewerEvent("setting", "T32", "disabled");
    fireViewerEvent("setting", "tmrPeriodValueChanged", "0");
        }

        /**
         * Same as the 16-bit handler but with T32 enabled, keeping the same order of T32 first and
         * then the period value.
         */
        private void bit32ModeActionPerformed(ActionEvent evt) {
    fireViewerEvent("setting", "T32", "enabled");
    fireViewerEvent("setting", "tmrPeriodValueChanged", "0");
        }

        private void enableTimerOperationActionPerformed(ActionEvent evt) {
    //TON enable
    if (enableTimerOperation.isSelected()) {
        // TON follows the checkbox: selected sends enabled, and cleared sends disabled.
        fireViewerEvent("setting", "TON", "enabled");
    } else {
        fireViewerEvent("setting", "TON", "disabled");
    }

        }

        private void enableGateOperationActionPerformed(ActionEvent evt) {
    //TGATE enable
    if (enableGateOperation.isSelected()) {
        // The display methods enable this box only for internal clocks, so gate changes arrive
        // only while no external clock is shown.
        fireViewerEvent("setting", "TGATE", "enabled");
    } else {
        fireViewerEvent("setting", "TGATE", "disabled");
    }
        }

        private void enableSyncOperationActionPerformed(ActionEvent evt) {
    //sync enable
    if (enableSyncOperation.isSelected()) {
        // The display methods enable this box only for external clocks, and hide it entirely when
        // sync is null.
        fireViewerEvent("setting", "TSYNC", "enabled");
    } else {
        fireViewerEvent("setting", "TSYNC", "disabled");
    }
        }

        /**
         * Enter runs the ticker verifier, which sends tickerChanged only for values within its
         * fixed bounds.
         */
        private void tickerFactorActionPerformed(ActionEvent evt) {
    // Verify ticker Value
    tickerFactor.getInputVerifier().verify(tickerFactor);
        }


    /**
     * Sets the interrupt box without sending TI back. setSelected fires no ActionEvent, so
     * interruptEnableActionPerformed does not run, and the ticker row is enabled or disabled here
     * directly. stopFire is the inherited flag raised around the change.
     */
    void setTMRIE(boolean on) {
        stopFire = true;
        interruptEnable.setSelected(on);
        stopFire = false;
        if (on) {
            jLabel3.setEnabled(true);
            tickerFactor.setEnabled(true);
            jLabel4.setEnabled(true);
        } else {
            jLabel3.setEnabled(false);
            tickerFactor.setEnabled(false);
            jLabel4.setEnabled(false);
        }
    }


    /**
     * Passes the same state and target straight through to the inherited enableLockOverlay.
     */
    void enableOverlay(boolean state, String target) {
        enableLockOverlay(state, target);
    }


    private ButtonGroup GatedOperation;
    private ButtonGroup SleepOperation;
    private ButtonGroup BitModeOperation;
    private ButtonGroup TimerOn;
    /**
     * Exclusive through BitModeOperation, so selecting one in code deselects the other.
     */
    private JRadioButton bit16Mode;
    private JRadioButton bit32Mode;
    private ButtonGroup buttonGroup1;
    private JCheckBox enableGateOperation;
    private JCheckBox enableSyncOperation;
    private JCheckBox enableTimerOperation;
    /**
     * Editable only for the TCK or EXT external clocks. It shows the frequency with grouping
     * commas.
     */
    private JTextField externalClockInput;
    private JCheckBox interruptEnable;
    private JLabel jLabel1;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JLabel maxPeriodValueLabel;
    private JLabel maxTimerPeriod;
    private JLabel minTimerPeriod;
    private JLabel minPeriodValueLabel;
    /**
     * Holds the period text with a unit and is checked by secondInputVerifier.
     */
    private JTextField periodInput;
    /**
     * Shows the period value as uppercase hex with a 0x prefix.
     */
    private JTextField periodValueInput;
    /**
     * Its items depend on extendedSourcePresent, and the selected index decides which events are
     * sent.
     */
    private JComboBox selectClock;
    private JComboBox selectPrescalar;
    private JPanel settings;
    /**
     * Ticker count, editable only while the interrupt box is selected.
     */
    private JTextField tickerFactor;
}
