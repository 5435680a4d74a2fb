package com.microchip.mplab.modules.mcc.common.verifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Stand-in for the code-configurator host: what its field verifiers share. A verifier checks a
 * text field when it loses focus or on Enter and calls one of the two fire methods.
 */
abstract class FieldVerifier extends InputVerifier implements ActionListener {

    public abstract void fireEventOnValidValue();

    public abstract void fireEventOnInvalidValue();

    /** Whether the text is a value within the limits; may throw NumberFormatException. */
    abstract boolean accepts(String text);

    /** Whether a valid text is to be sent on; every valid text is, unless a verifier says not. */
    boolean changed(String text) {
        return true;
    }

    @Override
    public boolean verify(JComponent input) {
        String text = ((JTextComponent) input).getText().trim();
        boolean valid;
        try {
            valid = accepts(text);
        } catch (NumberFormatException e) {
            valid = false;
        }
        if (!valid) {
            fireEventOnInvalidValue();
        } else if (changed(text)) {
            fireEventOnValidValue();
        }
        return valid;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        verify((JComponent) e.getSource());
    }
}
