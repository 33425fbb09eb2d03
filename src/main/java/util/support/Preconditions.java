package util.support;

/** Simple static methods to be called at the start of your own methods to verify
 *  correct arguments and state.
 */
public abstract class Preconditions {
	
	/**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static Object checkNotNull(Object reference) {
        // Returning the reference lets callers check and assign in one expression, as
        // ToStringHelper does.
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference    an object reference
     * @param errorMessage the exception message to use if the check fails
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static Object checkNotNull(Object reference, Object errorMessage) {
        if (reference == null) {
            // The message is turned into a string only on failure, and a null message becomes
            // "null".
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Ensures that a string passed as a parameter to the calling method is not null or empty.
     *
     * @param string a string reference
     * @return the non-empty string that was validated
     * @throws IllegalArgumentException if the string is null or empty
     */
    public static String checkNotEmpty(String string) {
        // TextUtils.isEmpty treats null and zero length as empty, so whitespace-only strings pass.
        // This needs the Android framework at runtime.
        if (android.text.TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return string;
    }

    /**
     * Ensures that a string passed as a parameter to the calling method is not null or empty.
     *
     * @param string       a string reference
     * @param errorMessage the exception message to use if the check fails
     * @return the non-empty string that was validated
     * @throws IllegalArgumentException if the string is null or empty
     */
    public static String checkNotEmpty(String string, Object errorMessage) {
        // Same test as above, but the exception carries the caller's message.
        if (android.text.TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return string;
    }

    /**
     * Ensures that the given expression is true.
     *
     * @param expression a boolean expression
     * @throws IllegalStateException if expression is false
     */
    public static void checkState(boolean expression, Object errorMessage) {
        // For object state; argument problems go through checkArgument, which throws
        // IllegalArgumentException instead.
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
    
    /**
     * Ensures the truth of an expression involving one or more parameters to the calling method.
     *
     * @param expression a boolean expression
     * @throws IllegalArgumentException if {@code expression} is false
     */
    public static void checkArgument(boolean expression, Object errorMessage) {
        // A null errorMessage yields the message "null".
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }
}
