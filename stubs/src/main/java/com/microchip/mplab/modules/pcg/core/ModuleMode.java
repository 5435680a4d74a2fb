package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the code-configurator host: the base of a module's mode. The host calls the
 * abstract methods; the mode calls the rest, which keep its alerts, lock, interrupts, place on
 * the generate list and its claim on other modules.
 */
public abstract class ModuleMode {

    protected final Module moduleBase;
    private final String modeName;
    private final Map<Integer, String> alerts = new TreeMap<>();
    private String lockMessage;

    public ModuleMode(Module moduleBase, String modeName) {
        this.moduleBase = moduleBase;
        this.modeName = modeName;
        moduleBase.setMode(this);
    }

    public abstract String pinAllocated(Pin pin);

    public abstract void pinDeallocated(Pin pin);

    public abstract ModeContainer getViewer();

    public abstract void enableMode();

    public abstract void additionalActions();

    protected abstract void usingModulesChanged(ModuleEvent e);

    public abstract void cleanUp();

    public abstract SaveConfigurationData getSaveConfiguration();

    public abstract String getConfigurationDescription();

    public abstract void codeGenerationSuccessful();

    public abstract void codeGenerationFailed();

    public abstract ModuleConfigurationModel getDataModel();

    public abstract String reloadConfiguration(ReloadModuleData data);

    public abstract String getCTemplate();

    public abstract String getHTemplate();

    public abstract void pcgSettingChanged(PCGEvent evt);

    public ModuleData getModuleData() {
        return moduleBase.getModuleData();
    }

    public String getModuleName() {
        return moduleBase.getModuleName();
    }

    public String getModeName() {
        return modeName;
    }

    /** The alerts now raised, by id, as the host lists them. */
    public Map<Integer, String> getAlerts() {
        return alerts;
    }

    protected void reportAlert(int id, String message) {
        alerts.put(id, message);
    }

    protected void removeAlert(int id) {
        alerts.remove(id);
    }

    protected void addToGenerateList() {
        PCGManager.getManager().getGenerateList().add(this);
    }

    protected void removeFromGenerateList() {
        PCGManager.getManager().getGenerateList().remove(this);
    }

    /** The host would bring this mode's screen to the front; its one window already shows it. */
    protected void needsFocus() {
    }

    protected boolean isUsedByModule(String moduleName) {
        return moduleBase.getUsers().contains(moduleName);
    }

    /** The message of the lock on this mode's screen, or null while it is open. */
    public String getLockMessage() {
        return lockMessage;
    }

    protected void lock(String message) {
        lockMessage = message;
        if (getViewer() != null) {
            getViewer().enableLockOverlay(true, message);
        }
    }

    protected void unlock() {
        lockMessage = null;
        if (getViewer() != null) {
            getViewer().enableLockOverlay(false, null);
        }
    }

    /**
     * Marks the other module as used by this one and tells its mode. The stand-in keeps one list
     * of users a module, so the mode name, listener and exclusive flag are not needed.
     */
    protected void requestModule(String moduleName, String mode, ModuleEventListener listener, boolean exclusive) {
        changeUse(moduleName, true);
    }

    protected void releaseModule(String moduleName, ModuleEventListener user) {
        changeUse(moduleName, false);
    }

    private void changeUse(String moduleName, boolean added) {
        Module other = PCGManager.getManager().getModule(moduleName);
        if (other == null) {
            return;
        }
        if (added) {
            other.getUsers().add(getModuleName());
        } else {
            other.getUsers().remove(getModuleName());
        }
        if (other.getMode() != null) {
            other.getMode().usingModulesChanged(new ModuleEvent(getModuleName(), added ? "addedUsingModule" : "removedUsingModule"));
        }
    }

    protected void addToIntSrcList(String name, String display, String function) {
        getDataModel().addUsedInterrupt(getModuleData().getInterrupt(name));
    }

    protected void removeAllInterrupts() {
        getDataModel().removeUsedInterrupts();
    }
}
