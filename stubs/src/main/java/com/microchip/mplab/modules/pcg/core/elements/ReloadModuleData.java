package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the code-configurator host: a saved configuration read back from the host's file
 * (the properties SaveConfigurationData writes), handed to a new mode to rebuild itself.
 */
public class ReloadModuleData {

    private final Properties saved;
    private final List<ReloadedInitializer> initializers = new ArrayList<>();

    public ReloadModuleData(Properties saved) {
        this.saved = saved;
        for (int n = 0; saved.getProperty("init." + n + ".name") != null; n++) {
            initializers.add(new ReloadedInitializer(saved, "init." + n + "."));
        }
    }

    public Iterator<ReloadedInitializer> getInitializersIterator() {
        return initializers.iterator();
    }

    public String getOtherSettingOption(String name) {
        return saved.getProperty("setting." + name);
    }

    private static Iterator<String> keysAfter(Properties saved, String prefix) {
        return saved.stringPropertyNames().stream().filter(k -> k.startsWith(prefix))
                .map(k -> k.substring(prefix.length())).sorted().iterator();
    }

    /** One saved initializer. */
    public static class ReloadedInitializer {

        private final Properties saved;
        private final String prefix;

        ReloadedInitializer(Properties saved, String prefix) {
            this.saved = saved;
            this.prefix = prefix;
        }

        public String getName() {
            return saved.getProperty(prefix + "name");
        }

        public String getComment() {
            return saved.getProperty(prefix + "comment");
        }

        public Iterator<String> getSettings() {
            return keysAfter(saved, prefix + "option.");
        }

        public String getOption(String name) {
            return saved.getProperty(prefix + "option." + name);
        }

        public Iterator<String> getAdditionalSettings() {
            return keysAfter(saved, prefix + "additional.");
        }

        public String getAdditionalSetting(String key) {
            return saved.getProperty(prefix + "additional." + key);
        }
    }
}
