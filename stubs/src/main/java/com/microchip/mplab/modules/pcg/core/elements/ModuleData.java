package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** Stand-in for the code-configurator host: a module's device data, registers and interrupts. */
public class ModuleData {

    private final List<Register> registers;
    private final List<Interrupt> interrupts;

    public ModuleData(List<Register> registers, Interrupt... interrupts) {
        this.registers = registers;
        this.interrupts = Arrays.asList(interrupts);
    }

    public Iterator<Register> getRegistersIterator() {
        return registers.iterator();
    }

    public Register getRegister(String name) {
        return registers.stream().filter(r -> r.getName().equals(name)).findFirst().orElse(null);
    }

    public Register getRegisterByAlias(String alias) {
        return registers.stream().filter(r -> r.getAlias().equals(alias)).findFirst().orElse(null);
    }

    public Setting getSettingByAlias(String alias) {
        return findSetting(registers, alias);
    }

    static Setting findSetting(List<Register> registers, String alias) {
        return registers.stream().flatMap(r -> r.getSettings().stream())
                .filter(s -> s.getAlias().equals(alias)).findFirst().orElse(null);
    }

    public boolean containsSettingByAlias(String alias) {
        return getSettingByAlias(alias) != null;
    }

    public Interrupt getInterrupt(String name) {
        return interrupts.stream().filter(i -> i.getName().equals(name)).findFirst().orElse(null);
    }
}
