package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Setting;

import java.util.Iterator;
import javax.swing.DefaultComboBoxModel;

/** Stand-in for the code-configurator host: a combo box model of a setting's option names. */
public class SettingComboBoxModel extends DefaultComboBoxModel<String> {

    public SettingComboBoxModel(Setting setting) {
        for (Iterator<Option> it = setting.getOptionsIterator(); it.hasNext();) {
            addElement(it.next().getName());
        }
    }
}
