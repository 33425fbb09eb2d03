package app.core;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Patterns the input fields are checked against.
 */
public final class InputPatterns {

    /**
     * A name: at least one character that is not blank.
     */
    public static final Pattern NAME_PATTERN = Pattern.compile("\\s*\\S.*", Pattern.DOTALL);

    /**
     * A dotted IPv4 address (each part 0-255), as android.util.Patterns matches one.
     */
    public static final Pattern IP_ADDRESS_PATTERN = Patterns.IP_ADDRESS;

    private InputPatterns() {
    }
}
