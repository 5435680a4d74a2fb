package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the code-configurator host: what a mode hands over to be saved, its initializers,
 * its other settings and the save properties, as the properties the host writes to its file.
 */
public class SaveConfigurationData {

    private final List<Initializer> initializers;
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, String> saveProperties = new LinkedHashMap<>();

    public SaveConfigurationData(List<Initializer> initializers) {
        this.initializers = initializers;
    }

    public void addSetting(String name, String value) {
        settings.put(name, value);
    }

    public void setSaveProperty(String name, String value) {
        saveProperties.put(name, value);
    }

    /** Keys "init.N.name", "init.N.option.S", "init.N.additional.K", "setting.S", "property.P". */
    public Properties toProperties() {
        Properties saved = new Properties();
        for (int n = 0; n < initializers.size(); n++) {
            Initializer init = initializers.get(n);
            String prefix = "init." + n + ".";
            saved.setProperty(prefix + "name", init.getName());
            saved.setProperty(prefix + "comment", init.getComment());
            for (Iterator<String> it = init.getSettings(); it.hasNext();) {
                String name = it.next();
                saved.setProperty(prefix + "option." + name, init.getOption(name));
            }
            for (Iterator<String> it = init.getAdditionalSettings(); it.hasNext();) {
                String key = it.next();
                saved.setProperty(prefix + "additional." + key, init.getAdditionalSettingOption(key));
            }
        }
        // A setting without a value (an upper half never computed) is left out, and reads back null.
        settings.forEach((k, v) -> {
            if (v != null) {
                saved.setProperty("setting." + k, v);
            }
        });
        saveProperties.forEach((k, v) -> saved.setProperty("property." + k, v));
        return saved;
    }
}
