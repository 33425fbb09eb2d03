package app.util.functional;

/**
 * Represents an object storing no information or type with only one instance.
 */
public final class Unit {
    /**
     * Sole instance, so compare by identity.
     */
    public static final Unit INSTANCE = new Unit();

    /**
     * @return "kotlin.Unit"
     */
    public String toString() {
        return "kotlin.Unit";
    }

    private Unit() {
    }
}
