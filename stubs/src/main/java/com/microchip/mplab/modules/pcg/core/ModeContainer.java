package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Stand-in for the code-configurator host: the frame of a mode's screen. It puts the host's
 * initializer bar (choose, Add, Remove, name, comment) above the panel the mode lays out, sends
 * the screen's changes to its listeners, and covers the panel while the module is locked.
 * Changes are handed on one by one once the Swing event that made them is over, so a listener
 * sees a choice whole (a clock pick sends TGATE, TCS and TECS); while a listener handles one,
 * the changes its own display makes on the screen are not sent back to it.
 */
public class ModeContainer extends JPanel {

    protected boolean stopFire;
    private final JPanel it = new JPanel();
    private final List<ViewerEventListener> listeners = new ArrayList<>();
    private List<Initializer> initializers = new ArrayList<>();
    private final JComboBox<String> initializerBox = new JComboBox<>();
    private final JButton addButton = new JButton("Add");
    private final JButton removeButton = new JButton("Remove");
    private final JTextField nameField = new JTextField(12);
    private final JTextField commentField = new JTextField(16);
    private final JLabel lockLabel = new JLabel();
    // True while the bar is filled from code, so that no choice is sent for it.
    private boolean filling;
    private final Deque<ViewerEvent> pending = new ArrayDeque<>();
    private boolean dispatching;

    public ModeContainer() {
        super(new BorderLayout());
        initializerBox.addActionListener(e -> {
            if (!filling) {
                fireViewerEvent("action", "initializerChanged", initializerBox.getSelectedIndex());
            }
        });
        addButton.addActionListener(e -> fireViewerEvent("action", "addInitializer", ""));
        removeButton.addActionListener(e -> fireViewerEvent("action", "removeInit", ""));
        nameField.addActionListener(e -> {
            fireViewerEvent("action", "initializerNameChanged", nameField.getText());
            int index = initializerBox.getSelectedIndex();
            // The bar shows the new name once the listeners have had the rename.
            EventQueue.invokeLater(() -> setSelectedInitializer(index));
        });
        commentField.addActionListener(e -> fireViewerEvent("action", "initializerComment", commentField.getText()));
        lockLabel.setForeground(Color.RED);
    }

    /** The panel the mode's screen lays out its controls in. */
    public JPanel getIt() {
        return it;
    }

    public void relayout() {
        JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        bar.add(new JLabel("Initializer"));
        bar.add(initializerBox);
        bar.add(addButton);
        bar.add(removeButton);
        bar.add(new JLabel("Name"));
        bar.add(nameField);
        bar.add(new JLabel("Comment"));
        bar.add(commentField);
        removeAll();
        add(bar, BorderLayout.NORTH);
        add(it, BorderLayout.CENTER);
        add(lockLabel, BorderLayout.SOUTH);
        revalidate();
    }

    public void setInitializers(List<Initializer> initializers) {
        this.initializers = initializers;
    }

    /** Shows the initializers in the bar with this one chosen; the last one cannot be removed. */
    public void setSelectedInitializer(int index) {
        filling = true;
        initializerBox.removeAllItems();
        for (Initializer i : initializers) {
            initializerBox.addItem(i.getName());
        }
        initializerBox.setSelectedIndex(index);
        nameField.setText(initializers.get(index).getName());
        commentField.setText(initializers.get(index).getComment());
        removeButton.setEnabled(initializers.size() > 1);
        filling = false;
    }

    public void addViewerListener(ViewerEventListener listener) {
        listeners.add(listener);
    }

    public void removeViewerListener(ViewerEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Queues a change for the listeners, unless the screen is being set from code (stopFire), a
     * listener is handling a change, or no one listens yet.
     */
    public void fireViewerEvent(String type, String property, Object value) {
        if (stopFire || dispatching || listeners.isEmpty()) {
            return;
        }
        pending.add(new ViewerEvent(this, type, property, value));
        if (pending.size() == 1) {
            EventQueue.invokeLater(this::dispatch);
        }
    }

    private void dispatch() {
        dispatching = true;
        try {
            while (!pending.isEmpty()) {
                ViewerEvent event = pending.poll();
                for (ViewerEventListener listener : new ArrayList<>(listeners)) {
                    listener.viewerChanged(event);
                }
            }
        } finally {
            pending.clear();
            dispatching = false;
        }
    }

    public void enableLockOverlay(boolean state, String target) {
        lockLabel.setText(state ? target : "");
        it.setVisible(!state);
    }

    protected void cleanUp() {
        listeners.clear();
    }
}
