package app.core;

import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;

/**
 * Key listeners that restrict what can be typed into a field.
 */
public final class KeyListeners {

    private KeyListeners() {
    }

    /**
     * Digits and dots only, for an IPv4 address or mask.
     */
    public static KeyListener getIpAddressKeyListener() {
        return DigitsKeyListener.getInstance("0123456789.");
    }
}
