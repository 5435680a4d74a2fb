package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the code-configurator host: a field of a register, known by its name and its
 * alias. With options it holds one of their names; without, a decimal number.
 */
public class Setting {

    private final String name;
    private final String alias;
    private final int shift;
    private final String defaultOption;
    private final List<Option> options;

    public Setting(String name, String alias, int shift, String defaultOption, Option... options) {
        this.name = name;
        this.alias = alias;
        this.shift = shift;
        this.defaultOption = defaultOption;
        this.options = Arrays.asList(options);
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getDefault() {
        return defaultOption;
    }

    public Iterator<Option> getOptionsIterator() {
        return options.iterator();
    }

    /** The bits that the chosen option (or number) puts into the register. */
    long valueOf(String option) {
        if (options.isEmpty()) {
            return Long.parseLong(option) << shift;
        }
        for (Option o : options) {
            if (o.getName().equals(option)) {
                return o.getValue() << shift;
            }
        }
        return 0;
    }
}
