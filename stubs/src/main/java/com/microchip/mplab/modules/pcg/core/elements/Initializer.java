package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the code-configurator host: one named set of register settings. Options are kept
 * by setting name (and reached by alias too), starting at the device defaults; additional
 * settings hold the mode's own values, and the generated code reads each register's value.
 */
public class Initializer {

    private String name;
    private String comment = "";
    private final List<Register> registers = new ArrayList<>();
    private final Map<String, String> options = new LinkedHashMap<>();
    private final Map<String, String> additionalSettings = new LinkedHashMap<>();
    private final Map<String, String> settingComments = new HashMap<>();

    public Initializer(String name) {
        this.name = name;
    }

    /** The base name, or the base name with the first number that no initializer has yet. */
    public static String getInitializerUniqueName(String base, List<Initializer> initializers) {
        String candidate = base;
        for (int i = 1; nameTaken(candidate, initializers); i++) {
            candidate = base + i;
        }
        return candidate;
    }

    private static boolean nameTaken(String name, List<Initializer> initializers) {
        return initializers.stream().anyMatch(i -> i.getName().equals(name));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /** Adds a register; each of its settings starts at the device default. */
    public void add(Register register) {
        registers.add(register);
        for (Setting s : register.getSettings()) {
            options.put(s.getName(), s.getDefault());
        }
    }

    public String getOption(String settingName) {
        return options.get(settingName);
    }

    public void setOption(String settingName, String value) {
        options.put(settingName, value);
    }

    /** The option of the setting with that alias, or null where the device has no such setting. */
    public String getOptionByAlias(String alias) {
        Setting s = ModuleData.findSetting(registers, alias);
        return s == null ? null : options.get(s.getName());
    }

    public void setOptionByAlias(String alias, String value) {
        Setting s = ModuleData.findSetting(registers, alias);
        if (s != null) {
            options.put(s.getName(), value);
        }
    }

    /** The names of the settings, in register order. */
    public Iterator<String> getSettings() {
        return options.keySet().iterator();
    }

    public String getAdditionalSettingOption(String key) {
        return additionalSettings.get(key);
    }

    public void setAdditionalSetting(String key, String value) {
        additionalSettings.put(key, value);
    }

    public Iterator<String> getAdditionalSettings() {
        return additionalSettings.keySet().iterator();
    }

    public void setAdditionalCommentForSettingByAlias(String alias, String comment) {
        settingComments.put(alias, comment);
    }

    public String getAdditionalCommentForSettingByAlias(String alias) {
        return settingComments.get(alias);
    }

    /** The register's value from this initializer's options, as 0x hex, for the generated code. */
    public String getRegisterValue(String registerName) {
        long value = 0;
        for (Register r : registers) {
            if (r.getName().equals(registerName)) {
                for (Setting s : r.getSettings()) {
                    value |= s.valueOf(options.get(s.getName()));
                }
            }
        }
        return String.format("0x%04X", value);
    }
}
