/*
 * Starts a timer mode through HostWindow on the Swing thread and works its screen's private
 * controls, found by reflection on the viewer, as a user would. Each action goes through run, so
 * the changes it sets off have been handled before the test reads back. Reads go straight to the
 * components and the data model from the calling thread.
 */
package garvoto;

import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;

import host.HostWindow;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives a mode the way the stand-in host starts it, and its screen the way a user does: on the
 * Swing thread, each step waiting until the screen's events have been handled.
 */
final class HostDriver {

    final Tmr_32bv2DefaultMode mode;
    final Tmr_32bv2DefaultModeViewer viewer;

    HostDriver(String moduleName) {
        this(moduleName, null);
    }

    HostDriver(String moduleName, ReloadModuleData data) {
        this(start(moduleName, data));
    }

    HostDriver(ModuleMode started) {
        mode = (Tmr_32bv2DefaultMode) started;
        viewer = (Tmr_32bv2DefaultModeViewer) mode.getViewer();
    }

    private static ModuleMode start(String moduleName, ReloadModuleData data) {
        // A one-slot array lets the lambda hand the mode out; invokeAndWait returns only after the
        // step has run, so the slot is filled when it is read.
        ModuleMode[] started = new ModuleMode[1];
        run(() -> started[0] = HostWindow.start(moduleName, data));
        return started[0];
    }

    static void run(Runnable step) {
        try {
            SwingUtilities.invokeAndWait(step);
            // The empty task is queued after the step has returned, so work the step posted with
            // invokeLater, such as the container's dispatch of viewer events, runs before it.
            SwingUtilities.invokeAndWait(() -> { });
        } catch (InterruptedException | InvocationTargetException e) {
            // A failure inside the step arrives wrapped in InvocationTargetException; its cause is
            // passed on so the test sees the step's own exception.
            throw new IllegalStateException(e.getCause());
        }
    }

    Initializer init() {
        return mode.getDataModel().getSelectedInitializer();
    }

    String extra(String key) {
        return init().getAdditionalSettingOption(key);
    }

    /** Types into a text field of the screen or its bar and presses Enter. */
    void type(String field, String text) {
        // The field is looked up before the Swing task, so an unknown name fails on the test
        // thread.
        JTextField f = get(field);
        run(() -> {
            f.setText(text);
            f.postActionEvent();
        });
    }

    String text(String field) {
        return ((JTextField) get(field)).getText();
    }

    void click(String button) {
        run(((AbstractButton) get(button))::doClick);
    }

    boolean checked(String button) {
        return ((AbstractButton) get(button)).isSelected();
    }

    void choose(String combo, Object item) {
        run(() -> ((JComboBox<?>) get(combo)).setSelectedItem(item));
    }

    Object chosen(String combo) {
        return ((JComboBox<?>) get(combo)).getSelectedItem();
    }

    static boolean pinFree(String function) {
        return PCGManager.getManager().isPinAvailable(function, null);
    }

    @SuppressWarnings("unchecked")
    <T> T get(String name) {
        // getDeclaredField sees only the fields declared on one class, so the loop climbs from the
        // viewer's class through each superclass until a field of that name turns up.
        for (Class<?> c = viewer.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // The cast is unchecked; a wrong T fails with ClassCastException where the caller
                // uses the value.
                return (T) f.get(viewer);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }
}
